/*
 * page() builds the screen from an intent whose only extra is position. The picture checks reuse
 * UsedHelpActivityTest.assertZoomablePicture, and the hotline test denies CALL_PHONE through
 * TestSupport.answerPermissions and then follows the dialog to the settings intent.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help pages opened by "know the speaker" (-1) and the AI command help (-2), and a refused hotline call. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private static DeviceHelpActivity page(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceHelpActivity.class);
        intent.putExtra("position", position);
        return Robolectric.buildActivity(DeviceHelpActivity.class, intent).setup().get();
    }

    /**
     * Fixes the screen at 360x640 dp and xxhdpi, so the picture checks run at one known size.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void knowTheSpeakerAndAICommandHelpShowTheirZoomablePictures() {
        DeviceHelpActivity speaker = page(-1);
        assertEquals("认识小英", TestSupport.text(speaker, R.id.title_name));
        UsedHelpActivityTest.assertZoomablePicture(speaker, R.mipmap.device_introduce);

        DeviceHelpActivity commands = page(-2);
        assertEquals("AI控制指令使用说明", TestSupport.text(commands, R.id.title_name));
        UsedHelpActivityTest.assertZoomablePicture(commands, R.mipmap.ai_cmd_introduce);
    }

    @Test
    public void refusedPhonePermissionOffersTheAppSettings() {
        // Position 0 opens a page that has the tv_phone hotline view.
        DeviceHelpActivity help = page(0);
        help.findViewById(R.id.tv_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        TestSupport.answerPermissions(help, false);
        // Denying the permission must start no activity, so no call is placed; only the dialog
        // appears.
        assertNull(shadowOf(help).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("电话权限", shadowOf(dialog).getTitle().toString());
        assertEquals("为了电话功能能正常使用，请您获取电话权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent is not started at the moment of the click, so the test peeks until
        // one is queued and then takes it.
        TestSupport.waitFor("the settings page", 1000, () -> shadowOf(help).peekNextStartedActivity() != null);
        Intent settings = shadowOf(help).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: data URI makes the settings screen open on this app's own details page.
        assertEquals("package:" + help.getPackageName(), settings.getDataString());
    }
}
