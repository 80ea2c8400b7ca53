package com.galbedex.qince.views;

import com.chenenyu.router.ParamInjector;

public class MasterChatActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object component) {
        final MasterChatActivity target = (MasterChatActivity) component;
        if (target.getIntent().getExtras() == null) {
            return;
        }
        // When the extras lack a key, the field keeps its current value.
        target.name = target.getIntent().getExtras().getString("name", target.name);
        target.uidStr = target.getIntent().getExtras().getString("uid", target.uidStr);
    }
}
