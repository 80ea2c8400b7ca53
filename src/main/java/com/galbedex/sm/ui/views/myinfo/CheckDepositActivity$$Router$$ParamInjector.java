/*
 * Generated injector that copies the "data" string extra into the activity's depositJson field,
 * keeping the current value when no extras exist.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class CheckDepositActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object o) {
        com.galbedex.sm.ui.views.myinfo.CheckDepositActivity t = (com.galbedex.sm.ui.views.myinfo.CheckDepositActivity) o;
        if (t.getIntent().getExtras() != null) t.depositJson = t.getIntent().getExtras().getString("data", t.depositJson);
    }
}
