package com.solnodor.voice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.stub.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTimeTaskActivityTest {

    private String mDevice;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
        StandInServer.setTimers(mDevice, TimeTaskActivityTest.TWO_TASKS);
    }

    /** The value shown in the activity's setting row with the given id. */
    static String value(Activity activity, int row) {
        // The setting row is a container; its shown value sits in the setting_value child.
        return text(activity.findViewById(row), R.id.setting_value);
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        // Takes the last popup the application shadow recorded; the isShowing check makes a popup
        // that was already dismissed fail here instead of taking stray taps.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Taps a row of the list in the given popup content. */
    static void tapRow(View content, int position) {
        ListView listView = content.findViewById(R.id.list_view);
        // Lets the list lay out its rows first, since before that it has no child views to tap.
        TestSupport.settle(100);
        // A ListView holds views only for rows on screen, so the child index is the position minus
        // the first visible one; position 7 with row 2 first visible is child 5.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
    }

    /** Turns the picker's wheels (null leaves one alone) and confirms. */
    private static void pick(Integer zero, Integer one, Integer two) {
        View picker = popup().getContentView();
        // Index i pairs each value with the wheel at the same index, so pick(null, 2, null) turns
        // only the middle wheel.
        Integer[] items = {zero, one, two};
        int[] ids = {R.id.wheel_view_zero, R.id.wheel_view_one, R.id.wheel_view_two};
        for (int i = 0; i < 3; i++) {
            if (items[i] != null) {
                ((WheelView) picker.findViewById(ids[i])).setCurrentItem(items[i]);
            }
        }
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    private static EditTimeTaskActivity openRow(int tab, int row) {
        TimeTaskActivity list = TimeTaskActivityTest.open();
        // Switching tabs refills the list; the settle gives the new rows time to appear before one
        // is picked by index.
        list.findViewById(tab).performClick();
        TestSupport.settle(200);
        TimeTaskActivityTest.row((RecyclerView) list.findViewById(R.id.recycler_view), row).findViewById(R.id.content).performClick();
        return TestSupport.followTo(list, EditTimeTaskActivity.class);
    }

    /**
     * Checks the stored count before returning the task at index, so an added or lost task fails
     * here.
     */
    private static JSONObject savedTask(String device, int index, int count) throws Exception {
        JSONArray timers = new JSONArray(StandInServer.getTimers(device));
        assertEquals(count, timers.length());
        return timers.getJSONObject(index);
    }

    /**
     * The editor finishes only after the command's reply, so this orders the toast check after it;
     * only the success toast is accepted.
     */
    private static void waitForResult(final EditTimeTaskActivity activity) {
        TestSupport.waitFor("the command's result", 8000, () -> activity.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newOneOffAcTaskWithTimesTypeAndContent() throws Exception {
        // Adds an air conditioner before the list opens, so the editor can offer the 空调 type
        // later.
        TimeTaskActivityTest.addAc();
        TimeTaskActivity list = TimeTaskActivityTest.open();
        list.findViewById(R.id.air_time_task).performClick();
        TestSupport.tap(list.findViewById(R.id.add_time_task));
        EditTimeTaskActivity activity = TestSupport.followTo(list, EditTimeTaskActivity.class);
        assertEquals("空气净化器", value(activity, R.id.task_type));
        assertEquals("一档", value(activity, R.id.task_detail));
        assertEquals("仅一次", value(activity, R.id.task_repeat));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.task_delete).getVisibility());

        // start three hours ahead, end four hours ahead
        Calendar now = Calendar.getInstance();
        int start = (now.get(Calendar.HOUR_OF_DAY) + 3) % 24;
        // Both hours wrap past midnight: a start of 23 gives an end of 0.
        int end = (start + 1) % 24;
        int minute = now.get(Calendar.MINUTE);
        activity.findViewById(R.id.start_time).performClick();
        pick(start, minute, null);
        activity.findViewById(R.id.end_time).performClick();
        pick(end, minute, null);
        assertEquals(String.format("%02d:%02d", start, minute), text(activity, R.id.start_time));
        assertEquals(String.format("%02d:%02d", end, minute), text(activity, R.id.end_time));
        // The picked times sit at second zero while now is partway through the minute, so 3 hours
        // or 2 hours 59 minutes are both accepted; 58 allows for a minute boundary passing.
        assertTrue(text(activity, R.id.time_diff), text(activity, R.id.time_diff).matches("任务将在(3小时|2小时5[89]分钟)后开始"));

        // type: 空调 from the type dialog; content: 制热, 高, 20℃
        activity.findViewById(R.id.task_type).performClick();
        Dialog typeDialog = ShadowDialog.getLatestDialog();
        // The type dialog's list lives in its window's decor view; row 0 is 空调, and tapping it
        // closes the dialog.
        tapRow(typeDialog.getWindow().getDecorView(), 0);
        assertFalse(typeDialog.isShowing());
        assertEquals("空调", value(activity, R.id.task_type));
        activity.findViewById(R.id.task_detail).performClick();
        // Mode, speed and temperature wheels at 1, 3 and 4 show as 制热、高、20℃ and are stored as
        // heat, "3" and "20".
        pick(1, 3, 4);
        assertEquals("制热、高、20℃", value(activity, R.id.task_detail));

        activity.findViewById(R.id.task_save).performClick();
        waitForResult(activity);
        // The new task is appended after the two seeded ones, so it is the third.
        JSONObject saved = savedTask(mDevice, 2, 3);
        assertEquals("ac", saved.getString("name"));
        JSONObject opt = saved.getJSONObject("opt");
        assertFalse(opt.getBoolean("hasRepeat"));
        assertTrue(opt.getString("on"), opt.getString("on").matches("\\d{4}-\\d\\d-\\d\\d " + String.format("%02d:%02d", start, minute) + ":00"));
        assertTrue(opt.getString("off"), opt.getString("off").matches("\\d{4}-\\d\\d-\\d\\d " + String.format("%02d:%02d", end, minute) + ":00"));
        assertEquals("heat", opt.getJSONObject("param").getString("mode"));
        assertEquals("3", opt.getJSONObject("param").getString("speed"));
        assertEquals("20", opt.getJSONObject("param").getString("temp"));
    }

    @Test
    public void editRepeatingTaskTurnsWheelsAndSetsRepeat() throws Exception {
        EditTimeTaskActivity activity = openRow(R.id.air_time_task, 1);
        assertEquals("08:00", text(activity, R.id.start_time));
        assertEquals("每天", value(activity, R.id.task_repeat));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.task_delete).getVisibility());

        // every wheel change of a saved repeating task shows the time left from its stored times
        activity.findViewById(R.id.start_time).performClick();
        pick(6, 30, null);
        assertEquals("06:30", text(activity, R.id.start_time));
        assertTrue(text(activity, R.id.time_diff), text(activity, R.id.time_diff).matches("任务将在.*后(开始|结束)"));

        activity.findViewById(R.id.task_detail).performClick();
        // Only the middle wheel turns; 三档 is stored as speed "3".
        pick(null, 2, null);
        assertEquals("三档", value(activity, R.id.task_detail));

        // repeat → 工作日
        activity.findViewById(R.id.task_repeat).performClick();
        tapRow(popup().getContentView(), 2);
        assertEquals("工作日", value(activity, R.id.task_repeat));

        activity.findViewById(R.id.task_save).performClick();
        waitForResult(activity);
        JSONObject opt = savedTask(mDevice, 1, 2).getJSONObject("opt");
        // A repeating task keeps hour:minute only; off stays at the row's stored 09:00 because
        // only the start was changed.
        assertEquals("06:30", opt.getString("on"));
        assertEquals("09:00", opt.getString("off"));
        assertEquals("W1,W2,W3,W4,W5", opt.getString("repeat"));
        assertEquals("3", opt.getJSONObject("param").getString("speed"));
    }

    @Test
    public void repeatingTaskMadeOneOffTakesItsTimesNextOccurrence() throws Exception {
        EditTimeTaskActivity activity = openRow(R.id.air_time_task, 1);
        activity.findViewById(R.id.task_repeat).performClick();
        tapRow(popup().getContentView(), 0);
        assertEquals("仅一次", value(activity, R.id.task_repeat));
        activity.findViewById(R.id.task_save).performClick();
        waitForResult(activity);

        JSONObject opt = savedTask(mDevice, 1, 2).getJSONObject("opt");
        assertFalse(opt.getBoolean("hasRepeat"));
        // The row runs 08:00 to 09:00, so once made one-off it must be stored at its next 08:00,
        // 60 minutes long.
        assertNextOccurrence(opt, 8, 0, 60);
    }

    /** The task's stamps: from the next hour:minute on, for the given minutes. */
    private static void assertNextOccurrence(JSONObject opt, int hour, int minute, int minutes) throws Exception {
        Calendar on = Calendar.getInstance();
        on.set(Calendar.HOUR_OF_DAY, hour);
        on.set(Calendar.MINUTE, minute);
        on.set(Calendar.SECOND, 0);
        // A time today that is not after now moves to tomorrow: at 09:10, 08:00 becomes 08:00 the
        // next day, while 10:00 stays today.
        if (!on.after(Calendar.getInstance())) {
            on.add(Calendar.DATE, 1);
        }
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        assertEquals(stamp.format(on.getTime()), opt.getString("on"));
        // off is on plus the length, so 06:30 with 75 minutes gives 07:45, crossing into the next
        // day when on is late.
        on.add(Calendar.MINUTE, minutes);
        assertEquals(stamp.format(on.getTime()), opt.getString("off"));
    }

    @Test
    public void oneOffTaskGivenNewTimesTakesTheirNextOccurrence() throws Exception {
        TimeTaskActivityTest.addAc();
        // With an air conditioner added, row 0 of the ac tab opens and its save goes through.
        EditTimeTaskActivity activity = openRow(R.id.ac_time_task, 0);
        activity.findViewById(R.id.start_time).performClick();
        pick(6, 30, null);
        activity.findViewById(R.id.end_time).performClick();
        pick(7, 45, null);
        activity.findViewById(R.id.task_save).performClick();
        waitForResult(activity);

        // Saving edits in place, so the task stays at index 0 of two.
        assertNextOccurrence(savedTask(mDevice, 0, 2).getJSONObject("opt"), 6, 30, 75);
    }

    @Test
    public void refusedCommandClosesWithFailureAndKeepsTheTask() {
        EditTimeTaskActivity activity = openRow(R.id.air_time_task, 1);
        StandInServer.removeDevice(mDevice); // the server then refuses the command with status 1004
        activity.findViewById(R.id.task_delete).performClick();
        // Delete asks for confirmation first; the command is only sent once tv_connection is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_connection).performClick();
        TestSupport.waitFor("the command's result", 8000, () -> activity.isFinishing());
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // A refused command must leave the app's cached task list unchanged.
        assertEquals(2, VoiceApplication.getTimeTaskBeans().size());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        EditTimeTaskActivity activity = openRow(R.id.air_time_task, 1);
        activity.findViewById(R.id.task_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_connection).performClick();
        waitForResult(activity);
        // The air row is gone, so the only task left is the ac one.
        assertEquals("ac", savedTask(mDevice, 0, 1).getString("name"));
    }

    @Test
    public void acTaskWithoutAcGivesToast() throws Exception {
        // No air conditioner was added here, so saving an ac task must be refused on the spot.
        EditTimeTaskActivity activity = openRow(R.id.ac_time_task, 0);
        assertEquals("制热、中、24℃", value(activity, R.id.task_detail));
        activity.findViewById(R.id.task_save).performClick();
        assertEquals("还没有添加空调，请先添加空调", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any command: the editor stays open and the server still holds
        // both tasks.
        assertFalse(activity.isFinishing());
        assertEquals(2, new JSONArray(StandInServer.getTimers(mDevice)).length());
    }

    @Test
    public void taskWithoutTypeGivesToast() {
        // Built directly rather than through the list, with position -1 and no task type chosen,
        // so the detail row has no type to offer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTimeTaskActivity.class);
        intent.putExtra("position", -1);
        EditTimeTaskActivity activity = Robolectric.buildActivity(EditTimeTaskActivity.class, intent).setup().get();
        activity.findViewById(R.id.task_detail).performClick();
        assertEquals("请先选择任务类型", ShadowToast.getTextOfLatestToast());
    }
}
