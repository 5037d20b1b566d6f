/*
 * A process-wide list of live activities, kept up to date through addActivity and removeActivity.
 * It finishes screens in bulk: by exact class, all of them, or all except tab screens. Each bulk
 * method loops over a copy of the list, so a removeActivity call during the loop cannot disturb
 * the iteration.
 */
package com.valbevik.framework.util;

import android.app.Activity;

import com.valbevik.framework.ui.base.FxTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 打开的 Activity 栈管理（单例），FxActivity 创建时加入、销毁时移除
 */
public class ActivityUtil {

    private static ActivityUtil instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityUtil() {
    }

    public static ActivityUtil getInstance() {
        // Double-checked creation: the first call builds the single instance, and later calls skip
        // the lock.
        if (instance == null) {
            synchronized (ActivityUtil.class) {
                if (instance == null) {
                    instance = new ActivityUtil();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are kept, so an activity added twice needs two removals before it is gone.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭指定类的全部页面
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Exact class match, so subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭全部页面
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * 关闭全部页面，只留下主界面（FxTabActivity）
     */
    public void finishAllActivityOrMain() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // instanceof spares every FxTabActivity subclass, so each open tab screen stays.
            if (!(activity instanceof FxTabActivity)) {
                activity.finish();
            }
        }
    }
}
