/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): the
   Activity or support Fragment that a TakePhoto works for. */
package com.jph.takephoto.model;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Holds an Activity, or a Fragment and its Activity.
 */
public class TContextWrap {
    private final Activity activity;
    private final Fragment fragment;

    private TContextWrap(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity, null);
    }

    public static TContextWrap of(Fragment fragment) {
        return new TContextWrap(null, fragment);
    }

    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
