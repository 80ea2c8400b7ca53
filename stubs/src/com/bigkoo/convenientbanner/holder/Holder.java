/* Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner, not served by any registry here): a small working replacement with the members the app calls. */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one banner page and fills it with its item. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
