/*
 * Full-width popup pinned to the top of the given activity's window, with a view that opens the
 * system settings screen and an icon that dismisses it. The activity is kept both to launch
 * settings and to anchor the popup in show.
 */
package com.galbedex.lib_widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class NoNetworkPopup extends PopupWindow {

    private Activity activity;

    public NoNetworkPopup(final Activity activity){
        this.activity = activity;
        View inflate = LayoutInflater.from(activity).inflate(R.layout.popup_no_network, null);
        setContentView(inflate);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set and focus enabled, a PopupWindow can be dismissed by an outside
        // touch or the back key.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        TextView setting = (TextView) inflate.findViewById(R.id.pop_no_network_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the general settings screen, not a network-specific page.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            }
        });
        ImageView cancel = (ImageView) inflate.findViewById(R.id.pop_no_network_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setAnimationStyle(R.style.Animation_Popwindow_anim_transparency);
    }

    /**
     * Call after construction; the popup anchors to the activity's decor view, so that window must
     * still exist.
     */
    public void show(){
        // From KitKat on, offset below the status bar
        if (Build.VERSION.SDK_INT>=19){
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,0,DensityUtil.dp2px(activity,24.0F));
        }else {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,0,0);
        }
    }
}
