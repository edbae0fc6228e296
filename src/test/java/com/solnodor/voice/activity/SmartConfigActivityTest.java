/*
 * Walks SmartConfigActivity's Wi-Fi setup wizard through its fragments, found by tag, using
 * Robolectric shadows of WifiManager and ConnectivityManager together with StandInServer. setUp
 * seeds an account, saves a password for the phone's network and makes the phone appear connected
 * to that network, which a scan reports as WPA2; scanned() can change the capabilities afterwards.
 * openOnPageOne() and connect() take a fresh wizard to page One and press its connect button, so
 * the tests share the same opening steps. The tests cover page One's checks, page Two binding a
 * device and opening MainActivity, the pausing of page Two's checks while stopped, and the timeout
 * to page Three together with Back.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi setup wizard: pages Zero to Three, with the Neeze stand-in speaker and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {

    /**
     * The same name serves as the connected SSID, as the scan result's SSID, and as the
     * preferences key under which the network's password is saved.
     */
    private static final String SSID = "home-wifi";

    private Context mContext;
    private String mAccountUuid;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        mContext = RuntimeEnvironment.getApplication();
        // no screens left over from earlier tests: MainActivity alive would change where Back leads
        ActivityContorller.finishAll();
        // The seeded account's uuid goes under account_uuid so the wizard runs as this signed-in
        // account.
        mAccountUuid = StandInServer.seedAccount("13800000002", "123456");
        SharedPreferenceUtils.setString(mContext, null, "account_uuid", mAccountUuid);
        // the phone is on a WPA2 network whose password was saved at an earlier setup
        SharedPreferenceUtils.setString(mContext, null, SSID, "wifi-pass");
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 10}));
        shadowOf(wifi).setConnectionInfo(info);
        // The scan result tells the wizard the network's security, and WPA2-PSK here means a
        // password is required.
        scanned("[WPA2-PSK-CCMP][ESS]");
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the active network info and the Wi-Fi network info are set to connected Wi-Fi, so a
        // check through either call finds the phone on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
    }

    /** The phone's network is seen in the scan with these capabilities. */
    private void scanned(String capabilities) {
        // Replaces the whole scan list with one result, so the latest call decides which
        // capabilities the wizard sees.
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = "02:00:00:00:00:01";
        scan.capabilities = capabilities;
        shadowOf((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scan));
    }

    private static Fragment page(SmartConfigActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean showing(SmartConfigActivity activity, String tag) {
        Fragment page = page(activity, tag);
        // A fragment found by tag can still be detached or hidden, so all three conditions are
        // checked.
        return page != null && page.isAdded() && !page.isHidden();
    }

    private static String title(SmartConfigActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_name)).getText().toString();
    }

    /** Opens the wizard and goes from page Zero to page One. */
    private SmartConfigActivity openOnPageOne() {
        SmartConfigActivity activity = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
        // Gives the first fragment transaction time to commit before its visibility is checked.
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ZERO));
        assertEquals(mContext.getString(R.string.config1title), title(activity));
        activity.findViewById(R.id.btn_config1_next).performClick();
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ONE));
        return activity;
    }

    /** Page One's connect button with the given password, the location permission allowed. */
    private static void connect(SmartConfigActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.et_config2_password)).setText(password);
        activity.findViewById(R.id.btn_config2_connect).performClick();
        // Answers the location permission request that the connect press raised, allowing it.
        TestSupport.answerPermissions(activity, true);
        TestSupport.settle(100);
    }

    @Test
    public void pageOneShowsTheWifiAndItsSavedPasswordAndNeedsAPasswordAndThePermission() {
        SmartConfigActivity activity = openOnPageOne();
        assertEquals(mContext.getString(R.string.config2title), title(activity));
        assertEquals(SSID, ((TextView) activity.findViewById(R.id.et_config2_wifi)).getText().toString());
        assertEquals("wifi-pass", ((EditText) activity.findViewById(R.id.et_config2_password)).getText().toString());

        // the location permission refused: the dialog that leads to the app's settings, no next page
        activity.findViewById(R.id.btn_config2_connect).performClick();
        // With the permission refused the wizard must stay on page One with a dialog open, and the
        // dialog is dismissed before the next step.
        assertTrue(TestSupport.answerPermissions(activity, false));
        TestSupport.settle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ONE));
        ShadowDialog.getLatestDialog().dismiss();

        // a secured network needs a password: WPA2, enterprise, WPA3
        for (String capabilities : new String[]{"[WPA2-PSK-CCMP][ESS]", "[WPA2-EAP-CCMP][ESS]", "[RSN-SAE-CCMP][ESS]"}) {
            scanned(capabilities);
            // Clearing toasts first ensures the toast checked afterwards came from this round's
            // connect.
            ShadowToast.reset();
            connect(activity, "");
            assertEquals(mContext.getString(R.string.config2toast), ShadowToast.getTextOfLatestToast());
            assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ONE));
        }

        // back to Zero, then leaving without a device: log in again or quit; quit closes the app
        activity.onBackPressed();
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ZERO));
        activity.onBackPressed();
        TestSupport.settle(100);
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您没有已绑定的设备了,已经走投无路了"));
        // tv_exit is the dialog's quit choice: the activity finishes and no other screen is
        // started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void pageTwoSendsTheCredentialsAndLeadsToMainWhenTheSpeakerHasBoundItself() {
        SmartConfigActivity activity = openOnPageOne();
        connect(activity, "new-pass");
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_TWO));
        assertEquals(mContext.getString(R.string.config3title), title(activity));
        // Connecting stores the typed password under the SSID key, replacing the one saved before.
        assertEquals("new-pass", SharedPreferenceUtils.getString(mContext, null, SSID));

        // the speaker hears the rounds and binds itself; the 5 s check finds it (real time: executors and Neeze)
        ProgressBar progress = activity.findViewById(R.id.pb_config3_progress);
        // Progress above 0 shows that the sending has begun before the longer wait for binding.
        TestSupport.waitForWorkers("progress", 5000, () -> progress.getProgress() > 0);
        TestSupport.waitForWorkers("the speaker bound and MainActivity", 20000,
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Exactly one device is bound, on the phone's network, and its uuid is saved both as the
        // current bound device and as the previous one.
        List<DeviceBean> bound = VoiceApplication.getBindDevices();
        assertEquals(1, bound.size());
        assertEquals(SSID, bound.get(0).getDeviceSsid());
        assertEquals(bound.get(0).getDeviceUuid(), SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid"));
        assertEquals(bound.get(0).getDeviceUuid(), SharedPreferenceUtils.getString(mContext, null, "old_bind_device"));
    }

    @Test
    public void leavingPageTwoStopsItsChecksUntilItIsShownAgain() {
        // Failing the bind path keeps the speaker from binding, so page Two goes on checking
        // instead of moving to MainActivity.
        StandInServer.failPath("accountDevice/bind");
        // The controller is kept so the activity can be paused, stopped and later started again.
        ActivityController<SmartConfigActivity> controller = Robolectric.buildActivity(SmartConfigActivity.class).setup();
        SmartConfigActivity activity = controller.get();
        TestSupport.settle(100);
        activity.findViewById(R.id.btn_config1_next).performClick();
        TestSupport.settle(100);
        connect(activity, "new-pass");
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_TWO));
        // Waits for the first device-list check so the baseline below is taken while checks are
        // running.
        TestSupport.waitForWorkers("a check", 5000, () -> StandInServer.getRequestCount("accountDevice/listDevice") > 0);

        // the checks come every 5 s while the page sends
        controller.pause().stop();
        // The settle lets a check already under way finish before the baseline is read.
        TestSupport.settle(100);
        final int checks = StandInServer.getRequestCount("accountDevice/listDevice");
        try {
            // 6 s is longer than the 5 s interval, so at least one check would have come had
            // stopping not halted them.
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(checks, StandInServer.getRequestCount("accountDevice/listDevice"));
        controller.start().resume();
        // Restarting the activity must restart the checks; 8 s allows one full interval plus
        // slack.
        TestSupport.waitForWorkers("the checks again", 8000, () -> StandInServer.getRequestCount("accountDevice/listDevice") > checks);
    }

    @Test
    public void aSetupWithoutADeviceTimesOutToPageThreeAndBackFollowsTheStack() {
        // the speaker never reaches the server
        StandInServer.failPath("accountDevice/bind");
        SmartConfigActivity activity = openOnPageOne();
        connect(activity, "new-pass");
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_TWO));
        // Two goes back to One, and connecting again starts Two afresh
        activity.findViewById(R.id.title_back).performClick();
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ONE));
        connect(activity, "new-pass");
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_TWO));
        // Checks are counted from the second page Two on, so those from the first visit are left
        // out.
        int checksBefore = StandInServer.getRequestCount("accountDevice/listDevice");

        // 60 s of real time (NetConfigTwoFragment times the sending with System.currentTimeMillis)
        TestSupport.waitForWorkers("page Three", 75000, () -> showing(activity, SmartConfigActivity.FRAGMENT_THREE));
        // The timeout leads to page Three, and no other screen is started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        int checks = StandInServer.getRequestCount("accountDevice/listDevice") - checksBefore;
        // 60 s at one check every 5 s gives about 12; the range 10 to 14 allows for timing at both
        // ends.
        assertTrue("a check every 5 s: " + checks, checks >= 10 && checks <= 14);

        // Three goes back to One (past Two), One to Zero
        activity.onBackPressed();
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ONE));
        activity.onBackPressed();
        TestSupport.settle(100);
        assertTrue(showing(activity, SmartConfigActivity.FRAGMENT_ZERO));

        // leaving without a device: log in again
        activity.onBackPressed();
        TestSupport.settle(100);
        // tv_connection is the dialog's log-in-again choice, which starts LoginActivity and
        // finishes the wizard.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_connection).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
