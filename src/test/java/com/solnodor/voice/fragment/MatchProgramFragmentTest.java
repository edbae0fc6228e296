/*
 * Drives AddHomeDeviceActivity under Robolectric along the set-top-box path up to the channel
 * line-up match, then checks what each answer to the closing question leads to on StandInServer.
 * setUp signs in fresh and keeps the second returned id, which names the uploaded line-up file.
 * matchLineup is the shared prefix: it picks the first device type, grants location, waits for the
 * operator, passes the IR test, clicks a channel and stops once the add-the-TV dialog is showing.
 * Declining saves the set-top box alone. A failed line-up upload saves nothing. Accepting runs a
 * nested wizard whose result also closes the outer one.
 */
package com.solnodor.voice.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The set-top box's line-up match, then saving it alone or with the TV's remote from a nested wizard. */
@RunWith(RobolectricTestRunner.class)
public class MatchProgramFragmentTest {

    /**
     * Second id from signIn; the line-up is stored under 节目表 with this id as its file name, so the
     * path assertions need the same sign-in.
     */
    private String mDeviceUuid;

    @Before
    public void setUp() {
        // The failure test expects zero /control/add requests, which relies on each test starting
        // from a freshly reset server.
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDeviceUuid = ids[1];
    }

    /**
     * Presses the IR test key, waits up to 3 s for the response_select panel to be shown, then
     * answers yes; the wait keeps the tv_ok click from running before the panel is up.
     */
    private static void testAndConfirm(final Activity activity) {
        activity.findViewById(R.id.iv_on).performClick();
        TestSupport.waitFor("the yes/no panel", 3000, () -> activity.findViewById(R.id.response_select).isShown());
        activity.findViewById(R.id.tv_ok).performClick();
    }

