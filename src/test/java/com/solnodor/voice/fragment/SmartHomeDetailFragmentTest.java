/*
 * Covers the scanned smart-home path of AddHomeDeviceActivity: scan, open the fourth device group,
 * name its single switch, save it, then see the new name on MainActivity's home tab and in
 * SmartHomeManagerActivity. setUp signs in, stores the second id under "old_bind_device" in shared
 * preferences and caches the login name under the first id. All of this is set before any screen
 * is built. The test first checks that confirming an untyped name is refused, then saves a typed
 * one.
 */
package com.solnodor.voice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.activity.MainActivity;
import com.solnodor.voice.activity.SmartHomeManagerActivity;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scanned device group: name one of its switches and save it as a home device. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeDetailFragmentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        Context ctx = RuntimeEnvironment.getApplication();
        // A null preferences name is passed here as given; the value is the device id from the
        // sign-in.
        SharedPreferenceUtils.setString(ctx, null, "old_bind_device", ids[1]);
        FileUtils.writeFileCache(ctx, ids[0] + "/login_name", "13800000001");
    }

    /**
     * Clicks a row and lets the UI settle for 200 ms; the row must already be laid out, or
     * findViewHolderForAdapterPosition gives null.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.settle(200);
    }

    @Test
    public void aNamedSwitchIsSavedAndThenListed() {
        final AddHomeDeviceActivity activity = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup().get();
        final RecyclerView types = (RecyclerView) activity.findViewById(R.id.recycler_view);
        activity.findViewById(R.id.scan_device).performClick();
        // Scanning fills the type grid to five entries; background workers run for up to 15 s
        // until it does.
        TestSupport.waitForWorkers("the scanned devices", 15000, () -> types.getAdapter().getItemCount() == 5);
        TestSupport.settle(300);
        // Index 3 opens SmartHomeDetailFragment, which is then found by its tag.
        tap(types, 3);

        final RecyclerView switches = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("SmartHomeDetailFragment").getView().findViewById(R.id.recycler_view);
        // The group has one switch; its default name is 开关2.
        TestSupport.waitFor("the switches", 1000, () -> switches.getChildCount() == 1);
        assertEquals(Arrays.asList("双键节能开关", "开关2"), TestSupport.visibleTexts(activity.getWindow().getDecorView()));

        tap(switches, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The naming dialog shows the switch's current name next to its two buttons.
        assertEquals(Arrays.asList("开关2", "取消", "确定"), TestSupport.visibleTexts(dialog.getWindow().getDecorView()));
        // Confirming without typing gives the name_is_null toast and closes the dialog, so the 开关2
        // shown in it does not count as a typed name.
        dialog.findViewById(R.id.tv_confim).performClick();
        TestSupport.settle(200);
        assertEquals(activity.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // The second tap shows the same dialog object again, so the dialog variable from the first
        // tap still points at what is on screen.
        tap(switches, 0);
        ((EditText) dialog.findViewById(R.id.et_input)).setText("卧室灯");
        dialog.findViewById(R.id.tv_confim).performClick();
        // Saving sends exactly one /control/add request and finishes the activity with RESULT_OK.
        TestSupport.waitForWorkers("the save", 15000, activity::isFinishing);
        assertEquals(activity.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, StandInServer.getRequestCount("/control/add"));

        // the home tab and the device list show it
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rb_content_skill switches to the tab that lists home devices, where the saved switch
        // appears with the 红外设备 prefix.
        main.findViewById(R.id.rb_content_skill).performClick();
        TestSupport.waitFor("the home tab", 5000,
                () -> TestSupport.visibleTexts(main.getWindow().getDecorView()).contains("红外设备：卧室灯"));
        final SmartHomeManagerActivity list = Robolectric.buildActivity(SmartHomeManagerActivity.class).setup().get();
        TestSupport.waitFor("the device list", 3000,
                () -> TestSupport.visibleTexts(list.getWindow().getDecorView()).contains("卧室灯"));
    }
}
