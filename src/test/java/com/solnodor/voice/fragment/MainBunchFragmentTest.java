/*
 * Robolectric tests of the audio-content tab of MainActivity. Each test signs in against a fresh
 * server and opens the tab by clicking its radio button. It then watches which of the load,
 * success and fail views is visible. Two static CommonRequest switches, set before the tab opens,
 * decide whether category requests are held unanswered or fail.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.DemandActivity;
import com.solnodor.voice.activity.MainActivity;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainBunchFragmentTest {

    private MainActivity mMain;
    private View mBunch;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        Context context = RuntimeEnvironment.getApplication();
        // ids[1] is recorded as the bound device and ids[0] names the account folder of the cached
        // login name. Both must be written before openAudioTab builds MainActivity.
        SharedPreferenceUtils.setString(context, null, "old_bind_device", ids[1]);
        FileUtils.writeFileCache(context, ids[0] + "/login_name", "13800000001");
    }

    @After
    public void tearDown() {
        // Both switches are static state shared by every test, so tearDown clears them even when a
        // test fails midway.
        CommonRequest.failRequests(false);
        CommonRequest.holdAnswers(false);
    }

    /**
     * Builds MainActivity through its whole lifecycle, switches to the tab and keeps the root view
     * of the MainBunchFragment. If no such fragment is attached, mBunch stays null and every later
     * lookup throws.
     */
    private void openAudioTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.rb_content_demand).performClick();
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainBunchFragment) {
                mBunch = f.getView();
            }
        }
    }

    private boolean shown(int id) {
        return mBunch.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private RecyclerView grid() {
        return (RecyclerView) mBunch.findViewById(R.id.show_data_view);
    }

    @Test
    public void gridLoadsWhenTabShownAndCategoryOpensDemand() {
        CommonRequest.holdAnswers(true);
        openAudioTab();
        // Answers are held, so after 200 ms the request is still pending and only the load view
        // may be visible.
        TestSupport.settle(200);
        assertTrue(shown(R.id.load_view));
        assertEquals(View.GONE, mBunch.findViewById(R.id.load_success_view).getVisibility());

        // Releasing the hold lets the pending answer arrive, and the grid must then show six
        // category tiles.
        CommonRequest.holdAnswers(false);
        TestSupport.waitFor("the category grid", 3000, () -> shown(R.id.load_success_view) && grid().getChildCount() == 6);
        assertEquals(View.GONE, mBunch.findViewById(R.id.load_view).getVisibility());
        assertEquals(Arrays.asList("有声书", "音乐", "儿童", "相声评书", "历史", "外语"),
                TestSupport.visibleTexts(grid()));

        // Child 1 is the second tile, 音乐, which is expected to carry category_id 2 in the started
        // intent.
        grid().getChildAt(1).performClick();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(DemandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("category_id", 0));
        assertEquals("音乐", next.getStringExtra("category_name"));
    }

    @Test
    public void errorShowsFailViewAndTapRetries() {
        // With every request failing, the fragment must end on its fail button, with both the load
        // and success views gone.
        CommonRequest.failRequests(true);
        openAudioTab();
        TestSupport.waitFor("the fail view", 2000, () -> shown(R.id.btn_load_fail));
        assertEquals(View.GONE, mBunch.findViewById(R.id.load_view).getVisibility());
        assertEquals(View.GONE, mBunch.findViewById(R.id.load_success_view).getVisibility());

        // Requests succeed again before the tap, so the retry from the fail button must bring up
        // the full grid and hide the button.
        CommonRequest.failRequests(false);
        mBunch.findViewById(R.id.btn_load_fail).performClick();
        TestSupport.waitFor("the category grid", 3000, () -> shown(R.id.load_success_view) && grid().getChildCount() == 6);
        assertEquals(View.GONE, mBunch.findViewById(R.id.btn_load_fail).getVisibility());
    }

    @Test
    public void noAnswerIn10SecondsShowsFailView() {
        // No answer ever arrives. The fail view must appear no sooner than 10000 ms after the tab
        // opens, and within the 15000 ms wait.
        CommonRequest.holdAnswers(true);
        openAudioTab();
        long start = SystemClock.uptimeMillis();
        TestSupport.waitFor("the fail view", 15000, () -> shown(R.id.btn_load_fail));
        assertTrue(SystemClock.uptimeMillis() - start >= 10000);
        assertEquals(View.GONE, mBunch.findViewById(R.id.load_view).getVisibility());
    }
}
