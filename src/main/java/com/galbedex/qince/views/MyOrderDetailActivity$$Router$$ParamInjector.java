package com.galbedex.qince.views;

import com.chenenyu.router.ParamInjector;

public class MyOrderDetailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object component) {
        final MyOrderDetailActivity target = (MyOrderDetailActivity) component;
        if (target.getIntent().getExtras() == null) {
            return;
        }
        // When the extras lack "mid", the field keeps its current value.
        target.midStr = target.getIntent().getExtras().getString("mid", target.midStr);
    }
}
