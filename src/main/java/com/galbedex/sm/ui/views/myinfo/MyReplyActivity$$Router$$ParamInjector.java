/*
 * Copies the "uid" and "currIndex" string extras into MyReplyActivity's userId and currentIndex
 * fields. A field stays unchanged when its key is absent or the intent has no extras.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

/**
 * Do not modify!
 */
public class MyReplyActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object target) {
    MyReplyActivity copy = (MyReplyActivity) target;
    Bundle extras = copy.getIntent().getExtras();
    if (extras == null) {
      return;
    }
    copy.userId = extras.getString("uid", copy.userId);
    copy.currentIndex = extras.getString("currIndex", copy.currentIndex);
  }
}
