/*
 * Copies the "isPerfectInfo" string extra into perfectInfoParam when the intent has extras, and
 * keeps the current value when the key is absent.
 */
package com.galbedex.sm.ui.views.info;

import com.chenenyu.router.ParamInjector;

@SuppressWarnings("all")
public class InitNoteActivity$$Router$$ParamInjector implements ParamInjector {
  @Override public void inject(Object target) {
    InitNoteActivity t = (InitNoteActivity) target;
    if (t.getIntent().getExtras() != null) t.perfectInfoParam = t.getIntent().getExtras().getString("isPerfectInfo", t.perfectInfoParam);
  }
}
