/*
 * Tests the album list that DemandActivity shows for one category, driving it with synthesized
 * touch gestures on the pull-to-refresh frame. open() starts the screen with the category extras,
 * and pull builds a down event, twenty moves and an up event, so that the frame sees a drag rather
 * than a tap. CommonRequest.failRequests switches request failure on and off. tearDown always
 * switches it off, so a test that fails partway leaves the later tests unaffected. Loading is
 * asynchronous, so each check waits on the adapter's item count.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemandActivityTest {

    private DemandActivity mDemand;
    private RecyclerView mList;

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @After
    public void tearDown() {
        CommonRequest.failRequests(false);
    }

    /** The screen as the audio tab opens it for category 1 (有声书, 23 albums: 2 pages of 20). */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandActivity.class);
        // category_id is put as a long (1L), and the search check reads it back with getLongExtra.
        intent.putExtra("category_id", 1L);
        intent.putExtra("category_name", "有声书");
        mDemand = Robolectric.buildActivity(DemandActivity.class, intent).setup().get();
        mList = mDemand.findViewById(R.id.demand_data_show);
    }

    private int albums() {
        // Counts the adapter's items rather than the laid-out child rows, so the result is the
        // number of loaded albums however far the list is scrolled.
        return mList.getAdapter().getItemCount();
    }

    /** A user's pull on the list from (x, fromY) to (x, toY), then letting go. */
    private void pull(float fromY, float toY) {
        View ptr = mDemand.findViewById(R.id.ptr_classic_frame_layout);
        // All events share the down time t, moves follow 10 ms apart and the up comes at t + 300,
        // so together they form one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            // Step i covers i/20 of the distance; for pullDown (10 to 410) each step adds 20 px
            // and step 20 ends at 410.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / steps, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private void pullDown() {
        pull(10, 410);
    }

    /** Scrolls the list to its end, then pulls up. */
    private void pullUp() {
        mList.scrollToPosition(albums() - 1);
        TestSupport.settle(300);
        View ptr = mDemand.findViewById(R.id.ptr_classic_frame_layout);
        // Mirrors pullDown from the bottom edge: the drag runs from 10 px above the bottom to 410
        // px above it.
        pull(ptr.getHeight() - 10, ptr.getHeight() - 410);
    }

    @Test
    public void albumsLoadOnOpenWithTheirDetails() {
        open();
        assertEquals("有声书", ((TextView) mDemand.findViewById(R.id.back_text)).getText().toString());
        TestSupport.waitFor("page 1", 3000, () -> albums() == 20 && mList.getChildCount() > 0);
        // most played first (calc_dimension 3)
        assertEquals(Arrays.asList("午夜电台", "主播：大川", "播放：2003190", "订阅：26390", "内容来自喜马拉雅"),
                TestSupport.visibleTexts(mList.getChildAt(0)));
        ImageView cover = mList.getChildAt(0).findViewById(R.id.ig_background);
        TestSupport.waitFor("the cover", 5000, () -> cover.getDrawable() instanceof BitmapDrawable
                && StandInServer.getRequestCount("/album/1010_l.jpg") > 0);
        assertEquals(View.GONE, mDemand.findViewById(R.id.demand_data_fail).getVisibility());
    }

    @Test
    public void pullUpLoadsMorePagesUntilTheLastAndPullDownRefreshes() {
        open();
        TestSupport.waitFor("page 1", 3000, () -> albums() == 20);
        pullUp();
        // The second page brings the 3 remaining albums, 20 + 3 = 23.
        TestSupport.waitFor("page 2", 3000, () -> albums() == 23);
        TestSupport.settle(1000);
        pullUp();
        // A pull after the last page gets a full second to act, and the count must still be 23, so
        // no further page is appended.
        TestSupport.settle(1000);
        assertEquals(23, albums());

        mList.scrollToPosition(0);
        TestSupport.settle(300);
        pullDown();
        // A pull-down reloads from page 1 and replaces the 23 albums with the first 20, rather
        // than adding to them.
        TestSupport.waitFor("page 1 again", 3000, () -> albums() == 20);
    }

    @Test
    public void failedFirstPageShowsFailViewAndFailedLaterPageToasts() {
        CommonRequest.failRequests(true);
        open();
        TestSupport.waitFor("the fail view", 3000,
                () -> mDemand.findViewById(R.id.demand_data_fail).getVisibility() == View.VISIBLE);
        assertEquals(0, albums());

        CommonRequest.failRequests(false);
        pullDown();
        TestSupport.waitFor("page 1", 3000, () -> albums() == 20);
        assertEquals(View.GONE, mDemand.findViewById(R.id.demand_data_fail).getVisibility());

        CommonRequest.failRequests(true);
        // Failure is switched back on only once page 1 is in, and the settle lets that refresh
        // finish before the next pull.
        TestSupport.settle(1000);
        pullUp();
        TestSupport.waitFor("the toast", 3000,
                () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed later page only shows a toast: the 20 albums stay and the fail view remains
        // hidden.
        assertEquals(20, albums());
        assertEquals(View.GONE, mDemand.findViewById(R.id.demand_data_fail).getVisibility());
    }

    @Test
    public void albumOpensAlbumAndSearchOpensSearchForTheCategory() {
        open();
        TestSupport.waitFor("page 1", 3000, () -> albums() == 20 && mList.getChildCount() > 1);
        mList.getChildAt(1).performClick();
        Intent next = shadowOf(mDemand).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        Album album = next.getParcelableExtra("album");
        assertEquals(1009L, album.getId());
        assertEquals("北漂十年", album.getAlbumTitle());

        mDemand.findViewById(R.id.search_btn).performClick();
        next = shadowOf(mDemand).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("category_id", 0));
        // Each click starts exactly one activity, and nothing else is left queued.
        assertNull(shadowOf(mDemand).getNextStartedActivity());
    }
}
