package com.solnodor.voice.activity;

import android.widget.Button;
import android.widget.EditText;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset password: the form of RegisterActivity, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13912345678";
    private static final String PWD = "newpwd88";

    private LoginActivity mLogin;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Login → the given button → RegisterActivity. */
    private RegisterActivity openForm(int loginButton) {
        mLogin.findViewById(loginButton).performClick();
        // Takes the RegisterActivity the login screen started.
        return TestSupport.followTo(mLogin, RegisterActivity.class);
    }

    private static void fill(RegisterActivity form, String phone, String pwd, String code) {
        ((EditText) form.findViewById(R.id.reg_user_name)).setText(phone);
        ((EditText) form.findViewById(R.id.reg_user_pwd)).setText(pwd);
        ((EditText) form.findViewById(R.id.reg_verification_code)).setText(code);
    }

    /** Asks for a code by SMS and returns the one the stand-in recorded. */
    private static String requestCode(RegisterActivity form, String phone) {
        ((EditText) form.findViewById(R.id.reg_user_name)).setText(phone);
        form.findViewById(R.id.get_verification_code_btn).performClick();
        TestSupport.waitForWorkers("the SMS", 10000, () -> StandInServer.lastSmsCode(phone) != null);
        return StandInServer.lastSmsCode(phone);
    }

    private static String toastAfterSubmit(RegisterActivity form) {
        ShadowToast.reset();
        form.findViewById(R.id.reg_btn).performClick();
        TestSupport.waitForWorkers("a toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean logsIn(String phone, String pwd) {
        // A login counts as accepted when the synchronous response contains "state":true.
        return com.solnodor.voice.VoiceApplication.getHttpTask().syncUserLogin(phone, pwd).contains("\"state\":true");
    }

    @Test
    public void registerSendsACodeCountsDownAndRegistersThePhone() {
        // The login screen's register button opens the form in register mode, with its submit
        // button labelled to match.
        RegisterActivity form = openForm(R.id.reg_btn);
        assertEquals(form.getString(R.string.register), ((Button) form.findViewById(R.id.reg_btn)).getText().toString());

        String code = requestCode(form, PHONE);
        assertTrue(code.matches("\\d{6}"));
        Button codeBtn = form.findViewById(R.id.get_verification_code_btn);
        // While counting down, the code button cannot be clicked and shows the seconds left.
        assertFalse(codeBtn.isClickable());
        assertEquals("60 s", codeBtn.getText().toString());
        TestSupport.settle(1000);
        // After one second the label is somewhere from 59 s down to 50 s.
        assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("5\\d s"));

        fill(form, PHONE, PWD, code);
        form.findViewById(R.id.reg_btn).performClick();
        TestSupport.waitForWorkers("back to login", 10000, form::isFinishing);
        // The existence check is sent exactly once before registering.
        assertEquals(1, StandInServer.getRequestCount("account/check"));
        assertTrue(logsIn(PHONE, PWD));
    }

    @Test
    public void registerFormRulesAndARegisteredPhoneGiveTheirToasts() {
        StandInServer.seedAccount(PHONE, "oldpwd1");
        RegisterActivity form = openForm(R.id.reg_btn);
        // A seven-digit phone fails the phone rule.
        fill(form, "1391234", PWD, "123456");
        assertEquals(form.getString(R.string.input_correct_phone_number_tip), toastAfterSubmit(form));
        // A two-character password fails the password rule.
        fill(form, PHONE, "12", "123456");
        assertEquals(form.getString(R.string.input_correct_password), toastAfterSubmit(form));

        String code = requestCode(form, PHONE);
        // Picks a six-digit code that surely differs from the real one.
        fill(form, PHONE, PWD, code.equals("000000") ? "111111" : "000000");
        assertEquals(form.getString(R.string.input_correct_verification_tip), toastAfterSubmit(form));
        // A correct code for a different phone is still refused.
        fill(form, "13912345670", PWD, code); // the code went to another phone
        assertEquals(form.getString(R.string.input_correct_verification_tip), toastAfterSubmit(form));
        // None of the four refusals reached the existence check, so all are decided on the form.
        assertEquals(0, StandInServer.getRequestCount("account/check"));

        fill(form, PHONE, PWD, code);
        // With valid input the existence check finds the seeded phone and no register request
        // follows.
        assertEquals(form.getString(R.string.registered_tip), toastAfterSubmit(form));
        assertEquals(0, StandInServer.getRequestCount("account/register"));
        // A refusal keeps the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void resetPasswordOfAnUnregisteredPhoneGivesItsToast() {
        // The reset button opens the same form with its submit button relabelled.
        RegisterActivity form = openForm(R.id.rename_pwd_btn);
        assertEquals(form.getString(R.string.rename_pwd), ((Button) form.findViewById(R.id.reg_btn)).getText().toString());
        String code = requestCode(form, PHONE);
        fill(form, PHONE, PWD, code);
        assertEquals(form.getString(R.string.not_register_tip), toastAfterSubmit(form));
        // An unknown phone stops the reset before any update request.
        assertEquals(0, StandInServer.getRequestCount("account/update"));
    }

    @Test
    public void resetPasswordUpdatesItAndTheNewOneLogsIn() {
        StandInServer.seedAccount(PHONE, "oldpwd1");
        RegisterActivity form = openForm(R.id.rename_pwd_btn);
        String code = requestCode(form, PHONE);
        fill(form, PHONE, PWD, code);
        form.findViewById(R.id.reg_btn).performClick();
        TestSupport.waitForWorkers("back to login", 10000, form::isFinishing);

        ((EditText) mLogin.findViewById(R.id.log_user_name)).setText(PHONE);
        ((EditText) mLogin.findViewById(R.id.log_user_pwd)).setText(PWD);
        // The login screen was kept under the form, so the new password is tried there.
        mLogin.findViewById(R.id.log_btn).performClick();
        TestSupport.waitForWorkers("logged in", 10000, mLogin::isFinishing);
        // The seeded account has no device, so a successful login leads to Wi-Fi setup.
        assertEquals(SmartConfigActivity.class.getName(),
                shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
        // The old password no longer logs in.
        assertFalse(logsIn(PHONE, "oldpwd1"));
    }
}
