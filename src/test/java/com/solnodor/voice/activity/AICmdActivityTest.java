package com.solnodor.voice.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The AI command list (issue 12): server commands with summaries, demo commands, refresh, delete, empty view, help. */
@RunWith(RobolectricTestRunner.class)
public class AICmdActivityTest {

    /**
     * A single qa control step, used wherever a test needs a valid control array but never checks
     * its summary.
     */
    private static final String SLEEP_CONTROL = "[{\"ai_type\":\"qa\",\"param\":\"晚安\"}]";

    /**
     * First element returned by signIn; seeded commands and the demo cache file are both keyed by
     * it.
     */
    private String mAccountUuid;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000000", "abc12345");
        mAccountUuid = ids[0];
    }

    @Test
    public void listShowsDemoCommandsFirstThenTheServersWithSummaries() throws Exception {
        // Seeding one demo word removes that demo from the demo block, which leaves two demos plus
        // three user rows, five in all.
        StandInServer.seedAICmd(mAccountUuid, "我要睡觉了", SLEEP_CONTROL);
        StandInServer.seedAICmd(mAccountUuid, "叫爸爸", "[{\"ai_type\":\"weather\",\"param\":\"北京\"},"
                + "{\"ai_type\":\"homedevice\",\"param\":[{\"name\":\"af\",\"param\":{\"speed\":\"2\"}},"
                + "{\"name\":\"switch,客厅灯\",\"param\":{\"power\":\"on\"}}]},"
                + "{\"ai_type\":\"play_music\",\"param\":{\"song\":\"稻香\",\"artist\":\"周杰伦\",\"type\":\"\"}}]");
        StandInServer.seedAICmd(mAccountUuid, "讲故事", "[{\"ai_type\":\"play_xmly\",\"param\":{\"album\":\"西游记\",\"type\":\"\"}}]");
        // setup() only starts the load, so nothing in the list is read until waitForRows has seen
        // the rows bound.
        AICmdActivity activity = Robolectric.buildActivity(AICmdActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 5);

        // the demo "我要睡觉了" is on the server already: it shows once, as the user's
        assertEquals(Arrays.asList("我回来了", "早上好", "我要睡觉了", "叫爸爸", "讲故事"), words(list));
        assertEquals(Arrays.asList(true, true, false, false, false), demoLabels(list));
        assertEquals("“欢迎回家”、控制电视、控制空调", summary(list, 0));
        assertEquals("“查询深圳的天气”、“播放新闻的合集”", summary(list, 1));
        // Row 3 mixes weather, two home devices and music, so only its start, both device parts
        // and its end are pinned, not the order in between.
        String second = summary(list, 3);
        assertTrue(second, second.startsWith("“查询北京的天气”、"));
        assertTrue(second, second.contains("控制空气净化器") && second.contains("控制客厅灯"));
        assertTrue(second, second.endsWith("“播放周杰伦的稻香”"));
        assertEquals("“播放西游记”", summary(list, 4));
        // the cache keeps the demo commands still to show
        JSONArray cached = new JSONArray(FileUtils.readFileCache(activity, mAccountUuid + "/ai_cmd_public.json"));
        assertEquals(2, cached.length());

        // a left swipe opens the delete button of a user's row, not of a demo row
        swipeLeft(activity, row(list, 0));
        swipeLeft(activity, row(list, 3));
        assertEquals(0, row(list, 0).getScrollX());
        assertTrue(row(list, 3).getScrollX() > 0);
    }

    @Test
    public void pullToRefreshShowsNewServerCommands() {
        // Nothing is seeded, so the first load shows only the three demo rows.
        AICmdActivity activity = Robolectric.buildActivity(AICmdActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 3);
        // Seeded after the first load, so this command can only appear through a refresh.
        StandInServer.seedAICmd(mAccountUuid, "叫爸爸", SLEEP_CONTROL);
        // Taking a baseline lets the later assert prove the pull caused exactly one more list
        // request.
        int before = StandInServer.getRequestCount("user/custom/control/list");

        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts 10 px below the list's top edge and drags 590 px straight down, enough to trigger
        // pull-to-refresh.
        drag(activity, at[0] + 100, at[1] + 10, at[0] + 100, at[1] + 600);

        waitForRows(activity, 4);
        // The new server command follows the three demos, at index 3.
        assertEquals("叫爸爸", words(list).get(3));
        assertEquals(before + 1, StandInServer.getRequestCount("user/custom/control/list"));
    }

    @Test
    public void swipeDeleteRemovesTheCommandAtTheServerAndReloads() throws Exception {
        StandInServer.seedAICmd(mAccountUuid, "叫爸爸", SLEEP_CONTROL);
        StandInServer.seedAICmd(mAccountUuid, "讲故事", SLEEP_CONTROL);
        AICmdActivity activity = Robolectric.buildActivity(AICmdActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 5);

        // With no demo word seeded, rows 0 to 2 are demos and row 3 is the first user command.
        swipeLeft(activity, row(list, 3));
        row(list, 3).findViewById(R.id.btn_delete).performClick();

        // The delete reloads the list from the server, so the count drops from 5 to 4.
        waitForRows(activity, 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("我回来了", "早上好", "我要睡觉了", "讲故事"), words(list));
        JSONArray left = new JSONArray(StandInServer.getAICmds(mAccountUuid));
        assertEquals(1, left.length());
        assertEquals("讲故事", left.getJSONObject(0).getString("word"));
    }

    @Test
    public void emptyListShowsItsView() {
        // every demo command was added by the user, then deleted again
        for (String word : new String[]{"我回来了", "早上好", "我要睡觉了"}) {
            StandInServer.seedAICmd(mAccountUuid, word, SLEEP_CONTROL);
        }
        AICmdActivity activity = Robolectric.buildActivity(AICmdActivity.class).setup().get();
        RecyclerView list = waitForRows(activity, 3);
        // Deletes row 0 each pass; left is the row count expected after that delete: 2, then 1,
        // then 0.
        for (int left = 2; left >= 0; left--) {
            swipeLeft(activity, row(list, 0));
            row(list, 0).findViewById(R.id.btn_delete).performClick();
            final int rows = left;
            // waitForRows cannot wait for zero rows because it needs position 0 bound, so the
            // count alone is polled here.
            TestSupport.waitFor("reload", 5000, () -> list.getAdapter().getItemCount() == rows);
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_data).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(TestSupport.visibleTexts(activity.getWindow().getDecorView()).contains("暂无数据"));
    }

    @Test
    public void helpTextOpensTheAICommandHelpPage() {
        AICmdActivity activity = Robolectric.buildActivity(AICmdActivity.class).setup().get();
        View help = activity.findViewById(R.id.title_help_txt);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();

        DeviceHelpActivity page = TestSupport.followTo(activity, DeviceHelpActivity.class);
        // getIntExtra falls back to 0 here, so reading -2 proves the extra was really set.
        assertEquals(-2, page.getIntent().getIntExtra("position", 0));
        assertEquals("AI控制指令使用说明", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
    }

    // ---- steps ----

    static RecyclerView waitForRows(Activity activity, final int rows) {
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(rows + " rows", 5000, () -> list.getAdapter().getItemCount() == rows
                && !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The row at the position, scrolled into view first when it is off the screen. */
    static View row(RecyclerView list, int position) {
        // An off-screen position has no view holder until the list scrolls to it and is given 100
        // ms to lay out.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            TestSupport.settle(100);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads every row's word in adapter order, and row() scrolls each off-screen row in first.
     */
    static List<String> words(RecyclerView list) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            words.add(((TextView) row(list, i).findViewById(R.id.item_ai_word)).getText().toString());
        }
        return words;
    }

    /**
     * True for a row whose demo tag is visible, false for a user command.
     */
    private static List<Boolean> demoLabels(RecyclerView list) {
        List<Boolean> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(row(list, i).findViewById(R.id.item_demo_txt).getVisibility() == View.VISIBLE);
        }
        return labels;
    }

    static String summary(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_ai_control)).getText().toString();
    }

    /** A finger drag from right to left across the row, as a user opens its delete button. */
    static void swipeLeft(Activity activity, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The vertical middle of the row, with 20 px kept from each side edge, so the drag covers
        // nearly the whole row width.
        int y = at[1] + row.getHeight() / 2;
        drag(activity, at[0] + row.getWidth() - 20, y, at[0] + 20, y);
    }

    /** A finger on the screen: down, moved in steps, up; then the animations run out. */
    static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 16 ms apart, each linearly interpolated between the two points; the fifth move
        // lands halfway.
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up event comes 200 ms after down, and the 600 ms settle lets scroll and refresh
        // animations finish before any assert.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        TestSupport.settle(600);
    }
}
