/*
 * Copies the "uid" string extra into UserQuesActivity.uidParam, keeping its current value when the
 * key is absent, and does nothing when there are no extras.
 */
package com.galbedex.sm.ui.views.ques;

import com.chenenyu.router.ParamInjector;

public class UserQuesActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object target) {
    UserQuesActivity substitute = (UserQuesActivity) target;
    if (substitute.getIntent().getExtras() != null) substitute.uidParam = substitute.getIntent().getExtras().getString("uid", substitute.uidParam);
  }
}
