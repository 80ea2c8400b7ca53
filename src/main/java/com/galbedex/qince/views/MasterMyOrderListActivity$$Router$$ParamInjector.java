package com.galbedex.qince.views;

import com.chenenyu.router.ParamInjector;

public class MasterMyOrderListActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object component) {
        final MasterMyOrderListActivity target = (MasterMyOrderListActivity) component;
        if (target.getIntent().getExtras() == null) {
            return;
        }
        // When the extras lack "position", the field keeps its current value.
        target.indexStr = target.getIntent().getExtras().getString("position", target.indexStr);
    }
}
