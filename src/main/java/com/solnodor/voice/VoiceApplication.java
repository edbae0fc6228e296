/*
 * Holds process-wide services and shared data in static fields that any class reads through static
 * getters once onCreate has run init. init builds Gson, two executors, OSSTask, HttpTask and
 * LocationService only on the first call, while sContext is replaced on every call. Bound devices,
 * alarms and time tasks can also be stored as JSON through FileUtils: set…/write… serialize with
 * the shared Gson, and read… parse the text back through readCache. Every cache call therefore
 * needs init to have run first, or sGson and sContext are still null.
 */
package com.solnodor.voice;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solnodor.voice.bean.AlarmClockBean;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.TimeTaskBean;
import com.solnodor.voice.other.LocationService;
import com.solnodor.voice.task.HttpTask;
import com.solnodor.voice.task.OSSTask;
import com.solnodor.voice.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 应用入口：创建全局共享的服务（网络、OSS、定位、线程池、Gson），并保存各页面共用的数据
 * <p>
 * The services are static and made once, so a second Application instance (tests) reuses them.
 * The alarm and time-task lists are single list objects that the screens hold: set… refills them
 * in place and get… always returns the same object.
 */
public class VoiceApplication extends Application {

    /**
     * File names passed to FileUtils; each file holds one Gson-serialized list, so a reader must
     * use the same name and element type as the writer.
     */
    private static final String BIND_DEVICES_CACHE = "bind_devices.json";
    private static final String ALARM_CLOCK_CACHE = "alarm_clock.json";
    private static final String TIME_TASK_CACHE = "time_task.json";

    /**
     * Set on every init call; the cache methods pass it to FileUtils.
     */
    private static Context sContext;

    private static HttpTask sHttpTask;
    private static OSSTask sOSSTask;
    private static LocationService sLocationService;
    /**
     * Keeps 5 core threads for delayed or periodic work; sCachedThreadPool instead creates threads
     * on demand for one-off work.
     */
    private static ScheduledExecutorService sScheduledExecutorService;
    private static ExecutorService sCachedThreadPool;
    private static Gson sGson;

