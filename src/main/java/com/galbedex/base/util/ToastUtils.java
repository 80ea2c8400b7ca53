/*
 * Shows short or long toasts from a string resource, a string or a custom view, using any thread.
 * Each public overload ends in showToast, which ignores calls with no activity or nothing to show
 * and posts the toast to the UI thread with the application context.
 */
package com.galbedex.base.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class ToastUtils {

	/**
	 * 0 and 1 equal Android's Toast.LENGTH_SHORT and LENGTH_LONG values and are passed straight to
	 * Toast.makeText.
	 */
	public static int CONSTANT_DURA = 0;
	public static int CONSTANT_DURA_LONG = 1;
	
	public static void show(Activity activity, int strResid) {
		show(activity, strResid, CONSTANT_DURA);
	}

	public static void show(Activity activity, int strResid, int duration) {
		showToast(activity, activity.getString(strResid), null, duration);
	}

	public static void show(Activity activity, String str) {
		show(activity, str, CONSTANT_DURA);
	}

	public static void show(Activity activity, String str, int duration) {
		showToast(activity, str, null, duration);
	}

	public static void show(Activity activity, View view) {
		show(activity, view, CONSTANT_DURA);
	}

	public static void show(Activity activity, View view, int duration) {
		showToast(activity, null, view, duration);
	}

	private static void showToast(final Activity activity, final String str, final View view, 
			final int duration) {

		// Returns silently for a null activity, or when the text is empty and there is no view.
		if (null == activity || (TextUtils.isEmpty(str) && view == null) ) {
			return;
		}
		
		// The application context is captured so the queued toast does not hold the activity.
		final Context context = activity.getApplicationContext();

		// Posting to the UI thread lets callers use these methods from background threads.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(context, str, duration);
				// A given view replaces the default text layout of the toast.
				if(view != null)
				toast.setView(view);
				
				toast.show();
			}
		});

	}
}
