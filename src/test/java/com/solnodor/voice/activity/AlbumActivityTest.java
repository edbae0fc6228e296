/*
 * Covers the album screen reached from a category's album list. The tests check its header fields,
 * a track list that grows by 20 as the user scrolls to its end, the introduction tab, and sending
 * a tapped track to the signed-in device. Every test must call openAlbum first, because it sets
 * mAlbum and mTracks, which all the helpers read. The track adapter always ends with one footer
 * row, whose text shows whether more tracks are loading or the end has been reached.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    private String mDevice;
    private AlbumActivity mAlbum;
    private RecyclerView mTracks;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
    }

    /**
     * Clears the failing paths a test set up.
     */
    @After
    public void tearDown() {
        StandInServer.clearFailures();
    }

    /** Opens 北漂十年 (album 1009, 45 tracks), the second album of category 1, from its category's screen. */
    private void openAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandActivity.class);
        intent.putExtra("category_id", 1L);
        intent.putExtra("category_name", "有声书");
        DemandActivity demand = Robolectric.buildActivity(DemandActivity.class, intent).setup().get();
        RecyclerView albums = demand.findViewById(R.id.demand_data_show);
        // At least two album rows are needed because the second one is tapped.
        TestSupport.waitFor("the albums", 3000, () -> albums.getChildCount() > 1);
        albums.getChildAt(1).performClick();
        mAlbum = TestSupport.followTo(demand, AlbumActivity.class);
        mTracks = mAlbum.findViewById(R.id.recyclerview_public);
    }

    /** Tracks in the list (the footer is the last row). */
    private int tracks() {
        // Every item but the last is a track.
        return mTracks.getAdapter().getItemCount() - 1;
    }

    private String footerText() {
        // The footer must be bound to be read, which holds right after scrollToEnd.
        RecyclerView.ViewHolder footer = mTracks.findViewHolderForAdapterPosition(mTracks.getAdapter().getItemCount() - 1);
        return ((TextView) footer.itemView.findViewById(R.id.load_text)).getText().toString();
    }

    /** A user's scroll of the track list to its end, a screenful at a time. */
    private void scrollToEnd() {
        // Scrolls down in 200 px steps until the list cannot scroll further, capped at 50 steps or
        // 10000 px.
        for (int i = 0; i < 50 && mTracks.canScrollVertically(1); i++) {
            mTracks.scrollBy(0, 200);
        }
    }

    private String text(int id) {
        return ((TextView) mAlbum.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndTracks20AtATimeUntilAllLoaded() {
        openAlbum();
        assertEquals("专辑详情", text(R.id.title_name));
        assertEquals("北漂十年", text(R.id.tv_text_title));
        assertEquals("主播：晓雨", text(R.id.tv_editor));
        assertEquals("播放：1995271", text(R.id.tv_play_count));
        assertEquals("订阅：11661", text(R.id.tv_subscribe_count));
        assertEquals("内容来自喜马拉雅", text(R.id.tv_content_tag));

        // 45 tracks arrive in pages of 20, 20 and then 5.
        TestSupport.waitFor("20 tracks", 3000, () -> tracks() == 20 && mTracks.getChildCount() > 0);
        View first = mTracks.getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.track_id)).getText().toString());
        assertEquals("北漂十年 第1集", ((TextView) first.findViewById(R.id.track_title)).getText().toString());

        scrollToEnd();
        // Reaching the end requests the next page, and the footer shows loading meanwhile.
        assertEquals("正在加载…", footerText());
        TestSupport.waitFor("40 tracks", 3000, () -> tracks() == 40);
        scrollToEnd();
        assertEquals("正在加载…", footerText());
        TestSupport.waitFor("45 tracks", 3000, () -> tracks() == 45);
        scrollToEnd();
        // The short last page ends the list, and the 500 ms settle proves no further page is
        // added.
        assertEquals("已经到底了", footerText());
        TestSupport.settle(500);
        assertEquals(45, tracks());
    }

    @Test
    public void introductionOnTheSecondTab() {
        openAlbum();
        // The detail button moves the pager to page 1 and moves the underline to that tab.
        mAlbum.findViewById(R.id.rl_btn_detail).performClick();
        TestSupport.settle(500);
        assertEquals(1, ((ViewPager) mAlbum.findViewById(R.id.album_viewpager)).getCurrentItem());
        assertEquals("从地下室到写字楼的十年。", text(R.id.detail_content));
        assertEquals(View.VISIBLE, mAlbum.findViewById(R.id.view_btn_detail).getVisibility());
        assertEquals(View.GONE, mAlbum.findViewById(R.id.view_btn_program).getVisibility());

        mAlbum.findViewById(R.id.rl_btn_program).performClick();
        TestSupport.settle(500);
        assertEquals(0, ((ViewPager) mAlbum.findViewById(R.id.album_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, mAlbum.findViewById(R.id.view_btn_program).getVisibility());
    }

    @Test
    public void tappingATrackSendsItToTheSpeaker() {
        openAlbum();
        TestSupport.waitFor("20 tracks", 3000, () -> tracks() == 20 && mTracks.getChildCount() > 2);
        // The third row is episode 3, track 1009003.
        mTracks.getChildAt(2).performClick();
        TestSupport.waitFor("the success toast", 5000, () -> "已发送到设备播放".equals(ShadowToast.getTextOfLatestToast()));
        // The stored choice reads album id, track id, album title and track title.
        assertEquals("1009 1009003 北漂十年 北漂十年 第3集", StandInServer.getLastChoice(mDevice));

        StandInServer.failPath("userChoose/addChooes");
        mTracks.getChildAt(0).performClick();
        // With the choose path failing, a failure toast shows and the stored choice still names
        // episode 3.
        TestSupport.waitFor("the failure toast", 5000, () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1009 1009003 北漂十年 北漂十年 第3集", StandInServer.getLastChoice(mDevice));
    }
}
