/* Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry here): no push service
 * and no network. It keeps whether it was started and the tags the app sets, on this device only. */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static PushManager instance;

    private boolean started;
    private final List<String> tags = new ArrayList<>();

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the (local) push service. */
    public synchronized void initialize(Context context) {
        started = true;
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
