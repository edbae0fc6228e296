/*
 * Checks the about screen: its title and version, that tapping the address opens the map screen
 * with that address as an extra, and that tapping the hotline first asks for the call permission.
 * The call is only dialed after that permission is granted.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.content.Intent;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void showsTheVersionAndTheAddressOpensTheMap() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", TestSupport.text(about, R.id.title_name));
        assertEquals("1.0.0", TestSupport.text(about, R.id.tv_version));

        about.findViewById(R.id.tv_address).performClick();
        BaiduMapActivity map = TestSupport.followTo(about, BaiduMapActivity.class);
        assertEquals("南山区科技园科发路8号", map.getIntent().getStringExtra("address"));
    }

    @Test
    public void hotlineDialsTheNumberShownOnceAllowed() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_help_phone).performClick();
        // The permission request has to come before any call intent is started.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Once granted, the call intent's number is taken from the hotline text shown on the
        // screen.
        TestSupport.answerPermissions(about, true);

        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + TestSupport.text(about, R.id.tv_help_phone), call.getDataString());
        // A single tap starts exactly one activity.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
