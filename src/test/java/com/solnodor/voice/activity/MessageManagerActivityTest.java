package com.solnodor.voice.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerActivityTest {

    private String mAccount;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        mAccount = StandInServer.seedAccountWithDevice("13800000001", "abc123")[0];
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(ctx, null, "account_uuid", mAccount);
    }

    /**
     * getChildAt returns only laid-out rows, so the row index is valid only after the waits below
     * confirm the child count.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void questionsShowTheirAnswersOrTheWaitingText() {
        // Problem kinds joined by & are shown one per line, followed by the question text.
        StandInServer.addFeedback(mAccount, "语音识别不准确&其他问题", "唤醒不灵", "");
        StandInServer.answerFeedback(mAccount, "已优化唤醒词");
        // With no kinds only the question text is shown.
        StandInServer.addFeedback(mAccount, "", "音乐断断续续", "");
        MessageManagerActivity activity = Robolectric.buildActivity(MessageManagerActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the answers", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals("语音识别不准确\n其他问题\n唤醒不灵", text(list, 0, R.id.tv_question));
        assertEquals("已优化唤醒词", text(list, 0, R.id.tv_answer));
        assertEquals("音乐断断续续", text(list, 1, R.id.tv_question));
        // A question without an answer gets the fixed waiting text.
        assertEquals("系统已经收到您反馈的问题,不过还没有回答,请耐心等待", text(list, 1, R.id.tv_answer));
    }

    @Test
    public void failedLoadShowsItsViewAndTapRetries() {
        StandInServer.addFeedback(mAccount, "其他问题", "唤醒不灵", "");
        StandInServer.failPath("/feedback/getAnswer");
        MessageManagerActivity activity = Robolectric.buildActivity(MessageManagerActivity.class).setup().get();
        final View failed = activity.findViewById(R.id.layout_load_fail);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the failed view", 5000, () -> failed.getVisibility() == View.VISIBLE);
        // While the failure view shows, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        StandInServer.clearFailures();
        failed.performClick();
        TestSupport.waitFor("the list", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals(View.GONE, failed.getVisibility());
        // One failed request plus one retry from the tap.
        assertEquals(2, StandInServer.getRequestCount("/feedback/getAnswer"));
    }
}
