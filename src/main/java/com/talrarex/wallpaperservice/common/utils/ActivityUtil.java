/*
 * Reports the class name of the activity on top of the most recent running task. It asks
 * ActivityManager for just one task.
 */
package com.talrarex.wallpaperservice.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

    /**
     * 获取当前运行任务栈顶的Activity类名，未知时返回null
     */
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        // A null or empty task list, or a task with no top activity, gives null, so callers must
        // handle null.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
