/*
 * A panel plugin with a fixed icon and title. A click passes the current fragment's context to
 * ActivityRoute to open the customer contact screen. It starts nothing for result, so its result
 * callback is left empty.
 */
package io.rong.imkit.module.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.RewardDialog;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class CustomServicePlugin implements IPluginModule {
    private RewardDialog dialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_kefu_normal);
    }

    @Override
    public String obtainTitle(Context context) {
        return "联系客服";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        ActivityRoute.openQQCustom(currentFragment.getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
