/*
 * Checks SkillActivity's list of 22 skills grouped by category, and the SkillDetailActivity that a
 * row tap opens. row() reaches a position by scrolling it into view first, and texts() reads every
 * TextView child of a LinearLayout in order. The single test walks the whole list collecting the
 * visible category headers, then checks a few rows' name, example and icon. Last, it taps row 19
 * and inspects the detail page's title, picture, texts and both command lists.
 */
package com.solnodor.voice.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkillActivityTest {

    @Before
    public void setUp() {
        // Starts every test from a fresh server state.
        TestSupport.freshServer();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out, so the
        // list scrolls there and gets 100 ms to lay out before the second lookup; a position still
        // missing would then throw NullPointerException.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            TestSupport.settle(100);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(LinearLayout group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView, so the group must hold only TextViews or the cast
            // throws ClassCastException.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void skillsByCategoryWithTheirFirstExampleAndATapShowsTheDetail() {
        SkillActivity skills = Robolectric.buildActivity(SkillActivity.class).setup().get();
        assertEquals("技能说明", text(skills.getWindow().getDecorView(), R.id.title_name));
        RecyclerView list = skills.findViewById(R.id.recycler_view);
        // Waits up to 2000 ms for the first row to be bound, the sign that the skills have loaded.
        TestSupport.waitFor("the skills", 2000, () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(22, list.getAdapter().getItemCount());

        // the category header shows on each category's first row only
        List<String> headers = new ArrayList<>();
        // A header counts only when its view is VISIBLE; recording position and text together
        // checks both where each category starts and its name, e.g. position 5 starts the second
        // category after rows 0 to 4.
        for (int i = 0; i < 22; i++) {
            View header = row(list, i).findViewById(R.id.tv_sortName);
            if (header.getVisibility() == View.VISIBLE) {
                headers.add(i + " " + ((TextView) header).getText());
            }
        }
        assertEquals(Arrays.asList("0 基本控制", "5 百度百科", "6 有声内容", "9 音乐", "10 儿童", "12 娱乐",
                "16 生活服务", "20 智能家居"), headers);

        // each row: name and first example (the description where it has none)
        assertEquals("设备联网", text(row(list, 0), R.id.tv_skill_name));
        // Row 0 has no example, so its example view carries the skill's description instead.
        assertEquals("长按顶部联网按钮3秒可以进入联网模式，通过我的页面智慧小英设置功能中的切换网络来给设备重新联网。",
                text(row(list, 0), R.id.tv_eg_text_skill));
        assertEquals("空气净化器", text(row(list, 1), R.id.tv_skill_name));
        assertEquals("小英小英，打开空气净化器", text(row(list, 1), R.id.tv_eg_text_skill));
        assertEquals("小英小英，我想听相声", text(row(list, 6), R.id.tv_eg_text_skill));
        // getCreatedFromResId reports which drawable resource the ImageView was given, so the icon
        // is compared by resource id rather than by pixels.
        assertEquals(R.mipmap.ic_xmly,
                shadowOf(((ImageView) row(list, 6).findViewById(R.id.skill_image)).getDrawable()).getCreatedFromResId());

        // a tap opens its detail: picture, name, description, example commands and a sample dialogue
        row(list, 19).performClick();
        // Gets the detail screen started by the tap on row 19, a skill in the 生活服务 category.
        SkillDetailActivity detail = TestSupport.followTo(skills, SkillDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        assertEquals("使用详情", text(page, R.id.title_name));
        assertEquals(R.mipmap.spec_select,
                shadowOf(((ImageView) detail.findViewById(R.id.skill_image)).getDrawable()).getCreatedFromResId());
        assertEquals("查询高铁、机票", text(page, R.id.tv_skill_name));
        // On the detail page this view holds the category name rather than an example.
        assertEquals("生活服务", text(page, R.id.tv_eg_text_skill));
        assertEquals("贴心的查询服务", text(page, R.id.folder_text_view));
        assertEquals(Arrays.asList("小英小英，帮我查一下明天从合肥到上海的动车票", "小英小英，来一张去北京的火车票",
                "小英小英，合肥到北京的火车有票吗", "小英小英，帮我查一下明天从上海到北京的机票"),
                texts((LinearLayout) detail.findViewById(R.id.voice_command)));
        assertEquals(Arrays.asList("小英小英，看一下到上海的火车票", "您想什么时候出发呢", "小英小英，明天去",
                "您想从哪里出发呢", "小英小英，合肥"),
                texts((LinearLayout) detail.findViewById(R.id.interaction_voice_command)));
        // Both tip labels must show because this skill has example commands and a sample dialogue.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_tip).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.interaction_tip).getVisibility());
    }
}
