/* Stand-in for the RongCloud push SDK (not served by any registry here): the receiver the app
   extends. It reaches no push service; a broadcast sent to it is handed on as an arrived
   notification. */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNotificationMessageArrived(context, new PushNotificationMessage());
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
