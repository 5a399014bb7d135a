package com.jalrilio.applock.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * The activity in front: the top task's activity before Lollipop; from Lollipop on, where the
 * task list shows only this app's tasks, the last activity moved to the foreground in the usage
 * events (needs usage access). Null when it cannot be told; the caller then tries its fallbacks.
 */
public class TopActivityUtils {
    /** How far back the usage events are searched. */
    private static final long EVENTS_SPAN = 60 * 1000;

    public static ComponentName getTopActivity(Context context, ActivityManager am) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        }
        return getLastForegroundActivity(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ComponentName getLastForegroundActivity(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - EVENTS_SPAN, now);
        if (events == null) {
            return null;
        }
        ComponentName top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && event.getClassName() != null) {
                top = new ComponentName(event.getPackageName(), event.getClassName());
            }
        }
        return top;
    }
}
