package com.solnodor.voice.fragment;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;
import com.solnodor.voice.custom.HintSideBar;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brand list of the IR SDK: search by name or pinyin, the letter bar, a tap to the IR test. */
@RunWith(RobolectricTestRunner.class)
public class BrandSelectFragmentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = StandInServer.seedAccountWithDevice("13800000001", "abc123");
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(ctx, null, "account_uuid", ids[0]);
        SharedPreferenceUtils.setString(ctx, null, "bind_device_uuid", ids[1]);
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.location.province");
        System.clearProperty("stub.location.city");
        System.clearProperty("stub.location.district");
    }

    private static AddHomeDeviceActivity openType(final int position) {
        AddHomeDeviceActivity activity = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup().get();
        final RecyclerView types = (RecyclerView) activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the type grid", 3000, () -> types.findViewHolderForAdapterPosition(position) != null);
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.settle(300);
        return activity;
    }

    private static void touchLetter(HintSideBar bar, int letterIndex) {
        float y = bar.getPaddingTop() + (letterIndex + 0.5f) * (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void searchesByNameOrPinyinJumpsByLetterAndATapGoesToTheIrTest() {
        final AddHomeDeviceActivity activity = openType(1);
        final ListView brands = (ListView) activity.findViewById(R.id.lv_brand);
        TestSupport.waitFor("the brands", 3000, brands::isShown);
        assertEquals("选择空调品牌", text(activity, R.id.title_name));
        assertEquals(Arrays.asList("格力", "海尔", "美的"), TestSupport.visibleTexts(brands));

        EditText search = (EditText) activity.findViewById(R.id.brand_search);
        search.setText("ge");
        TestSupport.settle(200);
        assertEquals(Collections.singletonList("格力"), TestSupport.visibleTexts(brands));
        search.setText("美");
        TestSupport.settle(200);
        assertEquals(Collections.singletonList("美的"), TestSupport.visibleTexts(brands));
        search.setText("");
        TestSupport.settle(200);
        assertEquals(Arrays.asList("格力", "海尔", "美的"), TestSupport.visibleTexts(brands));

        touchLetter((HintSideBar) activity.findViewById(R.id.hint_side_bar), 13); // M
        TestSupport.settle(200);
        assertEquals(2, brands.getSelectedItemPosition());

        brands.performItemClick(brands.getChildAt(0), 0, 0);
        TestSupport.waitFor("the IR test", 3000, () -> "测试按键(1/2)".equals(text(activity, R.id.tv_count)));
        assertEquals("格力空调", text(activity, R.id.title_name));
    }

    @Test
    public void anOperatorWithoutBoxesShowsTheEmptyView() {
        System.setProperty("stub.location.province", "北京市");
        System.setProperty("stub.location.city", "北京市");
        System.setProperty("stub.location.district", "海淀区");
        final AddHomeDeviceActivity activity = openType(0);
        assertTrue(TestSupport.answerPermissions(activity, true));
        TestSupport.waitFor("the operators", 3000, () -> "歌华有线".equals(text(activity, R.id.tv_stb_operator)));
        activity.findViewById(R.id.rl_stb_operator).performClick();
        TestSupport.settle(200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView operators = (ListView) popup.getContentView().findViewById(R.id.list_view);
        operators.performItemClick(operators.getAdapter().getView(2, null, operators), 2, 2);
        TestSupport.settle(200);
        assertEquals("中国联通IPTV", text(activity, R.id.tv_stb_operator));

        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.waitFor("the empty view", 3000, () -> activity.findViewById(R.id.not_data).isShown());
        assertEquals(false, activity.findViewById(R.id.lv_brand).isShown());
    }
}
