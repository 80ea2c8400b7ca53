/*
 * A single-method callback that implementors run when a refresh is requested.
 */
package com.galbedex.sm.ui.view;

public interface RefreshCallback  {
    void onRefresh2();
}
