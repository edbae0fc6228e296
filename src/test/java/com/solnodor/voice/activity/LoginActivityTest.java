package com.solnodor.voice.activity;

import android.content.Context;
import android.widget.EditText;

import com.solnodor.voice.R;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: input rules, a refused login, and a login that leads on by the account's devices. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800138000";
    private static final String PWD = "abc123";

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.log_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.log_user_pwd)).setText(pwd);
        login.findViewById(R.id.log_btn).performClick();
    }

    /**
     * Resets the recorded toasts first so the returned text comes from this click alone, or is
     * null if no toast was shown.
     */
    private static String toastAfterLogIn(LoginActivity login, String phone, String pwd) {
        ShadowToast.reset();
        logIn(login, phone, pwd);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneAndPasswordRulesGiveTheirToasts() {
        LoginActivity login = openLogin();
        // The order follows the checks: empty phone, short phone, empty password, short password;
        // each case fails on exactly one rule.
        assertEquals(login.getString(R.string.input_phone_number_tip), toastAfterLogIn(login, "", PWD));
        assertEquals(login.getString(R.string.input_correct_phone_number_tip), toastAfterLogIn(login, "12345", PWD));
        assertEquals(login.getString(R.string.input_password), toastAfterLogIn(login, PHONE, ""));
        assertEquals(login.getString(R.string.input_correct_password), toastAfterLogIn(login, PHONE, "ab"));
        // None of the four bad inputs reached the server.
        assertEquals(0, StandInServer.getRequestCount("account/login"));
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        StandInServer.seedAccount(PHONE, PWD);
        LoginActivity login = openLogin();
        ShadowToast.reset();
        logIn(login, PHONE, "wrong99");
        // The refusal comes back on a worker, so the test waits until a toast appears.
        TestSupport.waitForWorkers("the refusal", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        // The server's refusal text is shown as it came.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the user on the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginStoresTheAccountAndGoesToMainWithABoundDevice() {
        String[] ids = StandInServer.seedAccountWithDevice(PHONE, PWD);
        LoginActivity login = openLogin();
        // Auto-login starts ticked (the last test shows it saved as true), so one click turns it
        // off.
        login.findViewById(R.id.auto_login_cek).performClick(); // unticks auto-login
        logIn(login, PHONE, PWD);
        TestSupport.waitForWorkers("MainActivity", 10000, () -> login.isFinishing());

        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ids[0], SharedPreferenceUtils.getString(ctx, null, "account_uuid"));
        assertEquals(ids[1], SharedPreferenceUtils.getString(ctx, null, "bind_device_uuid"));
        assertEquals(ids[1], VoiceApplication.getBindDevices().get(0).getDeviceUuid());
        // The login files are written after the next screen starts, so the test waits for the
        // password file before reading it.
        TestSupport.waitForWorkers("the login written", 10000,
                () -> FileUtils.isExistCache(ctx, ids[0] + "/login_pwd"));
        assertEquals(PHONE, FileUtils.readFileCache(ctx, ids[0] + "/login_name"));
        // The phone is kept both in the per-account cache and in preferences.
        assertEquals(PHONE, SharedPreferenceUtils.getString(ctx, null, "login_name"));
        // without auto-login the password is kept nowhere
        assertEquals("", FileUtils.readFileCache(ctx, ids[0] + "/login_pwd"));
        assertEquals("", SharedPreferenceUtils.getString(ctx, null, "login_pwd"));
        assertFalse(SharedPreferenceUtils.getBoolean(ctx, null, "auto_login"));
    }

    @Test
    public void loginWithoutADeviceGoesToWifiSetup() {
        StandInServer.seedAccount(PHONE, PWD);
        LoginActivity login = openLogin();
        logIn(login, PHONE, PWD);
        TestSupport.waitForWorkers("SmartConfigActivity", 10000, () -> login.isFinishing());
        assertEquals(SmartConfigActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // With no device the bound-device preference stays an empty string.
        assertEquals("", SharedPreferenceUtils.getString(RuntimeEnvironment.getApplication(), null, "bind_device_uuid"));
        // auto_login is stored by a worker that can finish after the screen change, hence the wait
        // before asserting.
        TestSupport.waitForWorkers("auto-login saved", 10000,
                () -> SharedPreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), null, "auto_login"));
        assertTrue(SharedPreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), null, "auto_login"));
    }
}
