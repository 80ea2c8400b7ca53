/*
 * Copies the "smAskQuestionId" string extra into askQuestionId when the intent has extras, and
 * keeps the current value when the key is absent.
 */
package com.galbedex.sm.ui.views.information;

import com.chenenyu.router.ParamInjector;

@SuppressWarnings("all")
public class InformationActivity$$Router$$ParamInjector implements ParamInjector {
  @Override public void inject(Object target) {
    InformationActivity t = (InformationActivity) target;
    if (t.getIntent().getExtras() != null) t.askQuestionId = t.getIntent().getExtras().getString("smAskQuestionId", t.askQuestionId);
  }
}
