package com.galbedex.lib_widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.galbedex.comment.util.ActivityStackManager;

public class NotNetworkReceiver extends BroadcastReceiver {

    private static NoNetworkPopup noNetworkPopup;


    /**
     * This method is called when the BroadcastReceiver is receiving an Intent
     * broadcast.
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The lock and null check keep at most one popup on screen across repeated broadcasts.
        synchronized (NotNetworkReceiver.class) {
            if (noNetworkPopup == null) {
                Activity activity = ActivityStackManager.getInstance().getTopActivity();
                if (activity != null) {
                    // The popup is shown only while the home activity is on top and not finishing;
                    // otherwise the broadcast is dropped.
                    if ("com.galbedex.sm.ui.views.home.MainFragmentActivity".equals(activity.getComponentName().getClassName())) {
                        if (!activity.isFinishing()) {
                            noNetworkPopup = new NoNetworkPopup(activity);
                            noNetworkPopup.show();
                            noNetworkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Clearing the field lets the next broadcast show a new popup.
                                    noNetworkPopup = null;
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public static void sendNetworkBroadcast(Context context) {
        // Reaches only receivers registered for this action.
        Intent sendIntent = new Intent("com.galbedex.receiver.network");
        context.sendBroadcast(sendIntent);

    }
}
