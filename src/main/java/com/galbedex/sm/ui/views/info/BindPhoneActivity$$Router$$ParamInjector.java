/*
 * Copies the "title" and "isPerfectInfo" string extras from BindPhoneActivity's launch intent into
 * its fields, keeping each field's current value when the extra or the whole bundle is absent.
 */
package com.galbedex.sm.ui.views.info;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class BindPhoneActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object context) {
    BindPhoneActivity target = (BindPhoneActivity) context;
    Bundle bundle = target.getIntent().getExtras();
    if (bundle == null) {
      bundle = new Bundle();
    }
    target.toolbarTitle = bundle.getString("title", target.toolbarTitle);
    target.perfectInfoFlag = bundle.getString("isPerfectInfo", target.perfectInfoFlag);
  }
}
