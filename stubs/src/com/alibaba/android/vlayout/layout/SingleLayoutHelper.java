/* Stand-in for Alibaba's vlayout library (not served by any registry here): a helper for a
   sub-adapter showing one full-width item. */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * One item across the whole width.
 */
public class SingleLayoutHelper extends LayoutHelper {
}
