package com.neusoft.gopaync.core.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用Activity栈管理
 * <p>
 * SiActivity pushes itself in onCreate and pops itself in onDestroy. popAllActivity finishes
 * every screen still on the stack, for flows that leave the current chain of screens behind.
 */
public class AppActivityManager {

    private static AppActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppActivityManager() {
    }

    public static synchronized AppActivityManager getActivityManager() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public synchronized void pushActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    /**
     * 出栈（不结束该Activity）
     */
    public synchronized void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束栈中的所有Activity并清空栈
     */
    public void popAllActivity() {
        ArrayList<Activity> activities;
        synchronized (this) {
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        // Newest first, as a back press would close them.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
