package com.solnodor.voice.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.solnodor.voice.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help topics, the help pages they open, and the hotline call from the help screen. */
@RunWith(RobolectricTestRunner.class)
public class UsedHelpActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void topicsOpenTheirPages() {
        UsedHelpActivity help = Robolectric.buildActivity(UsedHelpActivity.class).setup().get();
        assertEquals("使用帮助", text(help, R.id.title_name));
        RecyclerView topics = help.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the topics", 2000, () -> topics.findViewHolderForAdapterPosition(2) != null);
        assertEquals("小英使用说明", text(topics.findViewHolderForAdapterPosition(0).itemView, R.id.tv_item_text));
        assertEquals("网络配置帮助", text(topics.findViewHolderForAdapterPosition(1).itemView, R.id.tv_item_text));
        assertEquals("语音使用技巧", text(topics.findViewHolderForAdapterPosition(2).itemView, R.id.tv_item_text));

        // the speaker's use: its zoomable picture
        DeviceHelpActivity page = open(help, topics, 0);
        assertEquals("小英使用说明", text(page, R.id.title_name));
        assertZoomablePicture(page, R.mipmap.device_detail);

        // Wi-Fi setup: the tips with their four pictures
        page = open(help, topics, 1);
        assertEquals("网络配置帮助", text(page, R.id.title_name));
        assertTrue(text(page, R.id.tv_tip1).contains("APP连接超时，提示联网失败"));
        assertTrue(text(page, R.id.tv_tip3).contains("检查您输入的密码是否正确"));
        assertTrue(text(page, R.id.tv_tip4).contains("开启个人热点"));
        int[][] pictures = {{R.id.product_img, R.drawable.pic_help_09}, {R.id.router_img, R.drawable.pic_help_03},
                {R.id.router_setting1_img, R.drawable.pic_help_12}, {R.id.router_setting2_img, R.drawable.pic_help_11}};
        for (int[] picture : pictures) {
            assertShows(page.findViewById(picture[0]), picture[1]);
        }

        // voice tips: four rows, the first two with the pictures the page names by number
        page = open(help, topics, 2);
        assertEquals("语音使用技巧", text(page, R.id.title_name));
        RecyclerView tips = page.findViewById(R.id.used_recycler_view);
        TestSupport.waitFor("the tips", 2000, () -> tips.getAdapter().getItemCount() == 4
                && tips.findViewHolderForAdapterPosition(0) != null);
        assertEquals("1、和小英说话的时候，语速尽量不要太快", tipText(tips, 0));
        assertShows(tipImage(tips, 0), R.drawable.pic_help_05);
        assertShows(tipImage(tips, 1), R.drawable.pic_help_06);
        assertEquals("4、在消息页面，点击“小英听错了”为小英纠错 ，小英才能越来越懂你", tipText(tips, 3));
        assertEquals(View.GONE, tipImage(tips, 2).getVisibility());
        assertEquals(View.GONE, tipImage(tips, 3).getVisibility());
    }

    @Test
    public void hotlineAsksForThePhonePermissionThenDialsTheNumberShown() {
        UsedHelpActivity help = Robolectric.buildActivity(UsedHelpActivity.class).setup().get();
        assertEquals("4008001234", text(help, R.id.tv_phone));
        help.findViewById(R.id.tv_phone).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(help).getLastRequestedPermission().requestedPermissions);

        TestSupport.answerPermissions(help, true);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void upgradeDownloadAndHotlineCallEachReachTheirOwnHandler() throws Exception {
        Field checked = UpgradeActivity.class.getDeclaredField("isUpgrade");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
        StandInServer.setUpgradeVersion("9.9.9");
        UsedHelpActivity help = Robolectric.buildActivity(UsedHelpActivity.class).setup().get();
        TestSupport.waitForWorkers("the upgrade dialog", 10000,
                () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the upgrade's storage grant downloads the app and places no call
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade_ensure).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(help).getLastRequestedPermission().requestedPermissions);
        TestSupport.answerPermissions(help, true);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertNull(shadowOf(help).getNextStartedActivity());

        // the phone grant calls and downloads nothing more
        help.findViewById(R.id.tv_phone).performClick();
        TestSupport.answerPermissions(help, true);
        assertEquals(Intent.ACTION_CALL, shadowOf(help).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    // ---- steps ----

    private static DeviceHelpActivity open(UsedHelpActivity help, RecyclerView topics, int position) {
        topics.findViewHolderForAdapterPosition(position).itemView.performClick();
        return TestSupport.followTo(help, DeviceHelpActivity.class);
    }

    /** The row at the position, scrolled into view first when it is off the screen. */
    private static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            TestSupport.settle(100);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String tipText(RecyclerView tips, int row) {
        return text(row(tips, row), R.id.tv_user_help);
    }

    private static ImageView tipImage(RecyclerView tips, int row) {
        return row(tips, row).findViewById(R.id.image_user_help);
    }

    /** The page's zoomable view has read the given picture (its size), fills the page and zooms up to 5 times. */
    static void assertZoomablePicture(DeviceHelpActivity page, int picture) {
        SubsamplingScaleImageView view = page.findViewById(R.id.sub_image_view);
        View content = page.findViewById(R.id.content_view);
        TestSupport.waitFor("the zoomable picture", 5000, () -> view.getSWidth() > 0 && view.getWidth() == view.getSWidth());
        assertTrue(view.getWidth() >= content.getWidth() && view.getHeight() >= content.getHeight());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(page.getResources(), picture, size);
        assertEquals(size.outWidth, view.getSWidth());
        assertEquals(size.outHeight, view.getSHeight());
        assertEquals(5.0f, view.getMaxScale(), 0f);
    }

    /** Glide has put the given picture into the view (the placeholder pictures differ in colour). */
    static void assertShows(ImageView view, int picture) {
        TestSupport.waitFor("a picture", 5000, () -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, view.getVisibility());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), picture);
        assertTrue(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2) != 0);
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
