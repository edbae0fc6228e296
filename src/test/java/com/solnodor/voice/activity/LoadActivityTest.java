package com.solnodor.voice.activity;

import android.content.Context;

import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Later launches: LoadActivity logs in with the saved login and leads on by the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private static final String PHONE = "13700001111";
    private static final String PWD = "load123";
    /**
     * Message code on the activity's main handler; launch treats the check as done once no message
     * with this code is pending.
     */
    private static final int DELAY_FINISH = 101;

    private Context mContext;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        mContext = RuntimeEnvironment.getApplication();
        // Cleared so each test runs a later launch rather than the first one.
        SharedPreferenceUtils.setBoolean(mContext, null, "first_run", false);
    }

    /** What LoginActivity leaves behind after a login with auto-login ticked. */
    private void saveLogin(String accountUuid, String pwd) {
        SharedPreferenceUtils.setString(mContext, null, "account_uuid", accountUuid);
        SharedPreferenceUtils.setBoolean(mContext, null, "auto_login", true);
        // Name and password are cached under a folder named by the account uuid, so LoadActivity
        // finds them from the saved account_uuid.
        FileUtils.writeFileCache(mContext, accountUuid + "/login_name", PHONE);
        FileUtils.writeFileCache(mContext, accountUuid + "/login_pwd", pwd);
    }

    /** Launches, allows storage if asked, lets the check finish (the 3 s fallback held back), and returns the next screen. */
    private static String launch() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TestSupport.answerPermissions(load, true); // asked on the first launch only
        // Waits up to 10 s on the workers until the DELAY_FINISH message is gone, so the
        // next-screen wait does not hang on the 3 s fallback.
        TestSupport.waitForWorkers("the launch check", 10000, () -> !load.mMainHandler.hasMessages(DELAY_FINISH));
        TestSupport.waitFor("the next screen", 3000, load::isFinishing);
        // Robolectric records each started intent; this reads the first one not yet taken.
        return shadowOf(load).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void autoLoginWithABoundDeviceGoesToMain() {
        // ids[0] is the account uuid and ids[1] the device bound to it.
        String[] ids = StandInServer.seedAccountWithDevice(PHONE, PWD);
        saveLogin(ids[0], PWD);
        assertEquals(MainActivity.class.getName(), launch());
        // The bound device must be both saved for later requests and held in the application's
        // device list.
        assertEquals(ids[1], SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid"));
        assertEquals(ids[1], VoiceApplication.getBindDevices().get(0).getDeviceUuid());
    }

    @Test
    public void autoLoginSwitchesToASwitchableDeviceAndGoesToMain() {
        String account = StandInServer.seedAccount(PHONE, PWD);
        String kept = StandInServer.bindDevice(account, "home-wifi");
        // Two devices are bound and the office one is then removed, leaving one device that can be
        // switched to.
        StandInServer.removeDevice(StandInServer.bindDevice(account, "office-wifi")); // the bound one is gone
        saveLogin(account, PWD);
        assertEquals(MainActivity.class.getName(), launch());
        // Exactly one switch request is expected, so the launch switches once and does not retry.
        assertEquals(1, StandInServer.getRequestCount("accountDevice/switch"));
        assertEquals(kept, VoiceApplication.getBindDevices().get(0).getDeviceUuid());
        assertEquals(1, VoiceApplication.getBindDevices().get(0).getDeviceIsBinding());
        // later requests carry the switched speaker
        assertEquals(kept, SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid"));
        assertEquals(kept, SharedPreferenceUtils.getString(mContext, null, "old_bind_device"));
    }

    @Test
    public void autoLoginWithoutADeviceGoesToWifiSetup() {
        saveLogin(StandInServer.seedAccount(PHONE, PWD), PWD);
        assertEquals(SmartConfigActivity.class.getName(), launch());
    }

    @Test
    public void nothingSavedOrARefusedLoginGoesToLogin() {
        // With no saved login the launch goes straight to login without asking the server.
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals(0, StandInServer.getRequestCount("account/login"));

        // A saved password that differs from the seeded one makes the server refuse the login.
        saveLogin(StandInServer.seedAccount(PHONE, PWD), "changed1");
        assertEquals(LoginActivity.class.getName(), launch());
        // The count covers the whole test, and the first launch sent none, so 1 means the second
        // launch tried once.
        assertEquals(1, StandInServer.getRequestCount("account/login"));
    }
}
