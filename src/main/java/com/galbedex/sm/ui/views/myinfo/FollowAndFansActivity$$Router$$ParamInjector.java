package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class FollowAndFansActivity$$Router$$ParamInjector implements ParamInjector {

  @Override
  public void inject(Object t) {
    FollowAndFansActivity f = (FollowAndFansActivity) t;
    // The current otherId is the default, so a missing string "other" leaves it unchanged.
    f.otherId = f.getIntent().getExtras().getString("other", f.otherId);
  }
}
