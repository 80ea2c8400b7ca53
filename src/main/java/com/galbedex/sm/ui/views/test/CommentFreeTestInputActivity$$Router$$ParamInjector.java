/*
 * Copies the "data" string extra into the input activity's dataJson field when the launching
 * intent has extras; otherwise dataJson keeps its current value.
 */
package com.galbedex.sm.ui.views.test;

import com.chenenyu.router.ParamInjector;

public class CommentFreeTestInputActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object target) {
    com.galbedex.sm.ui.views.test.CommentFreeTestInputActivity t = (com.galbedex.sm.ui.views.test.CommentFreeTestInputActivity) target;
    if (t.getIntent().getExtras() != null) t.dataJson = t.getIntent().getExtras().getString("data", t.dataJson);
  }
}
