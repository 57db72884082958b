/*
 * Tracks BaseActivity objects in one shared static list. Removing the last one calls the
 * application's onTerminate, and exitApp finishes each listed activity.
 */
package com.zaldevel.ard.hsfs.utils;

import com.zaldevel.ard.hsfs.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    public static final List<BaseActivity> activities = new ArrayList<>();

    //添加Activity到容器中
    public static void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public static void removeActivity(BaseActivity activity) {
        activities.remove(activity);
        // A null argument never triggers onTerminate, even when the list ends up empty.
        if (activity!=null&&activities.size()==0){
            activity.getApplication().onTerminate();
        }
    }

    /**
     * Finishes every live activity, which ends the app.
     */
    public static void exitApp() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
    }
}
