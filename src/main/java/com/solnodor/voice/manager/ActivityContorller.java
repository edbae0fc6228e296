/*
 * Keeps a static registry of live activities keyed by a caller-chosen tag, so the app can finish
 * all of them, finish all but one class, or check whether a class is registered or is on top of
 * the task stack. Activities are added and removed by tag, and both finish methods empty the
 * registry afterward.
 */
package com.solnodor.voice.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solnodor.voice.activity.BaseActivity;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityContorller {
    private static volatile Map<String,Activity> activities = new WeakHashMap<>();  // 当内存不足的时候，可以收集资源

    public static void addActivity(@NonNull String tag,Activity activity){
        Log.i("INFINEON_Util", "ActivityContorller: addActivity: tag = " + tag);
        if(activities.containsKey(tag))
            activities.remove(tag);
        activities.put(tag,activity);
    }

    public static void removeActivity(@NonNull String tag){
        Log.i("INFINEON_Util", "ActivityContorller: removeActivity: tag = " + tag);
        if(activities.containsKey(tag))
             activities.remove(tag);
    }

    public static void finishAll(){
        for(Map.Entry<String,Activity> entry : activities.entrySet()){
            Activity item = entry.getValue();
            if(item != null){
                item.finish();
            }
        }
        // The map is cleared after the loop, not inside it, so entrySet is never changed while it
        // is being iterated.
        activities.clear();
    }

    /**
     * class_ must name a BaseActivity subtype, because the matching activity is cast to it. If
     * several activities match, the last one visited is the one kept.
     */
    public static void finishAllExcept(@NonNull final Class class_){
        BaseActivity base = null ;// 保证 activities.clear 之后还能添加回去
        for(Map.Entry<String,Activity> entry : activities.entrySet()){
            Activity item = entry.getValue();
            // isInstance(null) is false, so the else branch only catches non-null matches.
            if(item != null && !class_.isInstance(item)){
                item.finish();
            }else if (class_.isInstance(item)){
                base = (BaseActivity)item;
            }
        }
        activities.clear();
        if(base != null){
            // The kept activity is put back under its own getTAG(), which may differ from the tag
            // it was first added under.
            activities.put(base.getTAG(),base);
        }
        Log.i("INFINEON_Activity", "ActivityContorller: finishAllExcept: activities.size = " + activities.size());
    }

    /**
     * Scans every entry without stopping early and returns true if any value is an instance of
     * class_; an empty registry gives false.
     */
    public static boolean isExistActivity(@NonNull final Class class_ ){
        boolean isExist = false;
        for(Map.Entry<String,Activity> entry : activities.entrySet()){
            if(class_.isInstance(entry.getValue())){
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Compares the fully qualified class name of the top activity in the most recent task with
     * class_.getName(), so a subclass of class_ on top does not count.
     */
    public static boolean isActivityStackTop(@NonNull  final Context context,@NonNull final Class class_){
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        String topActivityName = info.topActivity.getClassName();
        String currActivityName = class_.getName();
        return  topActivityName.equals(currActivityName);
    }
}
