/*
 * Robolectric tests of the message list, which is found in MainActivity without switching tabs and
 * runs against StandInServer. Each test seeds conversations, a cached list, held paths or
 * failures, builds the activity, and finds rows in message_recycler_view by their question text.
 * Waits poll the views until a row, toast or dialog appears. The screen keeps polling the server
 * for the newest page, so tearDown releases held paths and pauses and stops the activity. Several
 * tests use a 4000dp-tall screen so a whole page is laid out at once.
 */
package com.solnodor.voice.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.MainActivity;
import com.solnodor.voice.bean.MessageBean;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMessageFragmentTest {

    private String mDevice;
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private RecyclerView mList;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(ctx, null, "old_bind_device", ids[1]);
    }

    @After
    public void tearDown() {
        StandInServer.releasePaths();
        if (mController != null) {
            // the conversation poll must not outlive the test
            mController.pause().stop();
        }
    }

    private void openMessages() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        mList = mMain.findViewById(R.id.message_recycler_view);
    }

    /** The shown row whose question is the given text. */
    private View row(String question) {
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            TextView text = child.findViewById(R.id.tv_message_text);
            // Rows whose message_detail is hidden are skipped even when their text matches. The
            // method returns null when no laid-out row shows the question.
            if (child.findViewById(R.id.message_detail).getVisibility() == View.VISIBLE
                    && question.equals(text.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private void waitForRow(final String question) {
        TestSupport.waitFor(question, 5000, () -> row(question) != null);
    }

    /**
     * Adds conversation n with its time on day n and a file name built from n. For example, n = 7
     * gives conversation/1007.json and the answer 回答7.
     */
    private static void addConversation(int n, String question, String queVoice) {
        StandInServer.addConversation(String.format("2019-06-%02d 10:00:00", n), String.format("conversation/1%03d.json", n),
                "{question:'" + question + "',que_voice:'" + queVoice + "',cover:'',type:'chat',answer:'回答" + n + "'}");
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void cachedListFirstThenNewestPageWithRowsByKindAndUpdateTip() {
        // A cached chat message is written as a one-element JSON list to the device's
        // message_cache.json. The list request is held, so the cached row is the only one that can
        // appear first.
        MessageBean cached = new MessageBean();
        cached.setMessageType("chat");
        cached.setMessageTime("2019-05-01 10:00:00");
        cached.setMessageText("缓存的问题");
        cached.setMessageVoice("");
        cached.setMessageAnswer("缓存的回答");
        cached.setMessageImagePath("");
        FileUtils.writeFileCache(RuntimeEnvironment.getApplication(), mDevice + "/message_cache.json",
                new Gson().toJson(Collections.singletonList(cached)));
        StandInServer.holdPath("/conversation/getList");
        openMessages();
        waitForRow("缓存的问题");
        assertEquals("缓存的回答", text(row("缓存的问题"), R.id.tv_message_answer));

        // Releasing the held path lets the newest page arrive, and it must replace the cached list
        // entirely.
        StandInServer.releasePaths();
        waitForRow("床前明月光的下一句是什么");
        assertTrue(row("缓存的问题") == null);

        // The server's default page holds weather, song, timer and plain chat rows. Weather rows
        // reuse the song name and singer fields for the place and the temperature range.
        View weather = row("今天深圳天气怎么样");
        assertEquals("深圳今天多云，气温24到30度", text(weather, R.id.tv_message_answer));
        assertEquals("深圳 多云 27℃", text(weather, R.id.tv_song_name));
        assertEquals("24~30℃", text(weather, R.id.tv_song_singer));
        final ImageView picture = weather.findViewById(R.id.song_img_icon);
        // The expected picture is checked through one centre pixel against the decoded duoyun
        // mipmap. The wait allows for the picture being set after the row is bound.
        Bitmap duoyun = BitmapFactory.decodeResource(mMain.getResources(), R.mipmap.duoyun);
        final int cloudy = duoyun.getPixel(duoyun.getWidth() / 2, duoyun.getHeight() / 2);
        TestSupport.waitFor("the weather picture", 5000, () -> {
            Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == cloudy;
        });

        View song = row("播放一首周杰伦的晴天");
        assertEquals(View.VISIBLE, song.findViewById(R.id.song_content).getVisibility());
        assertEquals("好的，为你播放周杰伦的晴天", text(song, R.id.tv_message_answer));
        assertEquals("晴天", text(song, R.id.tv_song_name));
        assertEquals("周杰伦", text(song, R.id.tv_song_singer));

        View timer = row("明天早上七点叫我起床");
        // Timer answers show the set time as a prefix and hide the song area.
        assertEquals("时间:2019-05-22 07:00:00,好的，明天早上七点叫你起床", text(timer, R.id.tv_message_answer));
        assertEquals(View.GONE, timer.findViewById(R.id.song_content).getVisibility());
        View plain = row("现在几点了");
        assertEquals("现在是早上八点零三分", text(plain, R.id.tv_message_answer));
        assertEquals(View.GONE, plain.findViewById(R.id.song_content).getVisibility());
        // Plain chat rows offer both report buttons in their unreported state.
        assertEquals("听错了", text(plain, R.id.question_error_tv));
        assertEquals("答错了", text(plain, R.id.answer_error_tv));

        // The last laid-out child must be the update tip, and this holds only because the tall
        // screen lays out the whole page.
        View tip = mList.getChildAt(mList.getChildCount() - 1);
        assertEquals(View.VISIBLE, tip.findViewById(R.id.function_tip).getVisibility());
        assertTrue(TestSupport.visibleTexts(tip).toString(),
                TestSupport.visibleTexts(tip).contains("1.新增自定义指令\n2.优化空调控制\n3.修复已知问题"));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void newConversationAppearsWhilePolling() {
        openMessages();
        waitForRow("床前明月光的下一句是什么");
        addConversation(1, "你好小英", "");
        waitForRow("你好小英");
        assertEquals("回答1", text(row("你好小英"), R.id.tv_message_answer));
    }

    @Test
    public void aChangedDeviceRefreshesTheListOnceAndThenLeavesTheHistoryBeingRead() {
        // Twenty conversations make the list scroll before 问题1 is shown.
        for (int i = 1; i <= 20; i++) {
            addConversation(i, "问题" + i, "");
        }
        // the bound speaker is not the one of the last visit
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "old_bind_device", "A1B2C3D4");
        openMessages();
        waitForRow("问题20");
        mList.smoothScrollToPosition(0);
        waitForRow("问题1");
        // A new conversation arrives while the oldest rows are being read. After three seconds of
        // polls, 问题1 must still be shown, so the refresh for the changed device ran only once and
        // did not move the list.
        addConversation(21, "新的问题", "");
        // the poll asks every second of real time
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            TestSupport.settle(100);
        }
        assertTrue(row("问题1") != null);
    }

    @Test
    public void pullDownLoadsOlderPagesUntilTheLast() {
        for (int i = 1; i <= 20; i++) {
            addConversation(i, "问题" + i, "");
        }
        openMessages();
        waitForRow("问题20");
        // the user scrolls up to the oldest shown message and pulls down
        mList.smoothScrollToPosition(0);
        waitForRow("问题1");
        // The 300 ms settle lets the scroll end before the pull gesture starts.
        TestSupport.settle(300);
        TestSupport.pullDown(mMain.findViewById(R.id.ptr_classic_frame_layout));
        // The first pull must raise the adapter count to at least 27. After scrolling to the
        // oldest row of that page, a second pull finds nothing older.
        TestSupport.waitFor("the older page", 5000, () -> mList.getAdapter().getItemCount() >= 27);
        mList.smoothScrollToPosition(0);
        waitForRow("今天深圳天气怎么样");
        TestSupport.settle(300);
        // Clears earlier toasts, so the wait can only match a toast raised by this second pull.
        ShadowToast.reset();
        TestSupport.pullDown(mMain.findViewById(R.id.ptr_classic_frame_layout));
        TestSupport.waitFor("the toast", 2000, () -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineDeviceShowsDialog() {
        // Both the bound device and the last-visited device are set to A1B2C3D4, which the test
        // expects the screen to report as offline. Clicking tv_connection must then close the
        // dialog.
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "bind_device_uuid", "A1B2C3D4");
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "old_bind_device", "A1B2C3D4");
        openMessages();
        TestSupport.waitFor("the offline dialog", 5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && TestSupport.visibleTexts(d.getWindow().getDecorView()).contains("主人，您当前使用的设备已经离线了");
        });
        Dialog offline = ShadowDialog.getLatestDialog();
        offline.findViewById(R.id.tv_connection).performClick();
        assertFalse(offline.isShowing());
    }

    @Test
    public void failedListGivesToast() {
        // A failure of the list path must surface as the network toast.
        StandInServer.failPath("/conversation/getList");
        openMessages();
        TestSupport.waitFor("the toast", 5000, () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void voicePlaysFromOssThenFromCacheWithAnimatedIcon() {
        // At first the voice file exists only in StandInServer's OSS store. ShadowMediaPlayer is
        // given a 3000 ms duration and a 100 ms preparation delay for the cache path, so playback
        // of the saved file can run and end in the test.
        StandInServer.putOssObject("voice/1001.amr", new byte[]{1, 2, 3, 4});
        addConversation(1, "你好小英", "voice/1001.amr");
        String path = FileUtils.getCacheFileAbsolutePath(RuntimeEnvironment.getApplication(), "voice/1001.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
        openMessages();
        waitForRow("你好小英");
        row("你好小英").findViewById(R.id.image_message_voice).performClick();
        // On the first tap the permission is refused. A settings dialog is expected, and it is
        // dismissed without granting anything.
        assertTrue(TestSupport.answerPermissions(mMain, false));
        Dialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.dismiss();

        // no poll answer redraws the rows (and moves the icons to other rows) while the voice plays
        StandInServer.holdPath("/conversation/getList");
        // Holding the list path and settling for 1500 ms stops poll answers from rebinding rows.
        // That way the drawable fetched next belongs to the row that plays.
        TestSupport.settle(1500);
        ImageView icon = row("你好小英").findViewById(R.id.image_message_voice);
        final AnimationDrawable animation = (AnimationDrawable) icon.getDrawable();
        icon.performClick();
        assertTrue(TestSupport.answerPermissions(mMain, true));
        TestSupport.waitFor("the voice playing", 5000, animation::isRunning);
        // The first play downloads the file once and leaves it in the cache. The replay below must
        // keep the request count at 1.
        assertEquals(1, StandInServer.getRequestCount("/voice/1001.amr"));
        assertTrue(FileUtils.isExistCache(mMain, "voice/1001.amr"));
        TestSupport.waitFor("the end of the voice", 5000, () -> !animation.isRunning());

        icon.performClick();
        TestSupport.waitFor("the voice playing from the cache", 5000, animation::isRunning);
        assertEquals(1, StandInServer.getRequestCount("/voice/1001.amr"));
    }

    @Test
    @Config(qualifiers = "h4000dp")
    public void misheardAndWrongAnswerAreReported() {
        openMessages();
        waitForRow("现在几点了");
        row("现在几点了").findViewById(R.id.question_error_tv).performClick();
        // The text typed into the report dialog is sent to the server as the explanation, and
        // tv_confim submits it.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("我问的是日期");
        input.findViewById(R.id.tv_confim).performClick();
        TestSupport.waitFor("the question reported", 5000, () -> "已反馈".equals(text(row("现在几点了"), R.id.question_error_tv)));

        row("打开空调").findViewById(R.id.answer_error_tv).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("空调没开");
        input.findViewById(R.id.tv_confim).performClick();
        TestSupport.waitFor("the answer reported", 5000, () -> "已反馈".equals(text(row("打开空调"), R.id.answer_error_tv)));
        assertEquals(2, StandInServer.getRequestCount("/conversation/error"));
        // The two reports arrive as separate /conversation/error requests and may be stored in any
        // order, so the explanations are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("我问的是日期", "空调没开")), new HashSet<>(StandInServer.getConversationExplains(mDevice)));

        // the polled page carries the server's marks (the stand-in counts other screens' polls too: wait on this one's page)
        TestSupport.waitFor("the polled page", 30000, () -> !row("打开空调").findViewById(R.id.answer_error_tv).isEnabled());
        // After the poll, the marks come from the server. Each row keeps its other button
        // unreported, and the reported answer button stays disabled.
        assertEquals("已反馈", text(row("现在几点了"), R.id.question_error_tv));
        assertEquals("答错了", text(row("现在几点了"), R.id.answer_error_tv));
        assertEquals("听错了", text(row("打开空调"), R.id.question_error_tv));
        assertEquals("已反馈", text(row("打开空调"), R.id.answer_error_tv));
        assertFalse(row("打开空调").findViewById(R.id.answer_error_tv).isEnabled());
    }
}
