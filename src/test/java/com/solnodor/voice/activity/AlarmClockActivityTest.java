package com.solnodor.voice.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.AlarmClockBean;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {

    /**
     * Lenient JSON with unquoted keys and single quotes. The first alarm is a one-off with a full
     * past date and is marked expired, and the second repeats on W1 to W5, shown as the weekday
     * label.
     */
    static final String TWO_ALARMS = "[{time:'2020-01-01 07:30:00',content:'起床',expired:true,hasRepeat:false,repeat:''},"
            + "{time:'08:15',content:'上班',expired:false,hasRepeat:true,repeat:'W1,W2,W3,W4,W5'}]";

    /**
     * Second element returned by signIn; alarms are stored per device.
     */
    private String mDevice;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        mDevice = ids[1];
    }

    /** Opens the alarm screen and waits until its list shows the given number of rows. */
    static AlarmClockActivity openWithRows(final int rows) {
        final AlarmClockActivity activity = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // getChildCount only counts rows that have been laid out, so this also waits for the list
        // to draw.
        TestSupport.waitFor("the alarm list", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == rows);
        return activity;
    }

    @Test
    public void cachedAlarmsFirstThenServerListOnPull() {
        AlarmClockBean cached = new AlarmClockBean();
        cached.setTime("06:00");
        cached.setContent("缓存");
        cached.setRepeat("");
        // The cache is written before the activity starts, and the list request is made to fail,
        // so the in-memory list can only come from the cache.
        VoiceApplication.writeAlarmClock(Collections.singletonList(cached));
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        StandInServer.failPath("/user/alarm/list");

        AlarmClockActivity activity = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        TestSupport.waitFor("the load failure", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请下拉重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, VoiceApplication.getAlarmClockBeans().size());
        assertEquals("缓存", VoiceApplication.getAlarmClockBeans().get(0).getContent());

        StandInServer.clearFailures();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Failures are cleared first so that the pull reaches the server's two alarms.
        TestSupport.pullDown(activity.findViewById(R.id.ptr_classic_frame_layout));
        TestSupport.waitFor("the server's alarms", 5000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        // Each row reads time, repeat label, content, an expired tag where set, then the delete
        // button text.
        assertEquals(Arrays.asList("07:30", "仅一次", "起床", "已过期", "删除", "08:15", "工作日", "上班", "删除"),
                TestSupport.visibleTexts(list));
        // An expired alarm is dimmed to alpha 0.3.
        assertEquals(0.3f, list.getChildAt(0).findViewById(R.id.clock_show).getAlpha(), 0.001f);
        // A successful load rewrites the cache, replacing the single cached alarm with the
        // server's two.
        assertEquals(2, VoiceApplication.readAlarmClock().size());
    }

    @Test
    public void emptyListShowsPicture() {
        AlarmClockActivity activity = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        final View picture = activity.findViewById(R.id.clock_replace);
        // The fresh server has no alarms for this device, so the list stays hidden.
        TestSupport.waitFor("the empty picture", 5000, () -> picture.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void addAndRowTapOpenEditor() {
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        AlarmClockActivity activity = openWithRows(2);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        activity.findViewById(R.id.add_clock).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditClockActivity.class.getName(), add.getComponent().getClassName());
        // Adding passes index -1, no bean and a non-empty time string.
        assertEquals(-1, add.getIntExtra("index", 0));
        assertNull(add.getParcelableExtra("bean"));
        assertTrue(add.getStringExtra("time").length() > 0);

        // Tapping a row's content passes that row's index and its alarm bean.
        list.getChildAt(1).findViewById(R.id.content).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("index", -1));
        assertEquals("上班", ((AlarmClockBean) edit.getParcelableExtra("bean")).getContent());
    }

    @Test
    public void swipeDeleteSendsRestAsScheduleAndConfirms() {
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        AlarmClockActivity activity = openWithRows(2);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);

        // The delete button is clicked directly, without a swipe.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("the delete result", 8000, () -> ShadowToast.getTextOfLatestToast() != null && list.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Matches an array of exactly one object whose content is the second alarm. The [^}]*
        // parts cannot cross an object boundary.
        assertTrue(StandInServer.getAlarms(mDevice).matches("\\[\\{[^}]*\"content\":\"上班\"[^}]*}]"));
        assertEquals(Arrays.asList("08:15", "工作日", "上班", "删除"), TestSupport.visibleTexts(list));
    }

    @Test
    public void failedDeleteRestoresListFromCache() {
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        AlarmClockActivity activity = openWithRows(2);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only the command request fails here; the list request still works.
        StandInServer.failPath("/control/add");

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        TestSupport.waitFor("the failure", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("加载失败，请下拉重试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, VoiceApplication.getAlarmClockBeans().size());
        assertEquals(Arrays.asList("07:30", "仅一次", "起床", "已过期", "删除", "08:15", "工作日", "上班", "删除"),
                TestSupport.visibleTexts(list));
        // Splitting on the key and subtracting one counts the stored alarms, 2 here, so the server
        // kept both.
        assertEquals(2, StandInServer.getAlarms(mDevice).split("content").length - 1);
    }

    @Test
    public void deleteRedrawsAtOnceAndARefusedCommandRestoresTheRow() {
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        AlarmClockActivity activity = openWithRows(2);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Holding the command request keeps it pending, so the list can be checked before any
        // answer arrives.
        StandInServer.holdPath("/control/add");
        StandInServer.removeDevice(mDevice); // the server then refuses the command with status 1004

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        TestSupport.settle(200);
        // Before any answer the deleted row is already gone from the screen.
        assertEquals(Arrays.asList("08:15", "工作日", "上班", "删除"), TestSupport.visibleTexts(list));
        StandInServer.releasePaths();
        TestSupport.waitFor("the refusal", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(200);
        // After the refusal the first alarm is back at the top.
        assertEquals(2, list.getChildCount());
        assertEquals("起床", TestSupport.text(list.getChildAt(0), R.id.content_text));
    }

    @Test
    public void unfinishedCommandFailsModifiedCheckAndRestoresList() throws Exception {
        StandInServer.setAlarms(mDevice, TWO_ALARMS);
        AlarmClockActivity activity = openWithRows(2);
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Commands stay unfinished, and withShortCommandPoll shortens polling so the screen gives
        // up within the 8 s wait.
        StandInServer.holdCommands(true);
        TestSupport.withShortCommandPoll(() -> {
            list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
            TestSupport.waitForWorkers("the command to give up", 8000, () -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // Both alarms are back in memory in their original order, and the server still stores
        // both.
        assertEquals(2, VoiceApplication.getAlarmClockBeans().size());
        assertEquals("上班", VoiceApplication.getAlarmClockBeans().get(1).getContent());
        assertEquals(2, StandInServer.getAlarms(mDevice).split("content").length - 1);
    }
}
