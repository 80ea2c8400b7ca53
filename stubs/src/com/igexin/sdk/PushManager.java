/* Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry here): no push service
 * and no network. It keeps whether it was started and the tags the app sets, on this device only.
 * As the SDK does, once started it hands the device's client id, and each pass-through payload
 * handed to it on this machine (deliverPayload, in place of the push server), to the app's receiver:
 * the broadcast com.igexin.sdk.action.<meta-data PUSH_APPID> within the app. */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static PushManager instance;

    private boolean started;
    private final List<String> tags = new ArrayList<>();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the (local) push service; the receiver then gets the client id. */
    public synchronized void initialize(Context context) {
        started = true;
        send(context, new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID).putExtra("clientid", clientId));
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** A pass-through message pushed to this device: delivered to the receiver while the service runs. */
    public synchronized void deliverPayload(Context context, byte[] payload) {
        if (started) {
            String id = UUID.randomUUID().toString();
            send(context, new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                    .putExtra("payload", payload).putExtra("taskid", id).putExtra("messageid", id));
        }
    }

    private static void send(Context context, Intent intent) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            intent.setAction("com.igexin.sdk.action." + (meta == null ? "" : meta.getString("PUSH_APPID")));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public synchronized void stopService(Context context) {
        started = false;
        tags.clear();
    }

    /**
     * Keeps the tags for this client.
     *
     * @return 0 when set, 20006 for no tags, 20004 when the service has not been started
     */
    public synchronized int setTag(Context context, Tag[] tagArray, String sn) {
        if (!started) {
            return 20004;
        }
        if (tagArray == null || tagArray.length == 0) {
            return 20006;
        }
        tags.clear();
        for (Tag tag : tagArray) {
            tags.add(tag.getName());
        }
        return 0;
    }
}
