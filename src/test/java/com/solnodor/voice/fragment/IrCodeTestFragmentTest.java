package com.solnodor.voice.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IR test of an AC remote: step through the candidates, test one on the speaker, save the one that works. */
@RunWith(RobolectricTestRunner.class)
public class IrCodeTestFragmentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
    }

    /** 空调 → 格力 → the IR test. */
    private static AddHomeDeviceActivity openAcTest() {
        final AddHomeDeviceActivity activity = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup().get();
        final RecyclerView types = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the type grid", 3000, () -> types.findViewHolderForAdapterPosition(1) != null);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.settle(300);
        final ListView brands = (ListView) activity.findViewById(R.id.lv_brand);
        TestSupport.waitFor("the brands", 3000, () -> brands.isShown() && brands.getChildCount() == 3);
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        TestSupport.waitFor("the IR test", 3000, () -> "测试按键(1/2)".equals(text(activity, R.id.tv_count)));
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle(100);
    }

    private static void testKey(final Activity activity) {
        click(activity, R.id.iv_on);
        TestSupport.waitFor("the yes/no panel", 3000, () -> activity.findViewById(R.id.response_select).isShown());
    }

    @Test
    public void stepsThroughTheRemotesTestsOneAndSavesIt() {
        final AddHomeDeviceActivity activity = openAcTest();
        assertEquals("格力空调", text(activity, R.id.title_name));
        assertEquals("电源", text(activity, R.id.iv_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_left).getVisibility());
        click(activity, R.id.iv_right);
        assertEquals("测试按键(2/2)", text(activity, R.id.tv_count));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_right).getVisibility());
        click(activity, R.id.iv_left);
        assertEquals("测试按键(1/2)", text(activity, R.id.tv_count));

        testKey(activity);
        assertEquals(1, StandInServer.getRequestCount("/home/testCode"));
        click(activity, R.id.tv_no);
        assertEquals("测试按键(2/2)", text(activity, R.id.tv_count));
        assertFalse(activity.findViewById(R.id.response_select).isShown());

        testKey(activity);
        click(activity, R.id.tv_ok);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitForWorkers("the save", 15000, activity::isFinishing);
        assertEquals(activity.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        byte[] codes = StandInServer.getOssObject("infraredCode/空调/格力/遥控码/5002.json");
        assertNotNull(codes);
        assertTrue(new String(codes, StandardCharsets.UTF_8).contains("电源开"));
        String devices = VoiceApplication.getHttpTask().syncGetHouseSmartDevice();
        assertTrue(devices, devices.contains("\"alias\":\"空调\"") && devices.contains("infraredCode/空调/格力/遥控码/5002.json"));
    }

    @Test
    public void aFailedTestSendAndAFailedSaveGiveTheirToasts() {
        final AddHomeDeviceActivity activity = openAcTest();
        StandInServer.failPath("/home/testCode");
        click(activity, R.id.iv_on);
        TestSupport.waitFor("the toast", 3000, () -> activity.getString(R.string.send_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.response_select).isShown());

        StandInServer.clearFailures();
        testKey(activity);
        StandInServer.failPath("/control/add");
        click(activity, R.id.tv_ok);
        TestSupport.waitForWorkers("the toast", 15000, () -> activity.getString(R.string.network_is_poor).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void remoteCodesThatCannotBeFetchedGiveTheToastAndCloseTheWait() {
        final AddHomeDeviceActivity activity = openAcTest();
        testKey(activity);
        RemoteApi.setUnreachable(true);
        try {
            click(activity, R.id.tv_ok);
            TestSupport.waitForWorkers("the toast", 5000, () -> activity.getString(R.string.network_is_poor).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RemoteApi.setUnreachable(false);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
