/* Stand-in for the chenenyu Router library (not served by any registry here): one navigation
   request built by Router.build(path); go() resolves the path and starts the activity. */
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A route request: extras, request code and flags, started with go(Context) or go(Fragment).
 */
public class IRouter {
    private final String path;
    private final Bundle extras = new Bundle();
    private int requestCode = -1;
    private int flags;

    IRouter(String path) {
        this.path = path;
    }

    public IRouter with(String key, Object value) {
        if (value == null) {
            extras.putString(key, null);
        } else if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            extras.putFloat(key, (Float) value);
        } else if (value instanceof String[]) {
            extras.putStringArray(key, (String[]) value);
        } else if (value instanceof int[]) {
            extras.putIntArray(key, (int[]) value);
        } else if (value instanceof Bundle) {
            extras.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            extras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof ArrayList && isStringList((ArrayList<?>) value)) {
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) value;
            extras.putStringArrayList(key, list);
        } else if (value instanceof Serializable) {
            extras.putSerializable(key, (Serializable) value);
        } else {
            extras.putString(key, value.toString());
        }
        return this;
    }

    private static boolean isStringList(ArrayList<?> list) {
        for (Object o : list) {
            if (o != null && !(o instanceof String)) {
                return false;
            }
        }
        return true;
    }

    /** A code of 0 or more starts the activity for a result. */
    public IRouter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public IRouter addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    /** Builds the intent for the route, or returns null when no table knows the path. */
    private Intent buildIntent(Context context) {
        String route = path;
        String query = null;
        int q = path.indexOf('?');
        if (q >= 0) {
            route = path.substring(0, q);
            query = path.substring(q + 1);
        }
        Class<?> target = Router.findRoute(route);
        if (target == null) {
            Log.w(Router.TAG, "No route for " + route);
            return null;
        }
        Intent intent = new Intent(context, target);
        if (query != null && !query.isEmpty()) {
            // Values are taken as written: the callers build the query without URL encoding.
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    intent.putExtra(pair, "");
                } else {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        intent.putExtras(extras);
        if (flags != 0) {
            intent.addFlags(flags);
        }
        return intent;
    }

    public void go(Context context) {
        Intent intent = buildIntent(context);
        if (intent == null) {
            return;
        }
        if (context instanceof Activity) {
            if (requestCode >= 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void go(Fragment fragment) {
        Intent intent = buildIntent(fragment.getContext());
        if (intent == null) {
            return;
        }
        if (requestCode >= 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }
}
