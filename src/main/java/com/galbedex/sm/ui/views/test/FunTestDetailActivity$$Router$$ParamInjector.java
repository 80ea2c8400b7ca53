/*
 * Copies the "kind" and "stId" string extras from the target activity's intent into kindParam and
 * stIdParam, keeping the current value for an absent key and doing nothing when there are no
 * extras.
 */
package com.galbedex.sm.ui.views.test;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class FunTestDetailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object target) {
        FunTestDetailActivity t = (FunTestDetailActivity) target;
        Bundle bundle = t.getIntent().getExtras(); 
        if (bundle == null) {
            return;
        }
        t.kindParam = bundle.getString("kind" , t.kindParam);
        t.stIdParam = bundle.getString("stId" , t.stIdParam);
    }
}
