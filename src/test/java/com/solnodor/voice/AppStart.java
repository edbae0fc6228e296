package com.solnodor.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runners.model.InitializationError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the manifest's launcher activity as a user's first launch, with the stand-in
 * server answering every request, follows the screens it leads to, prints each screen's visible texts and writes
 * a PNG of each under target/screens/ where Robolectric's native graphics runtime has a library for this machine.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {

    /** Robolectric in native graphics mode where its runtime jar holds a library for this machine (none for Linux Arm). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(chooseGraphics(test));
        }

        private static Class<?> chooseGraphics(Class<?> test) {
            String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
            boolean drawable = !System.getProperty("os.name").startsWith("Linux") || Runner.class.getClassLoader()
                    .getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
            System.setProperty("robolectric.graphicsMode", drawable ? "NATIVE" : "LEGACY");
            return test;
        }
    }

    @Test
    public void start() throws Exception {
        TestSupport.freshServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            TestSupport.settle(500);
            if (TestSupport.answerPermissions(activity, true)) {
                TestSupport.settle(500);
            }
            TestSupport.settle(4000);
            show(screen, activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof com.solnodor.voice.activity.SplashActivity) {
                // the intro pages: step to the last one, whose enter button leads on
                View dots = activity.findViewById(R.id.point_ll);
                ((android.view.ViewGroup) dots).getChildAt(2).performClick();
                TestSupport.settle(500);
                show(screen, activity);
                activity.findViewById(R.id.to_main_iv).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(int screen, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestSupport.visibleTexts(root));
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
    }
}
