/*
 * Injects the string "qid" intent extra into RingDetailActivity.qidParam, keeping the field's
 * existing value when that extra is absent.
 */
package com.galbedex.sm.ui.views.test;

import com.chenenyu.router.ParamInjector;

public class RingDetailActivity$$Router$$ParamInjector implements ParamInjector {
  @Override public void inject(Object target) {
    RingDetailActivity ringDetailActivity = (RingDetailActivity) target;
    android.os.Bundle extras = ringDetailActivity.getIntent().getExtras();
    if (extras != null) ringDetailActivity.qidParam = extras.getString("qid", ringDetailActivity.qidParam);
  }
}
