package com.galbedex.sm.ui.views.home;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class SearchActivity$$Router$$ParamInjector implements ParamInjector {

    @Override
    public void inject(Object ref) {
        SearchActivity t = (SearchActivity) ref;
        // The intent is expected to carry extras. A missing "type" key leaves searchType
        // unchanged.
        Bundle bundle = t.getIntent().getExtras();
        //noinspection ConstantConditions
        t.searchType = bundle.getString("type", t.searchType);
    }
}
