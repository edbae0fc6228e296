package com.solnodor.voice.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.solnodor.voice.TestSupport.text;
import static com.solnodor.voice.activity.EditTimeTaskActivityTest.popup;
import static com.solnodor.voice.activity.EditTimeTaskActivityTest.tapRow;
import static com.solnodor.voice.activity.EditTimeTaskActivityTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditClockActivityTest {

    private String mDevice;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // signIn's second id is the device; seeding its two alarms gives every test the same list,
        // which openWithRows(2) then waits for.
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
        StandInServer.setAlarms(mDevice, AlarmClockActivityTest.TWO_ALARMS);
    }

    /**
     * Reads the alarm array the server now holds and checks its length before returning the entry
     * at index, so an extra or lost alarm fails here rather than as a wrong field.
     */
    private static JSONObject savedAlarm(String device, int index, int count) throws Exception {
        JSONArray alarms = new JSONArray(StandInServer.getAlarms(device));
        assertEquals(count, alarms.length());
        return alarms.getJSONObject(index);
    }

    /**
     * The editor finishes only once the command's reply has come back, so polling isFinishing up
     * to the 8000 limit orders the toast check after the reply; the toast tells success from
     * refusal.
     */
    private static void waitForResult(final EditClockActivity activity, String toast) {
        TestSupport.waitFor("the command's result", 8000, () -> activity.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAlarmWithWheelsTagAndOnce() throws Exception {
        AlarmClockActivity list = AlarmClockActivityTest.openWithRows(2);
        list.findViewById(R.id.add_clock).performClick();
        EditClockActivity activity = TestSupport.followTo(list, EditClockActivity.class);
        assertEquals("闹钟", value(activity, R.id.clock_tag));
        assertEquals("仅一次", value(activity, R.id.clock_repeat));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clock_delete).getVisibility());

        // wheels: two hours ahead of now
        Calendar now = Calendar.getInstance();
        // Wraps past midnight: at 23:xx the wheel is set to 1, and the alarm still lies two hours
        // ahead, on the next day.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        int minute = now.get(Calendar.MINUTE);
        ((WheelView) activity.findViewById(R.id.id_hour)).setCurrentItem(hour);
        ((WheelView) activity.findViewById(R.id.id_minute)).setCurrentItem(minute);
        // The wheels target second zero of the minute while now is partway through it, so the
        // remaining time can read as 2 hours or as 1 hour 59 minutes; 58 allows for a minute
        // boundary passing during the test.
        assertTrue(text(activity, R.id.time_diff), text(activity, R.id.time_diff).matches("闹钟将在(2小时|1小时5[89]分钟)后响起"));

        // tag through the input dialog
        activity.findViewById(R.id.clock_tag).performClick();
        // The tag row opens an input dialog; the latest dialog shown is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("吃药");
        dialog.findViewById(R.id.tv_confim).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("吃药", value(activity, R.id.clock_tag));

        activity.findViewById(R.id.clock_save).performClick();
        waitForResult(activity, "操作成功");
        // A new alarm is appended after the two seeded ones, so the list grows to three and it is
        // at index 2.
        JSONObject saved = savedAlarm(mDevice, 2, 3);
        assertEquals("吃药", saved.getString("content"));
        assertEquals("", saved.getString("repeat"));
        assertFalse(saved.getBoolean("hasRepeat"));
        // A one-off alarm is stored with a full date and seconds at 00, so only the date part is
        // left open to the regex.
        assertTrue(saved.getString("time"), saved.getString("time").matches(
                "\\d{4}-\\d\\d-\\d\\d " + String.format("%02d:%02d", hour, minute) + ":00"));
    }

    @Test
    public void editAlarmWithChosenWeekdays() throws Exception {
        AlarmClockActivity list = AlarmClockActivityTest.openWithRows(2);
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.content).performClick();
        EditClockActivity activity = TestSupport.followTo(list, EditClockActivity.class);
        assertEquals("上班", value(activity, R.id.clock_tag));
        assertEquals("工作日", value(activity, R.id.clock_repeat));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clock_delete).getVisibility());

        // repeat → 自定义 → untick 周一、周三、周五 of the workdays → confirm
        activity.findViewById(R.id.clock_repeat).performClick();
        // The popup is fetched afresh before each tap, so the taps land on whichever popup is
        // showing at that moment.
        tapRow(popup().getContentView(), 3);
        tapRow(popup().getContentView(), 0);
        tapRow(popup().getContentView(), 2);
        tapRow(popup().getContentView(), 4);
        tapRow(popup().getContentView(), 7);
        assertEquals("周二、周四", value(activity, R.id.clock_repeat));

        activity.findViewById(R.id.clock_save).performClick();
        waitForResult(activity, "操作成功");
        // Editing replaces the alarm in place: the count stays 2 and the index matches the tapped
        // row.
        JSONObject saved = savedAlarm(mDevice, 1, 2);
        assertEquals("W2,W4", saved.getString("repeat"));
        // A repeating alarm keeps only hour and minute, unlike the dated one-off form.
        assertEquals("08:15", saved.getString("time"));
        assertTrue(saved.getBoolean("hasRepeat"));
        assertEquals("上班", saved.getString("content"));
    }

    @Test
    public void refusedCommandClosesWithFailureAndKeepsTheAlarm() {
        AlarmClockActivity list = AlarmClockActivityTest.openWithRows(2);
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.content).performClick();
        EditClockActivity activity = TestSupport.followTo(list, EditClockActivity.class);
        StandInServer.removeDevice(mDevice); // the server then refuses the command with status 1004

        activity.findViewById(R.id.clock_delete).performClick();
        waitForResult(activity, "操作失败");
        // A refused command must leave the app's cached alarm list untouched.
        assertEquals(2, VoiceApplication.getAlarmClockBeans().size());
    }

    @Test
    public void deleteFromEditor() throws Exception {
        AlarmClockActivity list = AlarmClockActivityTest.openWithRows(2);
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.content).performClick();
        EditClockActivity activity = TestSupport.followTo(list, EditClockActivity.class);

        activity.findViewById(R.id.clock_delete).performClick();
        waitForResult(activity, "操作成功");
        // After row 0 is deleted, one alarm remains, and it is the former row 1, 上班.
        assertEquals("上班", savedAlarm(mDevice, 0, 1).getString("content"));
    }
}
