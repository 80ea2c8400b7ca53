/* Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner, not served by any registry here): a small working replacement with the members the app calls. */
package com.bigkoo.convenientbanner.holder;

/** Makes a new Holder for each banner page. */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
