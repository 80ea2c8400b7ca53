/*
 * A standalone contract for showing a loading state or switching it on and off.
 */
package com.galbedex.sm.ui.view;

public interface LoadingView {
    void showLoading();
    void setLoading(boolean loading);
}
