/*
 * Copies the "type" and "titleName" string extras from the launch intent into the activity's
 * typeArg and titleName fields, keeping a field's current value when its key is absent.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

/**
 * Do not modify!
 */
public class MyPublicRecordActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object target) {
    MyPublicRecordActivity copy = (MyPublicRecordActivity) target;
    Bundle extras = copy.getIntent().getExtras();
    // Without any extras bundle, both fields stay as they were.
    if (extras == null) {
      return;
    }
    copy.typeArg = extras.getString("type", copy.typeArg);
    copy.titleName = extras.getString("titleName", copy.titleName);
  }
}
