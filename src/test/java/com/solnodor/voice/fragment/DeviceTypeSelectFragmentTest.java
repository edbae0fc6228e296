package com.solnodor.voice.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first page of the add-device wizard: the IR types and the devices a scan finds. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeSelectFragmentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
    }

    private static AddHomeDeviceActivity open() {
        final AddHomeDeviceActivity activity = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup().get();
        TestSupport.waitFor("the type grid", 3000, () -> activity.findViewById(R.id.show_data).isShown());
        return activity;
    }

    @Test
    public void showsTheIrTypesAndTheDevicesAScanFinds() {
        final AddHomeDeviceActivity activity = open();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("选择设备类型", "机顶盒", "空调", "扫描设备"),
                TestSupport.visibleTexts(activity.getWindow().getDecorView()));

        activity.findViewById(R.id.scan_device).performClick();
        TestSupport.settle(200);
        assertTrue(activity.findViewById(R.id.scan_data).isShown());
        // the scan is polled every second after 5 s, on a worker thread
        TestSupport.waitForWorkers("the scanned devices", 15000, () -> grid.getAdapter().getItemCount() == 5);
        TestSupport.waitFor("the grid", 1000, () -> activity.findViewById(R.id.show_data).isShown());
        assertEquals(Arrays.asList("选择设备类型", "机顶盒", "空调", "单键节能开关  A1B2C301", "双键节能开关  A1B2C302",
                "三键双控开关  A1B2C303", "扫描设备"), TestSupport.visibleTexts(activity.getWindow().getDecorView()));
        assertEquals(1, StandInServer.getRequestCount("/user/home/start/v1"));
    }

    @Test
    public void aFailedScanGivesItsToastAndAScanWithoutAnswerEndsAfter30s() {
        final AddHomeDeviceActivity activity = open();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);

        StandInServer.failPath("/user/home/start/v1");
        activity.findViewById(R.id.scan_device).performClick();
        TestSupport.waitFor("the toast", 3000, () -> activity.getString(R.string.network_is_poor).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.show_data).isShown());
        assertEquals(2, grid.getAdapter().getItemCount());

        // the scan starts, but home/scan never answers with a list
        StandInServer.clearFailures();
        StandInServer.failPath("/home/scan");
        ShadowToast.reset();
        activity.findViewById(R.id.scan_device).performClick();
        TestSupport.waitFor("the scan to start", 3000, () -> StandInServer.getRequestCount("/user/home/start/v1") == 2);
        TestSupport.settle(25000);
        assertTrue(activity.findViewById(R.id.scan_data).isShown());
        TestSupport.waitFor("the timeout", 8000, () -> activity.findViewById(R.id.show_data).isShown());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
