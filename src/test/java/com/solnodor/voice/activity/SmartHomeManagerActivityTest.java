/*
 * Tests SmartHomeManagerActivity's grid of home devices against devices seeded on StandInServer
 * under the signed-in account's device. setUp signs in and adds three devices, two in room 酒店 and
 * one in 卧室. open() starts the screen and waits for three grid cells. names() reads each cell's
 * name, writing + for a cell whose name is hidden, and icon() reads the resource id of a cell's
 * icon. The tests cover what the grid shows, what tapping each cell starts, and removing a device
 * when the command succeeds and when it fails.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeManagerActivityTest {

    private String mDevice;
    private SmartHomeManagerActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        // Index 1 of signIn's result is the device id under which the home devices are added.
        mDevice = ids[1];
        StandInServer.addHomeDevice(mDevice, "0001", "0001", "酒店", "客厅灯", "A1B2C301", "1", "");
        // This device carries the brand number and attach file that its remote screen is later
        // given.
        StandInServer.addHomeDevice(mDevice, "0011", "0002", "酒店", "电视", mDevice, "1001", "tv-codes.json");
        // This device is in room 卧室 and never appears; the three cells are the two 酒店 devices plus
        // the add tile.
        StandInServer.addHomeDevice(mDevice, "0011", "0002", "卧室", "空调", mDevice, "1002", "");
    }

    private void open() {
        mActivity = Robolectric.buildActivity(SmartHomeManagerActivity.class).setup().get();
        // Three children means both 酒店 devices and the add tile have been laid out.
        TestSupport.waitFor("the grid", 5000, () -> grid().getChildCount() == 3);
    }

    private RecyclerView grid() {
        return mActivity.findViewById(R.id.recycler_view);
    }

    private View cell(int position) {
        return grid().getChildAt(position);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            TextView name = cell(i).findViewById(R.id.tv_home_device_name);
            // The add tile hides its name, so it is recorded as + and the list reads like [客厅灯,
            // 电视, +].
            names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "+");
        }
        return names;
    }

    private int icon(int position) {
        ImageView icon = cell(position).findViewById(R.id.iv_home_device_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gridShowsHotelDevicesWithIconsAndAnAddTile() {
        open();
        assertEquals("家居设备", ((TextView) mActivity.findViewById(R.id.title_name)).getText().toString());
        assertEquals(3, grid().getChildCount());
        assertEquals("[客厅灯, 电视, +]", names().toString());
        assertEquals(R.mipmap.ic_0001, icon(0));
        assertEquals(R.mipmap.ic_dsj, icon(1));
        assertEquals(R.mipmap.ic_room_add, icon(2));
        assertEquals(View.GONE, cell(0).findViewById(R.id.tv_home_device_switch).getVisibility());
        assertEquals(View.GONE, cell(2).findViewById(R.id.iv_remove).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.not_device).getVisibility());
    }

    @Test
    public void tappingAnIrDeviceOpensItsRemoteAndTheAddTileTheWizard() {
        open();
        cell(0).performClick();
        // Tapping the light starts nothing; only 电视, which has a remote, opens a screen.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        cell(1).performClick();
        Intent remote = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(DeviceRemoteControlActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("电视", remote.getStringExtra("alias"));
        assertEquals("tv-codes.json", remote.getStringExtra("attach"));
        assertEquals("0002", remote.getStringExtra("brandNumber"));
        cell(2).performClick();
        assertEquals(AddHomeDeviceActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAsksSendsTheCommandAndReloadsWithoutTheDevice() {
        open();
        // Cell 1 is 电视, so after the removal only 客厅灯 and the add tile remain.
        cell(1).findViewById(R.id.iv_remove).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.visibleTexts(ask.getWindow().getDecorView()).contains("确认移除此设备吗？"));
        // tv_connection is the dialog's confirm choice, and the dialog must close at once.
        ask.findViewById(R.id.tv_connection).performClick();
        assertFalse(ask.isShowing());
        TestSupport.waitFor("the removal", 8000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor("the new grid", 2000, () -> "[客厅灯, +]".equals(names().toString()));
        // Exactly one command request shows the removal was sent once before the grid reloaded.
        assertEquals(1, StandInServer.getRequestCount("/control/add"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removeWhoseCommandFailsGivesToast() {
        open();
        // Failing the command path only after the grid has loaded makes the removal fail while
        // loading still succeeds.
        StandInServer.failPath("/control/add");
        cell(0).findViewById(R.id.iv_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_connection).performClick();
        TestSupport.waitFor("the toast", 5000, () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed removal leaves the grid as it was.
        assertEquals("[客厅灯, 电视, +]", names().toString());
    }
}
