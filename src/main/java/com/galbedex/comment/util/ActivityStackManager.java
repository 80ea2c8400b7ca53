/*
 * Keeps a process-wide ordered list of activities through a lazily created singleton. Callers push
 * on creation and remove on destruction; getTopActivity scans from the newest entry, and
 * finishAllActivities empties the list. Every instance method is synchronized on the single
 * instance, so two threads never touch the list at once.
 */
package com.galbedex.comment.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内 Activity 栈：BaseActivity 创建时压入、销毁时移出，供没有 Activity 在手的代码取到最上层的页面，
 * 或在退出、重新登录时结束全部页面。
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        // Null and duplicate activities are ignored, so each activity appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * 页面结束（销毁）时将它移出栈。
     */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 最后压入且未在结束中的页面，没有时为 null。
     */
    public synchronized Activity getTopActivity() {
        // Walks from newest to oldest and skips activities that are already finishing; with [A, B]
        // where B is finishing, A is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 结束栈中的全部页面并清空栈。
     */
    public synchronized void finishAllActivities() {
        // The loop walks its own copy of an already cleared list, so calls back into
        // finishActivity during the loop cannot change the list being iterated.
        List<Activity> copy = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
