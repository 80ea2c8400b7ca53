package com.galbedex.sm.ui.views.home;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class SearchActivity$$Router$$ParamInjector implements ParamInjector {

    @Override
    public void inject(Object ref) {
        SearchActivity t = (SearchActivity) ref;
        // A missing "type" key, or no extras at all (the test and discover tabs' search icons),
        // leaves searchType unchanged.
        Bundle bundle = t.getIntent().getExtras();
        if (bundle != null) {
            t.searchType = bundle.getString("type", t.searchType);
        }
    }
}