    /** 机顶盒 at the located 南山区 → 广东有线 → its first remote works → the line-up match, matched at channel 1. */
    private static AddHomeDeviceActivity matchLineup() {
        // setup() brings the activity to resumed; the settle lets the type grid lay out, since
        // findViewHolderForAdapterPosition(0) gives null for a row that is not laid out yet.
        final AddHomeDeviceActivity activity = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup().get();
        TestSupport.settle(300);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.settle(300);
        // Granting location lets the located area fill tv_stb_operator with its first operator,
        // which the next wait checks for.
        assertTrue(TestSupport.answerPermissions(activity, true));
        TestSupport.waitFor("the operators", 3000, () -> "广东有线".equals(text(activity, R.id.tv_stb_operator)));
        // With this operator the brand selector goes straight to the IR test, marked by the (1/2)
        // key counter.
        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.waitFor("the IR test", 3000, () -> "测试按键(1/2)".equals(text(activity, R.id.tv_count)));
        testAndConfirm(activity);

        // getChildCount counts only laid-out children, so 2 means both channel rows are on screen
        // before one is clicked.
        TestSupport.waitFor("the channels", 3000, () -> activity.findViewById(R.id.lv_program).isShown()
                && ((ListView) activity.findViewById(R.id.lv_program)).getChildCount() == 2);
        ListView channels = (ListView) activity.findViewById(R.id.lv_program);
        assertEquals("匹配节目表", text(activity, R.id.title_name));
        // The list's grandparent also holds the matching status line, so the visible texts begin
        // with the channel counter and then the two channel names.
        assertEquals(Arrays.asList("正在匹配频道：1", "CCTV-1 综合", "广东卫视"),
                TestSupport.visibleTexts((View) channels.getParent().getParent()));
        // Clicks the second row (position 1, id 1); the match ends in a dialog asking whether to
        // add the TV too, which each test answers its own way.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        TestSupport.waitFor("the question", 3000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    @Test
    public void aMatchedLineUpIsSavedWithTheSetTopBox() {
        final AddHomeDeviceActivity activity = matchLineup();
        Dialog question = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.withText(question.getWindow().getDecorView(), "是否需要继续添加电视呢？"));
        // Declining with 不了 should save the set-top box on its own.
        TestSupport.withText(question.getWindow().getDecorView(), "不了").performClick();

        // Runs background workers for up to 15 s until the activity finishes, which marks the end
        // of the save.
        TestSupport.waitForWorkers("the save", 15000, activity::isFinishing);
        assertEquals(activity.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        // The remote code is filed under the operator, and the line-up file name comes from the
        // device uuid; that file must contain the picked channel's name.
        assertNotNull(StandInServer.getOssObject("infraredCode/电视/广东有线/遥控码/1101.json"));
        byte[] lineup = StandInServer.getOssObject("infraredCode/电视/广东有线/节目表/1101/" + mDeviceUuid + ".json");
        assertTrue(new String(lineup, StandardCharsets.UTF_8).contains("广东卫视"));
    }

    @Test
    public void aLineUpThatCannotBeUploadedSavesNoDevice() {
        // Makes uploads to this device's line-up path fail before the flow starts, so only the
        // final save runs into the failure.
        StandInServer.failPath("/节目表/1101/" + mDeviceUuid + ".json");
        final AddHomeDeviceActivity activity = matchLineup();
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不了").performClick();
        // This wait ends on the poor-network toast, not on finishing, and is allowed 30 s.
        TestSupport.waitForWorkers("the failure", 30000,
                () -> activity.getString(R.string.network_is_poor).equals(ShadowToast.getTextOfLatestToast()));
        // The activity stays open and no /control/add request goes out, so a failed line-up upload
        // keeps the device from being registered.
        assertFalse(activity.isFinishing());
        assertEquals(0, StandInServer.getRequestCount("/control/add"));
    }

    @Test
    public void addingTheTvTooRunsANestedWizardThatSavesBothRemotesAndTheLineUp() {
        final AddHomeDeviceActivity activity = matchLineup();
        // Answering 是 starts a nested AddHomeDeviceActivity for a result.
        TestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
        TestSupport.settle(100);
        // Keeps the nested intent, because receiveResult needs it later to route the result back
        // to this request.
        Intent nestedIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        final AddHomeDeviceActivity tv = TestSupport.followTo(activity, AddHomeDeviceActivity.class);

        final ListView brands = (ListView) tv.findViewById(R.id.lv_brand);
        // Waits for all four TV brands to be laid out before clicking index 2.
        TestSupport.waitFor("the TV brands", 3000, () -> brands.isShown() && brands.getChildCount() == 4);
        assertEquals("选择电视品牌", text(tv, R.id.title_name));
        assertEquals(Arrays.asList("TCL", "创维", "海信", "小米"), TestSupport.visibleTexts(brands));
        // Picks the third brand; its IR test opens at the power key, as the title and key label
        // show.
        brands.performItemClick(brands.getChildAt(2), 2, 2);
        TestSupport.waitFor("the IR test", 3000, () -> "测试按键(1/2)".equals(text(tv, R.id.tv_count)));
        assertEquals("海信电视", text(tv, R.id.title_name));
        assertEquals("电源", text(tv, R.id.iv_text));
        testAndConfirm(tv);

        // The nested wizard finishing with RESULT_OK means it has stored the set-top box's remote
        // and line-up as well as the TV's remote.
        TestSupport.waitForWorkers("the save", 15000, tv::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tv).getResultCode());
        assertNotNull(StandInServer.getOssObject("infraredCode/电视/广东有线/遥控码/1101.json"));
        assertNotNull(StandInServer.getOssObject("infraredCode/电视/广东有线/节目表/1101/" + mDeviceUuid + ".json"));
        // The TV's own remote is filed under its brand, next to the set-top box's code and
        // line-up.
        assertNotNull(StandInServer.getOssObject("infraredCode/电视/海信/遥控码/电视/2001.json"));

        // the nested wizard's result closes the first one too
        shadowOf(activity).receiveResult(nestedIntent, Activity.RESULT_OK, shadowOf(tv).getResultIntent());
        // Only once the nested result arrives does the outer wizard finish.
        assertTrue(activity.isFinishing());
    }
}
