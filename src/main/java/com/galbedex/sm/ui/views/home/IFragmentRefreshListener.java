package com.galbedex.sm.ui.views.home;

/**
 * A page inside a tab that can reload its content when its host asks it to.
 */
public interface IFragmentRefreshListener {
    void onRefresh();
}
