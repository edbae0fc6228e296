/*
 * Robolectric tests of the home tab of MainActivity, run against StandInServer. setUp signs in and
 * stores the bound device. Each test then seeds home devices or failures on the server, opens the
 * tab and waits for rows, toasts or the fan animation to reach the expected state. Rows are read
 * from the recycler view by child index: row 0 is the infrared-device summary, row 1 the purifier
 * control and row 2 the add-device entry. The static DeviceRemoteControlActivity.isUsedAirFilter
 * flag is set in one test and reset in tearDown.
 */
package com.solnodor.voice.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.activity.DeviceRemoteControlActivity;
import com.solnodor.voice.activity.MainActivity;
import com.solnodor.voice.activity.SmartHomeManagerActivity;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    private String mDevice;
    private MainActivity mMain;
    private View mHome;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        // The device id owns the seeded home devices and is also the id whose purifier speed the
        // command test reads back.
        mDevice = ids[1];
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(ctx, null, "old_bind_device", ids[1]);
        FileUtils.writeFileCache(ctx, ids[0] + "/login_name", "13800000001");
    }

    @After
    public void tearDown() {
        // The flag is static and shared by the whole process. Left set, it would make wind-speed
        // clicks send commands in later tests.
        DeviceRemoteControlActivity.isUsedAirFilter = false;
    }

    private void openHomeTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.rb_content_skill).performClick();
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainHomeFragment) {
                mHome = f.getView();
            }
        }
    }

    /**
     * getChildAt returns null when fewer children are laid out than position, so the waits test
     * for that before any click.
     */
    private View row(int position) {
        RecyclerView list = mHome.findViewById(R.id.recycler_view);
        return list.getChildAt(position);
    }

    private TextView row(int position, int id) {
        return row(position).findViewById(id);
    }

    private String timeDesc() {
        return ((TextView) mHome.findViewById(R.id.time_desc)).getText().toString();
    }

    @Test
    public void homeDevicesOfRoomHotelFillFirstRowAndFilterLifeShows() {
        // Two infrared devices in room 酒店 belong to the bound device, and a lamp belongs to
        // another device. Only the first two are expected in row 0's summary, in the order they
        // were added.
        StandInServer.addHomeDevice(mDevice, "0011", "0002", "酒店", "电视", mDevice, "1001", "");
        StandInServer.addHomeDevice(mDevice, "0011", "0002", "酒店", "空调", mDevice, "1002", "");
        StandInServer.addHomeDevice(mDevice, "0001", "0001", "卧室", "床头灯", "A1B2C301", "1", "");
        openHomeTab();
        TestSupport.waitFor("the home devices", 5000, () -> "红外设备：电视、空调".equals(row(0, R.id.item_content).getText().toString()));
        // A fresh purifier is expected to report its full filter life, 2000 of 2000 hours, with 0
        // hours used.
        TestSupport.waitFor("the filter life", 5000, () -> timeDesc().startsWith("滤芯剩余寿命：2000 / 2000 小时"));
        assertTrue(timeDesc(), timeDesc().contains("已使用：0 小时"));
        assertEquals("净化器控制", row(1, R.id.item_content).getText().toString());
        assertEquals("添加设备", row(2, R.id.item_tag).getText().toString());
    }

    @Test
    public void failedDeviceListGivesToast() {
        StandInServer.failPath("/home/listHouseDevice");
        openHomeTab();
        TestSupport.waitFor("the toast", 5000, () -> "网络加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The period of the fan's turn in ms, 0 when it stands. */
    private long fanPeriod() {
        // Reads the private mRotateAnimator of the wind-speed view by reflection, since its
        // duration is the turn period. In these tests speed 1 gives 1500 ms and speed 2 gives 800
        // ms.
        ObjectAnimator turn = ReflectionHelpers.getField(mHome.findViewById(R.id.wind_speed), "mRotateAnimator");
        return turn == null ? 0 : turn.getDuration();
    }

    @Test
    public void deviceInfoPollTurnsFanWhileShownAndStopsWhenLeft() throws InterruptedException {
        openHomeTab();
        TestSupport.waitFor("the fan turning at speed 1", 5000, () -> fanPeriod() == 1500);
        // Counts the device-info requests made so far, then waits for one more to show that the
        // poll repeats while the tab is shown.
        final int first = StandInServer.getRequestCount("/cellphone/info/device/info");
        TestSupport.waitForWorkers("the next poll", 6000,
                () -> StandInServer.getRequestCount("/cellphone/info/device/info") > first);

        // Leaving for the Me tab must stop the poll. After a 300 ms pause for the switch, the
        // request count must not grow over a further 3300 ms.
        mMain.findViewById(R.id.rb_content_avater).performClick();
        Thread.sleep(300);
        int polls = StandInServer.getRequestCount("/cellphone/info/device/info");
        Thread.sleep(3300);
        assertEquals(polls, StandInServer.getRequestCount("/cellphone/info/device/info"));
    }

    @Test
    public void windSpeedSendsCommandOnlyWhenAirFilterInUse() {
        openHomeTab();
        TestSupport.waitFor("the fan turning at speed 1", 5000, () -> fanPeriod() == 1500);
        // While isUsedAirFilter is false, the click must not reach /control/add.
        mHome.findViewById(R.id.wind_speed).performClick();
        TestSupport.settle(300);
        assertEquals(0, StandInServer.getRequestCount("/control/add"));

        // Once the flag is set, the click must raise the server's speed from 1 to 2. A later
        // device-info answer then changes the turn period to 800 ms.
        DeviceRemoteControlActivity.isUsedAirFilter = true;
        mHome.findViewById(R.id.wind_speed).performClick();
        TestSupport.waitForWorkers("the command", 3000, () -> StandInServer.getAirFilterSpeed(mDevice) == 2);
        TestSupport.waitForWorkers("the fan turning at speed 2", 6000, () -> fanPeriod() == 800);
    }

    @Test
    public void pullToRefreshReloads() {
        openHomeTab();
        // Waits for exactly one list request and the empty summary before adding a device, so only
        // the pull can bring the new device in.
        TestSupport.waitFor("the first load", 5000, () -> StandInServer.getRequestCount("/home/listHouseDevice") == 1
                && row(0, R.id.item_content).getText().toString().equals("红外设备：暂未添加设备"));
        StandInServer.addHomeDevice(mDevice, "0011", "0002", "酒店", "机顶盒", mDevice, "1001", "");
        TestSupport.pullDown(mHome.findViewById(R.id.ptr_classic_frame_layout));
        TestSupport.waitFor("the reload", 5000, () -> "红外设备：机顶盒".equals(row(0, R.id.item_content).getText().toString()));
        // A second list request shows that the pull asked the server again.
        assertEquals(2, StandInServer.getRequestCount("/home/listHouseDevice"));
    }

    @Test
    public void rowsOpenDeviceListPurifierRemoteAndAddWizard() {
        openHomeTab();
        // A non-null row(2) means all three rows are laid out before any of them is clicked.
        TestSupport.waitFor("the rows", 2000, () -> row(2) != null);
        row(0).findViewById(R.id.item_layout).performClick();
        assertEquals(SmartHomeManagerActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        // The purifier row opens DeviceRemoteControlActivity and passes the row's text as the
        // alias.
        row(1).findViewById(R.id.item_layout).performClick();
        Intent remote = shadowOf(mMain).getNextStartedActivity();
        assertEquals(DeviceRemoteControlActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("净化器控制", remote.getStringExtra("alias"));
        row(2).findViewById(R.id.item_layout).performClick();
        assertEquals(AddHomeDeviceActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }
}
