/*
 * Tests the device settings screen end to end against a freshly reset StandInServer, driving it
 * through Robolectric clicks, long presses and dialogs. setUp seeds one account with two bound
 * devices and stores the login state. Each test then opens the screen with open(), which waits for
 * the screen's own reload from the server. The tests act through the gallery tiles, the setting
 * rows and the popup menu, then check three things: what the screen shows, what the server now
 * holds, and the stored bound-device uuid. The helpers read the view tree, so they work only after
 * open() has returned.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device settings screen (MainMeFragment's settings row) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    private Context mContext;
    private String mAccountUuid;
    /** bound first, so not the bound one */
    private String mOtherUuid;
    /** bound last: the account's bound device */
    private String mBoundUuid;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        mContext = RuntimeEnvironment.getApplication();
        // Every uuid below belongs to this fresh account, so server lookups in each test see only
        // these two devices.
        mAccountUuid = StandInServer.seedAccount("13800000001", "123456");
        // Binding order matters: the second bind becomes the bound device, and the tests rely on
        // that to know which tile starts out marked.
        mOtherUuid = StandInServer.bindDevice(mAccountUuid, "office-wifi");
        mBoundUuid = StandInServer.bindDevice(mAccountUuid, "home-wifi");
        // logged in, as LoginActivity leaves it: the account and the bound-device list it loaded
        SharedPreferenceUtils.setString(mContext, null, "account_uuid", mAccountUuid);
        SharedPreferenceUtils.setString(mContext, null, "bind_device_uuid", mBoundUuid);
        // Gives the screen an in-memory list to show before its own request returns; open()
        // detects that request by this list object being replaced.
        VoiceApplication.setBindDevices(serverDevices());
    }

    /**
     * Reads the server's current list on each call rather than the screen's, so assertions see
     * what the server actually stored.
     */
    private List<DeviceBean> serverDevices() {
        return ParseServerData.parseBindDevices(VoiceApplication.getHttpTask().syncGetBindDevices(mAccountUuid));
    }

    /**
     * Returns null when the server no longer lists the uuid, which is how the delete tests confirm
     * a removal.
     */
    private DeviceBean serverDevice(String uuid) {
        for (DeviceBean bean : serverDevices()) {
            if (bean.getDeviceUuid().equals(uuid)) {
                return bean;
            }
        }
        return null;
    }

    /** Opens the screen: the list in memory at once, then the server's list (stored anew when it comes). */
    private DeviceSettingActivity open() {
        // Keeps the list object itself, because the wait below compares by reference: any new list
        // stored by the screen ends it, even one with equal content.
        final List<DeviceBean> cached = VoiceApplication.getBindDevices();
        DeviceSettingActivity activity = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        TestSupport.waitFor("the device list from the server", 20000, () -> VoiceApplication.getBindDevices() != cached);
        // Lets posted UI work from the reload run before the test starts touching views.
        TestSupport.settle(0);
        return activity;
    }

    /**
     * Treats a showing dialog as the waiting dialog only if it holds tipTextView, so a
     * confirmation or rename dialog does not count.
     */
    private static boolean waiting(DeviceSettingActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tipTextView) != null;
    }

    private static View row(DeviceSettingActivity activity, int id) {
        // the rows' parent: the gallery tiles carry R.id.device_name as well
        return ((View) activity.findViewById(R.id.switch_network).getParent()).findViewById(id);
    }

    private static String rowValue(DeviceSettingActivity activity, int id) {
        return ((TextView) row(activity, id).findViewById(R.id.setting_value)).getText().toString();
    }

    /**
     * Returns every gallery child in order, the add tile included; with two devices that is three
     * views, the add tile last.
     */
    private static List<View> tiles(DeviceSettingActivity activity) {
        ViewGroup gallery = activity.findViewById(R.id.ll_setting_gallery);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < gallery.getChildCount(); i++) {
            tiles.add(gallery.getChildAt(i));
        }
        return tiles;
    }

    /**
     * Skips the add tile through its null tag; device tiles carry their DeviceBean as the tag.
     * Returns null once the device's tile is gone.
     */
    private static View tileOf(DeviceSettingActivity activity, String uuid) {
        for (View tile : tiles(activity)) {
            if (tile.getTag() != null && uuid.equals(((DeviceBean) tile.getTag()).getDeviceUuid())) {
                return tile;
            }
        }
        return null;
    }

    /**
     * A tile counts as the bound device when its device_is_binding badge is visible.
     */
    private static boolean marked(View tile) {
        return tile.findViewById(R.id.device_is_binding).getVisibility() == View.VISIBLE;
    }

    /**
     * Confirms whichever dialog was shown last, so it must directly follow the click that opened
     * the confirmation.
     */
    private static void confirmTip() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_connection).performClick();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so two calls in a row
     * see two different starts; null means nothing was started.
     */
    private static String nextStarted(DeviceSettingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTheBoundDevicesAsTilesAndTheBoundOneInTheRows() {
        DeviceSettingActivity activity = open();

        List<View> tiles = tiles(activity);
        // Two devices plus the trailing add tile, which has no tag and hides its name.
        assertEquals("two device tiles and the add tile", 3, tiles.size());
        assertTrue(marked(tileOf(activity, mBoundUuid)));
        assertFalse(marked(tileOf(activity, mOtherUuid)));
        View add = tiles.get(2);
        assertNull(add.getTag());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.device_name).getVisibility());
        assertEquals(serverDevice(mBoundUuid).getDeviceName(), rowValue(activity, R.id.device_name));
        // The network row shows the bound device's Wi-Fi name as given at bind time.
        assertEquals("home-wifi", rowValue(activity, R.id.switch_network));
    }

    @Test
    public void renameSavesTheNameAtTheServerAndAnEmptyNameIsRefused() {
        DeviceSettingActivity activity = open();

        row(activity, R.id.device_name).performClick();
        // The same dialog and input are reused for every later rename, including the one from the
        // long-press menu, so these references stay valid.
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.et_input);
        input.setText("");
        rename.findViewById(R.id.tv_confim).performClick();
        // An empty name is refused with a toast on the client side, before any request is made.
        assertEquals(mContext.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());

        row(activity, R.id.device_name).performClick();
        input.setText("客厅音箱");
        rename.findViewById(R.id.tv_confim).performClick();
        // The row changes only after the server answers, hence the wait before the toast and
        // server checks.
        TestSupport.waitFor("the renamed row", 20000, () -> "客厅音箱".equals(rowValue(activity, R.id.device_name)));
        assertEquals(mContext.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("客厅音箱", serverDevice(mBoundUuid).getDeviceName());

        // the long-press menu renames the pressed tile's device
        tileOf(activity, mOtherUuid).performLongClick();
        // The long-press menu is a PopupWindow, not a Dialog, so it is read from the application
        // shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.update_device_name).performClick();
        input.setText("书房音箱");
        rename.findViewById(R.id.tv_confim).performClick();
        // The renamed tile is looked up again by uuid on each poll, because the gallery may
        // rebuild its tiles after the server answers.
        TestSupport.waitFor("the renamed tile", 20000, () -> "书房音箱".equals(
                ((TextView) tileOf(activity, mOtherUuid).findViewById(R.id.device_name)).getText().toString()));
        assertEquals("书房音箱", serverDevice(mOtherUuid).getDeviceName());
    }

    @Test
    public void tappingASwitchableTileSwitchesTheBoundDevice() {
        DeviceSettingActivity activity = open();

        tileOf(activity, mOtherUuid).performClick();
        // A plain tap on a non-bound tile switches the binding; the rows follow the newly bound
        // device's Wi-Fi name.
        TestSupport.waitFor("the switched rows", 20000, () -> "office-wifi".equals(rowValue(activity, R.id.switch_network)));
        assertTrue(marked(tileOf(activity, mOtherUuid)));
        assertFalse(marked(tileOf(activity, mBoundUuid)));
        // On the server exactly one device has deviceIsBinding set: 1 for the new one and 0 for
        // the old.
        assertEquals(1, serverDevice(mOtherUuid).getDeviceIsBinding());
        assertEquals(0, serverDevice(mBoundUuid).getDeviceIsBinding());
        assertEquals(mOtherUuid, SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid"));
    }

    @Test
    public void aLongPressOnATileOpensItsMenuWithoutSwitching() {
        DeviceSettingActivity activity = open();
        View tile = tileOf(activity, mOtherUuid);
        long t = SystemClock.uptimeMillis();
        // Real touch events are used instead of performLongClick, so that the following ACTION_UP
        // passes through the tile's click handling as well.
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper past the long-press timeout plus 200 ms, so the long press
        // fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Gives any wrongly triggered switch a second to reach the server before the bound device
        // is checked.
        TestSupport.settle(1000);
        assertEquals(1, serverDevice(mBoundUuid).getDeviceIsBinding());
        assertEquals(mBoundUuid, SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid"));
    }

    @Test
    public void deletingAnotherDeviceFromTheLongPressMenuLeavesTheBoundOne() {
        DeviceSettingActivity activity = open();
        // the reload after the delete fails, so the screen shows its own list
        StandInServer.failPath("accountDevice/listDevice");

        tileOf(activity, mOtherUuid).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.remove_device).performClick();
        confirmTip();
        // Done means both that the failed reload has been reported and that the waiting dialog is
        // gone, so the screen has settled on its own list.
        TestSupport.waitFor("the list without the deleted device", 20000,
                () -> ShadowToast.showedToast(mContext.getString(R.string.load_data_fail)) && !waiting(activity));
        assertTrue(ShadowToast.showedToast(mContext.getString(R.string.delete_success)));
        // Failures are cleared before serverDevice, which asks the server for the list again.
        StandInServer.clearFailures();
        assertNull(serverDevice(mOtherUuid));
        // One remaining device tile plus the add tile.
        assertEquals(2, tiles(activity).size());
        assertTrue(marked(tileOf(activity, mBoundUuid)));
        assertEquals("home-wifi", rowValue(activity, R.id.switch_network));
        // Neither the confirmation nor the waiting dialog may stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void cancelPairingDeletesTheBoundDeviceAndSwitchesToAnotherThenLeadsToSetup() {
        DeviceSettingActivity activity = open();

        row(activity, R.id.cancel_pair).performClick();
        confirmTip();
        // Waits for both the shrunk gallery and the rows showing the other device, since the
        // delete and the switch answer separately.
        TestSupport.waitFor("the other device bound", 20000,
                () -> tiles(activity).size() == 2 && "office-wifi".equals(rowValue(activity, R.id.switch_network)));
        assertNull(serverDevice(mBoundUuid));
        assertEquals(1, serverDevice(mOtherUuid).getDeviceIsBinding());
        assertTrue(marked(tileOf(activity, mOtherUuid)));

        // the last device: nothing to switch to, so the Wi-Fi setup
        row(activity, R.id.cancel_pair).performClick();
        confirmTip();
        TestSupport.waitFor("the Wi-Fi setup", 20000,
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SmartConfigActivity.class.getName(), nextStarted(activity));
        assertTrue(serverDevices().isEmpty());
    }

    @Test
    public void deviceInfoShowsTheBoundDevicesDetails() {
        DeviceSettingActivity activity = open();

        row(activity, R.id.device_info).performClick();
        // Follows the started intent into DeviceInfoActivity and collects every visible text in
        // its window.
        DeviceInfoActivity info = TestSupport.followTo(activity, DeviceInfoActivity.class);
        DeviceBean bound = serverDevice(mBoundUuid);
        List<String> texts = TestSupport.visibleTexts(info.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(bound.getDeviceName()));
        assertTrue(texts.toString(), texts.contains(bound.getDeviceModel()));
        assertTrue(texts.toString(), texts.contains(bound.getDeviceSystem()));
        assertTrue(texts.toString(), texts.contains(bound.getDeviceSoftware()));
        assertTrue(texts.toString(), texts.contains(bound.getDeviceSn()));
        // Besides the server's device fields, the page shows a fixed label and a version string
        // that do not come from the bound device.
        assertTrue(texts.toString(), texts.contains("手机软件版本"));
        assertTrue(texts.toString(), texts.contains("1.0.0"));
    }

    @Test
    public void changeWifiAndTheAddTileOpenTheSetupWizard() {
        DeviceSettingActivity activity = open();

        row(activity, R.id.switch_network).performClick();
        assertEquals(SmartConfigActivity.class.getName(), nextStarted(activity));
        List<View> tiles = tiles(activity);
        // The add tile is always the last gallery child.
        tiles.get(tiles.size() - 1).performClick();
        assertEquals(SmartConfigActivity.class.getName(), nextStarted(activity));
    }
}
