/*
 * Opens the master order list from the chat panel and, when that screen returns result code 1010,
 * hides the chat input extension. The extension is stored at click time so the later result
 * callback can reach it.
 */
package io.rong.imkit.module.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class WrapUpOrderPlugin implements IPluginModule {

    private RongExtension mRongExtension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rong_dingdan_normal);
    }

    @Override
    public String obtainTitle(Context context) {
        return "亲算订单";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension rongExtension) {
        this.mRongExtension = rongExtension;
        // The activity is started by an action string, SmApplication.ACTION_HEADER plus the
        // activity name, and gets the master question types under the key "data".
        Intent intent = new Intent(SmApplication.ACTION_HEADER + ".MasterMyOrderListActivity");
        intent.putParcelableArrayListExtra("data", UserSessionManager.getInstance().getMasterQuestionTypes());
        currentFragment.startActivityForResult(intent, 1010);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request and result codes must be 1010; the extension is then hidden once and its
        // reference released, so a later 1010 result finds it null and does nothing.
        if (requestCode == 1010 && resultCode == 1010) {
            if(mRongExtension != null){
                mRongExtension.setVisibility(View.GONE);
                mRongExtension = null;
            }
        }
    }
}
