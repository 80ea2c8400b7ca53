/*
 * Copies the isPerfectInfo string extra into the activity's perfectInfoParam; an absent key keeps
 * the current value, and nothing happens when the intent has no extras.
 */
package com.galbedex.sm.ui.views.info;

import com.chenenyu.router.ParamInjector;

public class InitNickNameActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object o) {
        InitNickNameActivity t = (InitNickNameActivity) o;
        if (t.getIntent().getExtras() != null) t.perfectInfoParam = t.getIntent().getExtras().getString("isPerfectInfo", t.perfectInfoParam);
    }
}