    /**
     * Null until setBindDevices runs; readBindDevices returns the cached list without storing it
     * here.
     */
    private static List<DeviceBean> sBindDevices;
    /**
     * Kept only in memory with no file cache, so it is null in a new process until
     * setHomeDeviceBeans runs.
     */
    private static Map<String, List<HomeDeviceBean>> sHomeDeviceBeans;
    /**
     * final, so the list object never changes; a screen that keeps this reference sees every
     * refill made by setAlarmClockBeans.
     */
    private static final List<AlarmClockBean> sAlarmClockBeans = new ArrayList<>();
    private static final List<TimeTaskBean> sTimeTaskBeans = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes the application context, which lives as long as the process, so the static field
        // does not hold a shorter-lived context.
        init(getApplicationContext());
    }

    /**
     * synchronized, so two concurrent calls cannot both see sGson as null and build two sets of
     * services.
     */
    private static synchronized void init(Context context) {
        sContext = context;
        // sGson serves as the "already built" flag; every service is created in the same block, so
        // checking this one field is enough.
        if (sGson == null) {
            sGson = new Gson();
            sCachedThreadPool = Executors.newCachedThreadPool();
            sScheduledExecutorService = Executors.newScheduledThreadPool(5);
            // 整个应用共用一个 OSSTask
            sOSSTask = new OSSTask(context);
            sHttpTask = new HttpTask(context);
            sLocationService = new LocationService(context);
        }
        Log.i("INFINEON_App", "VoiceApplication: init");
    }

    public static HttpTask getHttpTask() {
        return sHttpTask;
    }

    public static OSSTask getOSSTask() {
        return sOSSTask;
    }

    public static LocationService getLocationService() {
        return sLocationService;
    }

    public static ScheduledExecutorService getScheduledExecutorService() {
        return sScheduledExecutorService;
    }

    public static ExecutorService getCachedThreadPool() {
        return sCachedThreadPool;
    }

    public static Gson getGson() {
        return sGson;
    }

    /**
     * 已绑定的设备（内存），没有加载过时为 null
     */
    public static List<DeviceBean> getBindDevices() {
        return sBindDevices;
    }

    /**
     * 保存已绑定的设备，同时写入文件缓存，供 readBindDevices 读取
     */
    public static void setBindDevices(List<DeviceBean> bindDevices) {
        sBindDevices = bindDevices;
        // The caller's list is kept by reference, so later changes to it show in getBindDevices
        // but reach the file only when setBindDevices runs again. A null list is written as the
        // JSON text "null", which readCache parses back to null.
        FileUtils.writeFileCache(sContext, BIND_DEVICES_CACHE, sGson.toJson(bindDevices));
    }

    /**
     * 从文件缓存读取已绑定的设备，没有缓存时为 null
     */
    public static List<DeviceBean> readBindDevices() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DeviceBean objects instead of maps.
        return readCache(BIND_DEVICES_CACHE, new TypeToken<List<DeviceBean>>() {
        });
    }

    public static Map<String, List<HomeDeviceBean>> getHomeDeviceBeans() {
        return sHomeDeviceBeans;
    }

    public static void setHomeDeviceBeans(Map<String, List<HomeDeviceBean>> homeDeviceBeans) {
        sHomeDeviceBeans = homeDeviceBeans;
    }

    public static List<AlarmClockBean> getAlarmClockBeans() {
        return sAlarmClockBeans;
    }

    /**
     * 用给定的闹钟替换共享列表的内容（同一个列表对象）
     */
    public static void setAlarmClockBeans(List<AlarmClockBean> alarmClockBeans) {
        // Refills in place, so the reference returned by getAlarmClockBeans stays valid; the file
        // is untouched until writeAlarmClock runs.
        refill(sAlarmClockBeans, alarmClockBeans);
    }

    /**
     * 读取缓存的闹钟，没有缓存时为空列表
     */
    public static List<AlarmClockBean> readAlarmClock() {
        List<AlarmClockBean> alarmClockBeans = readCache(ALARM_CLOCK_CACHE, new TypeToken<List<AlarmClockBean>>() {
        });
        // A missing file and a parse error both give a new empty list, so callers never get null;
        // the result is not the shared list.
        return alarmClockBeans == null ? new ArrayList<AlarmClockBean>() : alarmClockBeans;
    }

    public static void writeAlarmClock(List<AlarmClockBean> alarmClockBeans) {
        // Writes only the file; the shared in-memory list is left as it is.
        FileUtils.writeFileCache(sContext, ALARM_CLOCK_CACHE, sGson.toJson(alarmClockBeans));
    }

    public static List<TimeTaskBean> getTimeTaskBeans() {
        return sTimeTaskBeans;
    }

    /**
     * 用给定的定时任务替换共享列表的内容（同一个列表对象）
     */
    public static void setTimeTaskBeans(List<TimeTaskBean> timeTaskBeans) {
        // Same in-place refill as for alarms, so the reference from getTimeTaskBeans stays valid.
        refill(sTimeTaskBeans, timeTaskBeans);
    }

    /**
     * 读取缓存的定时任务，没有缓存时为空列表
     */
    public static List<TimeTaskBean> readTimeTask() {
        List<TimeTaskBean> timeTaskBeans = readCache(TIME_TASK_CACHE, new TypeToken<List<TimeTaskBean>>() {
        });
        // Not the shared list; call setTimeTaskBeans to show the result there.
        return timeTaskBeans == null ? new ArrayList<TimeTaskBean>() : timeTaskBeans;
    }

    public static void writeTimeTask(List<TimeTaskBean> timeTaskBeans) {
        FileUtils.writeFileCache(sContext, TIME_TASK_CACHE, sGson.toJson(timeTaskBeans));
    }

    private static <T> void refill(List<T> target, List<T> source) {
        // Locks on the target list itself, so two refills of the same list cannot interleave their
        // clear and addAll.
        synchronized (target) {
            // Without this check, passing the shared list back in would clear it and then add from
            // the now-empty list, leaving it empty. A null source just empties the target.
            if (source != target) {
                target.clear();
                if (source != null) {
                    target.addAll(source);
                }
            }
        }
    }

    /**
     * Returns null when FileUtils gives no text or the JSON does not parse. A parse error is only
     * logged, so a corrupt file reads the same as a missing one.
     */
    private static <T> T readCache(String path, TypeToken<T> type) {
        T data = null;
        String text = FileUtils.readFileCache(sContext, path);
        if (text != null) {
            try {
                // Example: the text "[]" gives an empty list, while the text "null" gives null.
                data = sGson.fromJson(text, type.getType());
            } catch (JsonSyntaxException e) {
                Log.e("INFINEON_App", "VoiceApplication: readCache: " + path + " parse error");
                e.printStackTrace();
            }
        }
        return data;
    }
}
