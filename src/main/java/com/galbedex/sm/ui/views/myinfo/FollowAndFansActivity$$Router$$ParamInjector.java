package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class FollowAndFansActivity$$Router$$ParamInjector implements ParamInjector {

  @Override
  public void inject(Object t) {
    FollowAndFansActivity f = (FollowAndFansActivity) t;
    // The current otherId is the default, so a missing string "other" (or no extras, as from the
    // "我的关注" menu row) leaves it unchanged.
    if (f.getIntent().getExtras() != null) f.otherId = f.getIntent().getExtras().getString("other", f.otherId);
  }
}
