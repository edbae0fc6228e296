/*
 * Follows a first launch from LoadActivity, with its permissions granted, to SplashActivity, and
 * checks its intro pager. The pager has three pages and a row of dots in which the current page's
 * dot is disabled. An enter button shows only on the last page and leads to LoginActivity.
 */
package com.solnodor.voice.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void firstLaunchShowsThreeIntroPagesAndTheLastLeadsToLogin() {
        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Permissions are granted first, and only then is LoadActivity's next started screen
        // awaited.
        TestSupport.answerPermissions(load, true);
        TestSupport.waitFor("the intro pages", 5000, () -> shadowOf(load).peekNextStartedActivity() != null);
        SplashActivity splash = TestSupport.followTo(load, SplashActivity.class);

        ViewPager pager = splash.findViewById(R.id.splash_viewpager);
        ViewGroup dots = splash.findViewById(R.id.point_ll);
        View enter = splash.findViewById(R.id.to_main_iv);
        assertEquals(3, pager.getAdapter().getCount());
        // The current page's dot is the disabled one, so a marked dot reads as isEnabled being
        // false.
        assertFalse("the current page's dot is marked", dots.getChildAt(0).isEnabled());
        assertEquals(View.INVISIBLE, enter.getVisibility());

        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(View.INVISIBLE, enter.getVisibility());

        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, enter.getVisibility());

        // Returning to page 0 hides the button again, so the button follows the current page on
        // every change, not just the first visit to the last page.
        dots.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, enter.getVisibility());
        dots.getChildAt(2).performClick();
        enter.performClick();
        assertNotNull(TestSupport.followTo(splash, LoginActivity.class));
    }
}
