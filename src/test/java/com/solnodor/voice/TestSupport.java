package com.solnodor.voice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnodor.voice.activity.DeviceRemoteControlActivity;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.task.HttpTask;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the stand-in server, waiting on the app's threads, reading screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server (once per JVM) and empties its state. */
    public static void freshServer() {
        StandInServer.start();
        StandInServer.reset();
        trackRunningTask();
        shareHttpTask();
        // the remotes' in-use switches live as long as the app's process: each test starts as the app does
        DeviceRemoteControlActivity.isUsedAc = false;
        DeviceRemoteControlActivity.isUsedTv = false;
        DeviceRemoteControlActivity.isUsedAirFilter = false;
        // so is Glide, whose memory keeps the pictures earlier tests' screens loaded: this test's come from the host
        Glide.tearDown();
    }

    /** A registered account whose speaker is bound, stored as the app stores a login; returns {account, device}. */
    public static String[] signIn(String phone, String password) {
        String[] ids = StandInServer.seedAccountWithDevice(phone, password);
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(context, null, "account_uuid", ids[0]);
        SharedPreferenceUtils.setString(context, null, "bind_device_uuid", ids[1]);
        return ids;
    }

    /**
     * VoiceApplication makes its HttpTask once per JVM, while Robolectric makes a new Application for each test: point
     * the HttpTask at this test's Application (the preferences it reads: account_uuid, bind_device_uuid) and drop the
     * callbacks of earlier tests' activities, which answers sent with a null tag (the upgrade check) would reach.
     */
    public static void shareHttpTask() {
        HttpTask task = VoiceApplication.getHttpTask();
        try {
            Field context = HttpTask.class.getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(task, RuntimeEnvironment.getApplication());
            Field callbacks = HttpTask.class.getDeclaredField("mCallbackManager");
            callbacks.setAccessible(true);
            HttpTask.HttpCallbackManager manager = (HttpTask.HttpCallbackManager) callbacks.get(task);
            synchronized (manager) {
                manager.getCallbackMap().clear();
            }
            // nor do earlier tests' polls go on
            task.stopPollDeviceInfo();
            task.cancelPollCmdStatus();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app asks ActivityManager for its running task (ActivityContorller.isActivityStackTop); Robolectric reports
     * no task unless told, so keep it reporting the app's task with the last resumed activity on top, as a device does.
     */
    public static void trackRunningTask() {
        final Application app = RuntimeEnvironment.getApplication();
        final ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = activity.getComponentName();
                task.baseActivity = activity.getComponentName();
                shadowOf(manager).setTasks(Collections.singletonList(task));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Lets the main looper and the app's worker threads run (the main clock moves on in steps of 100 ms) until
     * the condition holds; when the given time on the main clock has passed, the worker threads still get up to
     * 10 s of real time (a loaded machine) with the main clock standing, then it fails.
     */
    public static void waitFor(String what, long mainMillis, Callable<Boolean> condition) {
        if (!run(mainMillis, condition)) {
            waitForWorkers(what, 10000, condition);
        }
    }

    private static boolean run(long mainMillis, Callable<Boolean> condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long waited = 0; ; waited += 100) {
            runDue(main);
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (waited > mainMillis) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
    }

    /**
     * Like waitFor, but the main clock stands still (delayed main-thread messages stay pending); fails after the
     * given real time.
     */
    public static void waitForWorkers(String what, long realMillis, Callable<Boolean> condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + realMillis;
        while (true) {
            runDue(main);
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main-thread messages that are due, a bounded number, moving the main clock 2 ms after each: a scroller
     * (ultra-ptr's pull) reposts itself until its time is up, and that time only moves when a test moves it.
     */
    public static void runDue(ShadowLooper main) {
        for (int i = 0; i < 5000 && !main.isIdle(); i++) {
            main.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        }
    }

    /**
     * A user's pull down on a pull-to-refresh view: down, drag 400 px, up; made once the view is back at rest (its
     * header closes only after its minimum loading time, and a pull before that starts no refresh).
     */
    public static void pullDown(View ptr) {
        waitFor("the pull-to-refresh at rest", 3000, () -> ((Number) ReflectionHelpers.getField(ptr, "mStatus")).intValue() == PtrFrameLayout.PTR_STATUS_INIT);
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 410, 0));
    }

    /**
     * A user's tap on a control: scrolled to as a user scrolls a scrolling screen, it must then lie whole inside the
     * window before it is clicked.
     */
    public static void tap(View control) {
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        Rect shown = new Rect();
        if (!control.isShown() || control.getHeight() == 0 || !control.getGlobalVisibleRect(shown)
                || shown.width() != control.getWidth() || shown.height() != control.getHeight()) {
            throw new AssertionError("not on screen: " + control + " shows " + shown);
        }
        control.performClick();
    }

    /** Runs the step with the app's command poll giving up after 2.5 s instead of 15 s. */
    public static void withShortCommandPoll(Runnable step) throws Exception {
        HttpTask task = VoiceApplication.getHttpTask();
        Field timeout = HttpTask.class.getDeclaredField("mPollCmdTimeout");
        timeout.setAccessible(true);
        long normal = timeout.getLong(task);
        timeout.setLong(task, 2500);
        try {
            step.run();
        } finally {
            timeout.setLong(task, normal);
        }
    }

    /** Runs the main looper and the worker threads for the given time on the main clock. */
    public static void settle(long mainMillis) {
        run(mainMillis, () -> false);
    }

    /**
     * Answers the permission dialog the activity opened last, as a user who allows or refuses it; returns false
     * when no dialog is open.
     */
    public static boolean answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        shadowOf(activity).clearNextStartedActivities();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // the system's answer ends the request (Activity.dispatchRequestPermissionsResult), so the activity may ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Starts the activity that the given one started last, through its whole start-up. */
    public static <T extends Activity> T followTo(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The text of the activity's text view with the given id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the text view with the given id below the given view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first text view below the given view (itself included) that shows exactly the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views below the given view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
