/*
 * Router's parameter injector for PhoneFindAndRegisterActivity: when the launching intent has
 * extras, copies the "intent_type" string into intentType, keeping the old value if absent.
 */
package com.galbedex.sm.ui.views.login;

import com.chenenyu.router.ParamInjector;

public class PhoneFindAndRegisterActivity$$Router$$ParamInjector implements ParamInjector {

  @Override
  public void inject(Object target) {
    PhoneFindAndRegisterActivity t = (PhoneFindAndRegisterActivity) target;
    if (t.getIntent().getExtras() != null) t.intentType = t.getIntent().getExtras().getString("intent_type", t.intentType);
  }
}
