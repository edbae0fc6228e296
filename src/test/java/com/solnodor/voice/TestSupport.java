package com.solnodor.voice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnodor.voice.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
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
    }

    /**
     * Lets the main looper and the app's worker threads run (the main clock moves on in steps of 100 ms) until
     * the condition holds; fails after the given time on the main clock.
     */
    public static void waitFor(String what, long mainMillis, Callable<Boolean> condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long waited = 0; ; waited += 100) {
            main.idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (waited > mainMillis) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            main.idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper and the worker threads for the given time on the main clock. */
    public static void settle(long mainMillis) {
        try {
            waitFor("time", mainMillis, () -> false);
        } catch (AssertionError expected) {
            // the time is up
        }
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
