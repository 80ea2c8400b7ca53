/*
 * Copies the "idstr" extra into UserInfoActivity.idStr, and keeps the field's current value when
 * there are no extras or the key is absent.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class UserInfoActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object component) {
        final UserInfoActivity target = (UserInfoActivity) component;
        if (target.getIntent().getExtras() != null) target.idStr = target.getIntent().getExtras().getString("idstr", target.idStr);
    }
}
