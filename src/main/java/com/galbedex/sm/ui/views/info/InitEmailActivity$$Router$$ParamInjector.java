/*
 * Copies the "isPerfectInfo" string extra from an InitEmailActivity's launch intent into its
 * perfectInfoParam field, leaving the field unchanged when no extras exist.
 */
package com.galbedex.sm.ui.views.info;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class InitEmailActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object o) {
        InitEmailActivity t = (InitEmailActivity) o;
        Bundle extras = t.getIntent().getExtras();
        if (extras == null) {
            return;
        }
        t.perfectInfoParam = extras.getString("isPerfectInfo", t.perfectInfoParam);
    }
}
