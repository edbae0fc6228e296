/*
 * Runs MainActivity for a signed-in account with a bound device and checks its four-tab pager, how
 * HTTP answers reach a tab, and the double back-press exit. setUp signs in, saves the old bound
 * device and login name that MainActivity reads, and keeps the pager for the tests. Tabs are
 * switched both by clicking the bottom radio buttons and by fake swipes, and each switch must keep
 * the checked button in step with the pager's page.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Radio button ids in pager order, so index n is the button for page n.
     */
    private static final int[] TABS = {R.id.rb_content_message, R.id.rb_content_demand, R.id.rb_content_skill,
            R.id.rb_content_avater};

    private MainActivity mMain;
    private ViewPager mPager;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // signIn returns the account uuid as ids[0] and the bound device as ids[1].
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(ctx, null, "old_bind_device", ids[1]);
        FileUtils.writeFileCache(ctx, ids[0] + "/login_name", "13800000001");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mPager = mMain.findViewById(R.id.vp_content_show);
    }

    private boolean checked(int tab) {
        return ((RadioButton) mMain.findViewById(TABS[tab])).isChecked();
    }

    @Test
    public void fourTabsSwitchByTheBottomBarAndBySwiping() {
        assertEquals(4, mPager.getAdapter().getCount());
        assertEquals(0, mPager.getCurrentItem());
        assertTrue(checked(0));
        // Clicking from the last tab down to the first checks every button, including going back
        // to the page already shown at the start.
        for (int tab = 3; tab >= 0; tab--) {
            mMain.findViewById(TABS[tab]).performClick();
            assertEquals(tab, mPager.getCurrentItem());
            assertTrue(checked(tab));
        }
        for (int tab = 1; tab <= 3; tab++) {
            swipeLeft();
            // A final copy is needed because the lambda cannot capture the changing loop variable.
            final int page = tab;
            TestSupport.waitFor("page " + tab, 2000, () -> mPager.getCurrentItem() == page);
            assertTrue(checked(tab));
        }
    }

    /** A finger drags the pager 70 % of its width to the left and lets go. */
    private void swipeLeft() {
        // The drag distance is a fraction of the width, so a zero width would move nothing.
        assertTrue(mPager.getWidth() > 0);
        mPager.beginFakeDrag();
        for (int i = 0; i < 7; i++) {
            // Seven steps of a tenth of the width each make the 70 %; for a width of 1000 px that
            // is 7 × −100 = −700 px.
            mPager.fakeDragBy(-mPager.getWidth() / 10f);
        }
        mPager.endFakeDrag();
    }

    @Test
    public void httpAnswersReachTheShownTab() {
        // The skill button shows the home tab, whose filter-life text is filled in only from an
        // HTTP answer.
        mMain.findViewById(R.id.rb_content_skill).performClick();
        final TextView timeDesc = mMain.findViewById(R.id.time_desc);
        TestSupport.waitFor("the filter life on the home tab", 5000,
                () -> timeDesc.getText().toString().startsWith("滤芯剩余寿命"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws InterruptedException {
        mMain.onBackPressed();
        // The first press only shows the hint toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(mMain.isFinishing());
        // 2.6 s is past the two-second window, so the next press counts as a first press again and
        // shows a second toast.
        Thread.sleep(2600);
        mMain.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(mMain.isFinishing());
        // A third press within the window finishes the activity.
        mMain.onBackPressed();
        assertTrue(mMain.isFinishing());
    }
}
