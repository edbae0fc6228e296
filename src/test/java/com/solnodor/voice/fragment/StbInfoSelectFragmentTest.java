/*
 * Tests the set-top-box info screen of AddHomeDeviceActivity. The area comes either from location
 * or from a three-wheel city picker, the area decides the operator list, and the chosen operator
 * decides whether the brand selector opens the IR test or a brand list. openStbInfo reaches the
 * screen by clicking the first device type. openOperators, pick and rows work on the operator
 * popup's ListView through its adapter, and pickArea turns the picker wheels that collectWheels
 * finds. The cases are the located path, the denied-location path, a picked operator dropped when
 * the area changes, and an area lookup answered after the activity is destroyed.
 */
package com.solnodor.voice.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AddHomeDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set-top box info: where the user lives, which operator, then on to the brands or the IR test. */
@RunWith(RobolectricTestRunner.class)
public class StbInfoSelectFragmentTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
    }

    private static AddHomeDeviceActivity openStbInfo() {
        // Builds a resumed activity and opens the set-top-box info screen on it.
        return openStbInfo(Robolectric.buildActivity(AddHomeDeviceActivity.class).setup());
    }

    /**
     * Takes a controller so a test can later drive this same activity through pause, stop and
     * destroy.
     */
    private static AddHomeDeviceActivity openStbInfo(ActivityController<AddHomeDeviceActivity> controller) {
        AddHomeDeviceActivity activity = controller.get();
        final RecyclerView types = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits up to 3 s for the first grid row to exist, since clicking a row that is not laid
        // out would hit a null holder.
        TestSupport.waitFor("the type grid", 3000, () -> types.findViewHolderForAdapterPosition(0) != null);
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.settle(300);
        return activity;
    }

    private static ListView openOperators(AddHomeDeviceActivity activity) {
        // The operator selector opens a PopupWindow, found after a 200 ms settle as the
        // application's latest popup.
        activity.findViewById(R.id.rl_stb_operator).performClick();
        TestSupport.settle(200);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.list_view);
    }

    private static void pick(ListView list, int position) {
        // Builds the row view from the adapter rather than taking a laid-out child, so any
        // position can be clicked; the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.settle(200);
    }

    /**
     * Gathers the texts of every adapter row, not only the visible children, in adapter order; an
     * empty adapter gives an empty list.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.addAll(TestSupport.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return names;
    }

    /** The city picker's wheels turned to the province, city and district at these places, then 确定. */
    private static void pickArea(AddHomeDeviceActivity activity, int province, int city, int district) {
        // Opens the city picker dialog.
        activity.findViewById(R.id.rl_stb_address).performClick();
        TestSupport.settle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<>();
        // Wheels are gathered depth-first in layout order and used as province, city and district;
        // each index is a position on its wheel, e.g. 0, 0, 3 is the fourth district of the first
        // city of the first province.
        collectWheels(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setCurrentItem(province);
        wheels.get(1).setCurrentItem(city);
        wheels.get(2).setCurrentItem(district);
        // 确定 applies the choice, which starts the operator lookup for the new area.
        TestSupport.withText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Recursive walk: a WheelView is added and not searched further, other ViewGroups are searched
     * child by child, and any other view is skipped.
     */
    private static void collectWheels(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void locatesTheUserAndGoesOnWithThePickedOperator() {
        final AddHomeDeviceActivity activity = openStbInfo();
        assertEquals("机顶盒信息", text(activity, R.id.title_name));
        // Granting location fills the address and the area's first operator without any picking.
        assertTrue(TestSupport.answerPermissions(activity, true));
        TestSupport.waitFor("the operators", 3000, () -> "广东有线".equals(text(activity, R.id.tv_stb_operator)));
        assertEquals("广东省-深圳市-南山区", text(activity, R.id.tv_stb_address));
        // With this located default operator the selector reads 匹配遥控器 rather than 选择品牌.
        assertEquals("匹配遥控器", text(activity, R.id.select_brand));

        ListView operators = openOperators(activity);
        assertEquals(Arrays.asList("广东有线", "天威视讯", "中国电信IPTV"), rows(operators));
        // Picking index 1 replaces the operator shown on the screen.
        pick(operators, 1);
        assertEquals("天威视讯", text(activity, R.id.tv_stb_operator));

        // an operator of type 0 goes straight to the IR test
        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.waitFor("the IR test", 3000, () -> "测试按键(1/2)".equals(text(activity, R.id.tv_count)));
        assertEquals("天威视讯机顶盒", text(activity, R.id.title_name));
    }

    @Test
    public void withoutLocationTheCityPickerGivesTheAreaAndAnIptvOperatorLeadsToItsBrands() {
        final AddHomeDeviceActivity activity = openStbInfo();
        // Denying location brings up an alert titled 定位权限; it is dismissed by hand so the flow can
        // go on.
        assertTrue(TestSupport.answerPermissions(activity, false));
        TestSupport.settle(200);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals("定位权限", shadowOf(settings).getTitle().toString());
        settings.dismiss();

        // With no operator yet, the brand selector only shows a toast asking for one.
        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.settle(200);
        assertEquals("请您先选择运营商", ShadowToast.getTextOfLatestToast());

        // The area now comes from the picker; its lookup fills the first operator for that area.
        pickArea(activity, 0, 0, 3); // 北京市-北京市-海淀区
        TestSupport.waitFor("the operators", 3000, () -> "歌华有线".equals(text(activity, R.id.tv_stb_operator)));
        assertEquals("北京市-北京市-海淀区", text(activity, R.id.tv_stb_address));

        ListView operators = openOperators(activity);
        assertEquals(Arrays.asList("歌华有线", "中国电信IPTV", "中国联通IPTV"), rows(operators));
        // Index 1 of this list is an IPTV operator, which turns the selector text into 选择品牌 and
        // leads to a brand list instead of the IR test.
        pick(operators, 1);
        assertEquals("选择品牌", text(activity, R.id.select_brand));
        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.waitFor("the brands", 3000, () -> activity.findViewById(R.id.lv_brand).isShown());
        assertEquals("选择机顶盒品牌", text(activity, R.id.title_name));
        assertEquals(Arrays.asList("创维", "华为", "中兴"), TestSupport.visibleTexts(activity.findViewById(R.id.lv_brand)));
    }

    @Test
    public void anOperatorPickedInAnAreaWithMoreIsNotKeptForTheNextArea() {
        final AddHomeDeviceActivity activity = openStbInfo();
        assertTrue(TestSupport.answerPermissions(activity, true));
        TestSupport.waitFor("the operators", 3000, () -> "广东有线".equals(text(activity, R.id.tv_stb_operator)));
        // Index 2 exists in the first area's three operators but not in the two of the next area.
        pick(openOperators(activity), 2); // the third of 南山区's three
        pickArea(activity, 2, 0, 2); // 广东省-广州市-天河区, which has two
        // Waits for the new address, then settles 200 ms more so the new area's operator answer
        // has been handled before the check.
        TestSupport.waitFor("the new area", 3000, () -> "广东省-广州市-天河区".equals(text(activity, R.id.tv_stb_address)));
        TestSupport.settle(200);
        activity.findViewById(R.id.rl_selector_stb_brand).performClick();
        TestSupport.settle(200);
        // The earlier pick was cleared, not carried over, so the selector asks for an operator
        // again.
        assertEquals("请您先选择运营商", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAreaLookupAnsweredAfterTheScreenIsClosedIsDropped() {
        // Keeps the controller so the activity can be destroyed while the area lookup is still
        // pending.
        ActivityController<AddHomeDeviceActivity> controller = Robolectric.buildActivity(AddHomeDeviceActivity.class).setup();
        AddHomeDeviceActivity activity = openStbInfo(controller);
        assertTrue(TestSupport.answerPermissions(activity, false));
        TestSupport.settle(200);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        pickArea(activity, 0, 0, 3);
        // Destroys the activity straight after confirming the area, before the lookup's answer has
        // been handled.
        controller.pause().stop().destroy();
        // Leaves 500 ms for the late answer; the test only checks that nothing fails meanwhile and
        // that the activity stays destroyed.
        TestSupport.settle(500);
        assertTrue(activity.isDestroyed());
    }
}
