/*
 * Tests TimeTaskActivity's timed-task tabs, the editor it opens, and task deletion, against timers
 * seeded on StandInServer. TWO_TASKS holds one ac task and one af task. setUp signs in and stores
 * them for the account's device, and open() waits until the app holds both tasks, a new
 * home-device map and visible list text. The deletion tests hold, release or refuse server
 * commands to check three things: the list redraws at once, a refused delete restores the task,
 * and a delete the server never applies is reported as failed.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.TimeTaskBean;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.stub.StandInServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeTaskActivityTest {

    /**
     * The ac task runs once with heat mode, speed 2 and 24 degrees, shown as 仅一次, 制热, 中 and 24℃;
     * the af task repeats W1 to W7 at speed 1, shown as 每天 and 一档.
     */
    static final String TWO_TASKS = "[{name:'ac',opt:{on:'2030-01-01 07:00:00',off:'2030-01-01 08:30:00',repeat:'',hasRepeat:false,"
            + "param:{mode:'heat',speed:'2',temp:'24'}}},"
            + "{name:'af',opt:{on:'08:00',off:'09:00',repeat:'W1,W2,W3,W4,W5,W6,W7',hasRepeat:true,param:{speed:'1'}}}]";

    private String mDevice;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
        StandInServer.setTimers(mDevice, TWO_TASKS);
    }

    /** An air conditioner added in room 酒店, as the add-device wizard sends it. */
    static void addAc() {
        // Sends the add-device command synchronously so the device exists before the screen opens;
        // if status 0 is missing, the answer text becomes the assertion message.
        String answer = VoiceApplication.getHttpTask().syncCommitControlCmd(CmdFactory.addHomeDevice(
                "{\"addrid\":\"0001\",\"switchNumber\":\"1\",\"typeNumber\":\"2\",\"brandNumber\":\"100\",\"alias\":\"空调\",\"room\":\"酒店\"}"));
        assertTrue(answer, answer.contains("\"status\":0"));
    }

    /** Opens the timed-task screen and waits for the task list and the home devices. */
    static TimeTaskActivity open() {
        // The map held before opening is kept so the wait can tell by reference when the screen
        // has replaced it with a newly loaded one.
        final Map<String, List<HomeDeviceBean>> before = VoiceApplication.getHomeDeviceBeans();
        final TimeTaskActivity activity = Robolectric.buildActivity(TimeTaskActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the task list", 5000, () -> VoiceApplication.getTimeTaskBeans().size() == 2
                && VoiceApplication.getHomeDeviceBeans() != before && !TestSupport.visibleTexts(list).isEmpty());
        // Gives the list time to finish its layout after the data arrives.
        TestSupport.settle(300);
        return activity;
    }

    /** The row view of the task at the given place in the list. */
    static View row(RecyclerView list, int position) {
        // Nothing scrolls the position into view, so a position that isn't laid out gives a null
        // holder and a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tabsShowTheirTasksAndAcTabIsDimmedWithoutAc() {
        TimeTaskActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(activity.findViewById(R.id.ac_time_task).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_tip).getVisibility());
        // Without an air conditioner the ac tab shows a tip and dims its list to 0.3 alpha, yet
        // its task is still listed.
        assertEquals(0.3f, list.getAlpha(), 0.001f);
        // The visible texts come in row order, so the once-only label and the mode, speed and
        // temperature are all checked, ending with the delete button's text.
        assertEquals(Arrays.asList("07:00", " - ", "08:30", "仅一次", "模式：", "制热", "风速：", "中", "温度：", "24℃", "删除"), TestSupport.visibleTexts(list));

        activity.findViewById(R.id.air_time_task).performClick();
        TestSupport.settle(200);
        assertTrue(activity.findViewById(R.id.air_time_task).isSelected());
        assertFalse(activity.findViewById(R.id.ac_time_task).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.content_tip).getVisibility());
        // The af tab is never dimmed and hides the tip.
        assertEquals(1f, list.getAlpha(), 0.001f);
        assertEquals(Arrays.asList("08:00", " - ", "09:00", "每天", "风速：", "一档", "删除"), TestSupport.visibleTexts(list));
    }

    @Test
    public void acTabIsNotDimmedWithAc() {
        addAc();
        TimeTaskActivity activity = open();
        assertTrue(activity.findViewById(R.id.ac_time_task).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.content_tip).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.recycler_view).getAlpha(), 0.001f);
    }

    /**
     * The test runs on a fixed 360 by 640 dp screen, so the layout the tap and the row lookup
     * depend on is the same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void addAndRowTapOpenEditor() {
        TimeTaskActivity activity = open();
        activity.findViewById(R.id.air_time_task).performClick();
        TestSupport.tap(activity.findViewById(R.id.add_time_task));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTimeTaskActivity.class.getName(), add.getComponent().getClassName());
        // Position -1 marks a new task, and task_type carries the current tab, af.
        assertEquals(-1, add.getIntExtra("position", 0));
        assertEquals("af", add.getStringExtra("task_type"));

        TestSupport.settle(200);
        row((RecyclerView) activity.findViewById(R.id.recycler_view), 1).findViewById(R.id.content).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("position", -1));
        assertEquals("08:00", ((TimeTaskBean) edit.getParcelableExtra("bean")).getTimeOn());
        // The passed bean is the af task with its 08:00 start, and update_time must not be empty.
        assertTrue(edit.getStringExtra("update_time").length() > 0);
    }

    @Test
    public void deleteRedrawsAtOnceAndARefusedCommandRestoresTheTask() {
        TimeTaskActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Holding the command path keeps the delete pending, so the redraw can be checked before
        // any answer arrives.
        StandInServer.holdPath("/control/add");
        StandInServer.removeDevice(mDevice); // the server then refuses the command with status 1004

        row(list, 0).findViewById(R.id.btn_delete).performClick();
        TestSupport.settle(200);
        // The ac task is already gone from the list while the command is still held.
        assertFalse(TestSupport.visibleTexts(list).contains("07:00"));
        StandInServer.releasePaths();
        TestSupport.waitFor("the refusal", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(200);
        // After the refusal both tasks are back, in the app's list and on screen.
        assertEquals(2, VoiceApplication.getTimeTaskBeans().size());
        assertTrue(TestSupport.visibleTexts(list).contains("07:00"));
    }

    @Test
    public void aSecondDeleteTheServerDoesNotApplyIsReportedAsFailed() throws Exception {
        TimeTaskActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // The first delete must fully succeed before commands are held, so the second is the only
        // one left unanswered.
        TestSupport.waitFor("the first delete", 8000, () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        StandInServer.holdCommands(true);
        TestSupport.settle(200);
        // The second delete runs under a shortened command poll so that its giving up falls within
        // the 8 s wait.
        TestSupport.withShortCommandPoll(() -> {
            row(list, 0).findViewById(R.id.btn_delete).performClick();
            TestSupport.waitForWorkers("the command to give up", 8000, () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // The server still holds the one timer left after the first delete, so the second delete
        // never applied.
        assertEquals(1, new JSONArray(StandInServer.getTimers(mDevice)).length());
    }

    @Test
    public void swipeDeleteSendsRestAsTimerCommand() throws Exception {
        TimeTaskActivity activity = open();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("the delete result", 8000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The server's timer list after the delete holds only the remaining af task.
        JSONArray timers = new JSONArray(StandInServer.getTimers(mDevice));
        assertEquals(1, timers.length());
        assertEquals("af", timers.getJSONObject(0).getString("name"));
        TestSupport.settle(200);
        activity.findViewById(R.id.air_time_task).performClick();
        TestSupport.settle(200);
        // The af tab still shows its task unchanged after the ac task is removed.
        assertEquals(Arrays.asList("08:00", " - ", "09:00", "每天", "风速：", "一档", "删除"), TestSupport.visibleTexts(list));
    }
}
