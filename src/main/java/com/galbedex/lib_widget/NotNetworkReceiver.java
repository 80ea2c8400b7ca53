/*
 * Reacts to a broadcast by showing at most one NoNetworkPopup over the top activity, and only when
 * that activity is the main home screen and not finishing. The popup lives in a static field
 * guarded by the class lock. It is cleared either when it is dismissed or when its host activity
 * is destroyed, through an Application lifecycle callback that each path unregisters.
 * sendNetworkBroadcast emits the custom action string with no extras.
 */
package com.galbedex.lib_widget;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.galbedex.comment.util.ActivityStackManager;

public class NotNetworkReceiver extends BroadcastReceiver {

    /**
     * Non-null while a popup is up; the null check in onReceive keeps repeated broadcasts from
     * stacking popups.
     */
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
        synchronized (NotNetworkReceiver.class) {
            if (noNetworkPopup == null) {
                final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                if (activity != null) {
                    // Matched by full class name, so a broadcast while any other activity is on
                    // top shows nothing and is not retried.
                    if ("com.galbedex.sm.ui.views.home.MainFragmentActivity".equals(activity.getComponentName().getClassName())) {
                        if (!activity.isFinishing()) {
                            final Application application = activity.getApplication();
                            // Only onActivityDestroyed does work; the other methods are empty
                            // because the interface requires them.
                            final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                                @Override
                                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                                }

                                @Override
                                public void onActivityStarted(Activity a) {
                                }

                                @Override
                                public void onActivityResumed(Activity a) {
                                }

                                @Override
                                public void onActivityPaused(Activity a) {
                                }

                                @Override
                                public void onActivityStopped(Activity a) {
                                }

                                @Override
                                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                                }

                                @Override
                                public void onActivityDestroyed(Activity a) {
                                    // Reacts only to the activity hosting the popup, so the popup
                                    // does not outlive that window; unregistering stops the
                                    // Application from holding this callback and the destroyed
                                    // activity.
                                    if (a == activity) {
                                        if (noNetworkPopup != null) {
                                            noNetworkPopup.dismiss();
                                        }
                                        noNetworkPopup = null;
                                        application.unregisterActivityLifecycleCallbacks(this);
                                    }
                                }
                            };
                            noNetworkPopup = new NoNetworkPopup(activity);
                            noNetworkPopup.show();
                            noNetworkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Clearing the field lets the next broadcast show a fresh
                                    // popup, and unregistering drops the link to the activity.
                                    noNetworkPopup = null;
                                    application.unregisterActivityLifecycleCallbacks(callbacks);
                                }
                            });
                            application.registerActivityLifecycleCallbacks(callbacks);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an implicit broadcast carrying only the action; onReceive runs only where a receiver
     * is registered for that action.
     */
    public static void sendNetworkBroadcast(Context context) {
        Intent sendIntent = new Intent("com.galbedex.receiver.network");
        context.sendBroadcast(sendIntent);

    }
}
