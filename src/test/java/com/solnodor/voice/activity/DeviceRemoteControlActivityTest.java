/*
 * Robolectric tests for DeviceRemoteControlActivity run against StandInServer. setUp seeds an
 * account with one bound device and stores both ids in shared preferences, so the commands the
 * screen sends are recorded under mDeviceUuid and can be read back with StandInServer.getCommands.
 * build() and open() start the screen with an alias that chooses its panel (电视, 机顶盒, 空调, 净化器控制)
 * and an attach naming the channel file. Commands and polls run on worker threads and are awaited
 * with TestSupport.waitForWorkers, while the screen's own time limits are reached by idling the
 * main looper. tearDown cancels the shared HTTP task's command-status and device-info polls, so
 * neither outlives a test.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.ChannelBean;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceRemoteControlActivityTest {

    /**
     * Toast text shown when a button is pressed while an earlier command is still running.
     */
    private static final String BUSY = "请等待执行完成！";

    private String mDeviceUuid;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = StandInServer.seedAccountWithDevice("13800000000", "pwd123");
        // ids[0] is the account uuid and ids[1] the device uuid, stored under account_uuid and
        // bind_device_uuid.
        mDeviceUuid = ids[1];
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "account_uuid", ids[0]);
        SharedPreferenceUtils.setString(RuntimeEnvironment.getApplication(), null, "bind_device_uuid", ids[1]);
        // These flags are static, so a value set during one test would remain for the next unless
        // reset here.
        DeviceRemoteControlActivity.isUsedAirFilter = false;
        DeviceRemoteControlActivity.isUsedTv = false;
        DeviceRemoteControlActivity.isUsedAc = false;
    }

    @After
    public void tearDown() {
        // The polls live on the HTTP task held by VoiceApplication, not on a screen, so finishing
        // an activity does not end them.
        VoiceApplication.getHttpTask().cancelPollCmdStatus();
        VoiceApplication.getHttpTask().stopPollDeviceInfo();
    }

    @Test
    public void eachTypeShowsItsPanelAndTheSwitchCoversIt() throws Exception {
        // the device list: the IR devices the add-device wizard saved on the speaker
        addHomeDevice("0101", "电视", "");
        addHomeDevice("0102", "机顶盒", "");
        addHomeDevice("0103", "空调", "");
        // Waits for at least four rows before it reads the first three, which are the devices
        // added above.
        final SmartHomeManagerActivity list = Robolectric.buildActivity(SmartHomeManagerActivity.class).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestSupport.waitForWorkers("the device list", 10000, () -> rows.getChildCount() >= 4);
        // The expected control in each device's panel: the TV and the set-top box both show
        // tv_power, and the air conditioner shows ac_power_btn.
        int[] panels = {R.id.tv_power, R.id.tv_power, R.id.ac_power_btn};
        for (int i = 0; i < 3; i++) {
            String alias = ((TextView) rows.getChildAt(i).findViewById(R.id.tv_home_device_name)).getText().toString();
            rows.getChildAt(i).performClick();
            DeviceRemoteControlActivity remote = TestSupport.followTo(list, DeviceRemoteControlActivity.class);
            assertEquals(alias, ((TextView) remote.findViewById(R.id.title_name)).getText().toString());
            // The alias is the assertion message, so a failure names the device whose panel was
            // missing.
            assertTrue(alias, remote.findViewById(panels[i]) != null);
            assertSwitchCoversPanel(remote);
        }

        // the home tab's air purifier row
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_content_skill).performClick();
        // Switching tabs posts fragment work to the main looper; idling it makes the home
        // fragment's view exist before it is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView homeRows = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.solnodor.voice.fragment.MainHomeFragment) {
                homeRows = f.getView().findViewById(R.id.recycler_view);
            }
        }
        final RecyclerView home = homeRows;
        TestSupport.waitForWorkers("the home rows", 10000, () -> home.getChildCount() >= 2);
        home.getChildAt(1).findViewById(R.id.item_layout).performClick();
        DeviceRemoteControlActivity filter = TestSupport.followTo(main, DeviceRemoteControlActivity.class);
        assertEquals("净化器控制", ((TextView) filter.findViewById(R.id.title_name)).getText().toString());
        assertTrue(filter.findViewById(R.id.clean_power) != null);
        assertSwitchCoversPanel(filter);
    }

    /**
     * Every panel starts under the disable_view cover; turning is_switch on removes the cover and
     * a second click puts it back.
     */
    private void assertSwitchCoversPanel(DeviceRemoteControlActivity remote) {
        View cover = remote.findViewById(R.id.disable_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        remote.findViewById(R.id.is_switch).performClick();
        assertEquals(View.GONE, cover.getVisibility());
        remote.findViewById(R.id.is_switch).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void aCommandShowsExecutingThenSuccessAndBlocksTheButtonsMeanwhile() {
        final DeviceRemoteControlActivity remote = open("净化器控制", "");
        remote.findViewById(R.id.is_switch).performClick();
        // Holding /control/status leaves the command unfinished, so the executing tip stays up
        // while a second button is tried.
        StandInServer.holdPath("/control/status");
        remote.findViewById(R.id.clean_wind_speed_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在执行…", tip(remote));
        remote.findViewById(R.id.clean_vol_add).performClick();
        // The second press is refused with BUSY and sends nothing, as the single recorded command
        // below shows.
        assertEquals(BUSY, ShadowToast.getTextOfLatestToast());

        StandInServer.releasePaths();
        TestSupport.waitForWorkers("the success tip", 10000, () -> "执行成功".equals(tip(remote)));
        // The wind-speed press is recorded as airFilter 0003 followed by a space and an empty
        // value.
        assertEquals(Arrays.asList("airFilter 0003 "), StandInServer.getCommands(mDeviceUuid));
        // The next press is made only after the success tip has hidden, and it yields a second
        // recorded command.
        TestSupport.waitFor("the tip to hide", 3000, () -> remote.findViewById(R.id.control_tip).getVisibility() == View.GONE);
        remote.findViewById(R.id.clean_vol_add).performClick();
        TestSupport.waitForWorkers("the second command", 10000, () -> StandInServer.getCommands(mDeviceUuid).size() == 2);
    }

    @Test
    public void aCommandFailsOnControlFailOnANetworkErrorAndAfterTwentySeconds() throws Exception {
        final DeviceRemoteControlActivity remote = open("净化器控制", "");
        remote.findViewById(R.id.is_switch).performClick();

        // the server never finishes it: the status poll gives up and reports control/fail (main clock stands still)
        StandInServer.holdCommands(true);
        // mPollCmdTimeout is cut to 1500 ms by reflection so the held command's poll gives up
        // quickly; finally restores it because the HTTP task is shared across tests.
        Field timeout = VoiceApplication.getHttpTask().getClass().getDeclaredField("mPollCmdTimeout");
        timeout.setAccessible(true);
        long original = timeout.getLong(VoiceApplication.getHttpTask());
        timeout.setLong(VoiceApplication.getHttpTask(), 1500);
        try {
            remote.findViewById(R.id.clean_vol_add).performClick();
            TestSupport.waitForWorkers("the failed tip", 10000, () -> "执行失败".equals(tip(remote)));
        } finally {
            timeout.setLong(VoiceApplication.getHttpTask(), original);
        }
        // Giving up must also report the failure to the server on /control/fail.
        assertTrue(StandInServer.getRequestCount("/control/fail") > 0);

        // network error
        StandInServer.failPath("/control/add");
        remote.findViewById(R.id.clean_vol_add).performClick();
        TestSupport.waitForWorkers("the network toast", 10000,
                () -> "您的网络不太好！请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // On a network error the screen shows the toast and the tip stays hidden instead of
        // showing the executing text.
        assertEquals(View.GONE, remote.findViewById(R.id.control_tip).getVisibility());
        // Cleared so that /control/add answers again for the next step.
        StandInServer.clearFailures();

        // no answer at all: the screen's own 20 s guard
        StandInServer.holdPath("/control/status");
        remote.findViewById(R.id.clean_vol_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在执行…", tip(remote));
        // Idling the main looper for 20 s fires the screen's own timer while /control/status is
        // still held, so the tip turns to 执行失败 with no reply from the server.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertEquals("执行失败", tip(remote));
        StandInServer.releasePaths();
        // Cancels the status poll that the release lets run, so it cannot change the tip or call
        // the server after the test.
        VoiceApplication.getHttpTask().cancelPollCmdStatus();
    }

    @Test
    public void theDeviceInfoPollRefreshesTheAcAndAirFilterPanelsUntilTheScreenIsLeft() {
        ActivityController<DeviceRemoteControlActivity> ac = build("空调", "");
        final DeviceRemoteControlActivity remote = ac.get();
        remote.findViewById(R.id.is_switch).performClick();
        final View info = remote.findViewById(R.id.ac_info_show);
        final TextView temp = remote.findViewById(R.id.ac_temp_show);
        // The AC info row is INVISIBLE rather than GONE before power-on, and it becomes VISIBLE
        // once the device info reports the AC on.
        assertEquals(View.INVISIBLE, info.getVisibility());
        remote.findViewById(R.id.ac_power_btn).performClick();
        TestSupport.waitForWorkers("the AC on", 10000, () -> info.getVisibility() == View.VISIBLE);
        // After power-on the panel is filled from the device info: 26 in the
        // IntroCondLightFree.otf font, mode 制冷 and speed 风速 自动.
        assertEquals("26", temp.getText().toString());
        assertTrue(shadowOf(temp.getTypeface()).getFontDescription().getFamilyName().contains("IntroCondLightFree.otf"));
        assertEquals("制冷", ((TextView) remote.findViewById(R.id.ac_mode_txt)).getText().toString());
        assertEquals("风速 自动", ((TextView) remote.findViewById(R.id.ac_speed_txt)).getText().toString());
        // A press made while the previous tip still shows would be refused with BUSY, so the test
        // waits for the tip to hide first.
        waitIdle(remote);
        remote.findViewById(R.id.ac_temp_add_btn).performClick();
        // The temperature moves from 26 to 27 only when a later device-info poll reports it.
        TestSupport.waitForWorkers("27 degrees", 10000, () -> "27".equals(temp.getText().toString()));
        ac.pause().stop();

        // the air filter's panel: speed, volume, play/pause
        ActivityController<DeviceRemoteControlActivity> filterController = build("净化器控制", "");
        final DeviceRemoteControlActivity filter = filterController.get();
        filter.findViewById(R.id.is_switch).performClick();
        final TextView volume = filter.findViewById(R.id.clean_volume);
        final View play = filter.findViewById(R.id.clean_play);
        TestSupport.waitForWorkers("the filter state", 10000, () -> "音量：5".equals(volume.getText().toString()));
        assertEquals("风速：1档", ((TextView) filter.findViewById(R.id.clean_speed)).getText().toString());
        // The drawable's source resource id tells the two button styles apart:
        // clean_pause_btn_style before the tap, clean_play_btn_style after it.
        assertEquals(R.drawable.clean_pause_btn_style, drawableOf(play));
        play.performClick();
        TestSupport.waitForWorkers("playing", 10000, () -> drawableOf(play) == R.drawable.clean_play_btn_style);

        // back to the main screen: the poll goes on
        filterController.pause();
        // MainActivity comes up between this screen's pause and stop, as it does when the user
        // goes back to the main screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        filterController.stop();
        assertPolling(true);

        // on to another screen: the poll stops
        ActivityController<DeviceRemoteControlActivity> again = build("净化器控制", "");
        again.pause();
        // This time AboutActivity comes up between pause and stop, so the screen is left for a
        // screen other than MainActivity.
        Robolectric.buildActivity(AboutActivity.class).setup();
        again.stop();
        assertPolling(false);
    }

    /**
     * Waits about realMillis of real time while the workers run: the condition is never true, so
     * waitForWorkers always ends in an AssertionError, which is swallowed.
     */
    private static void pause(long realMillis) {
        try {
            TestSupport.waitForWorkers("time", realMillis, () -> false);
        } catch (AssertionError timeIsUp) {
            // waited
        }
    }

    private static int drawableOf(View image) {
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void assertPolling(boolean polling) {
        // The 500 ms wait lets a poll already in flight land before the baseline count is taken,
        // so only a later request counts as a new poll.
        pause(500);
        final int before = StandInServer.getRequestCount("/cellphone/info/device/info");
        try {
            TestSupport.waitForWorkers("the next poll", 3500,
                    () -> StandInServer.getRequestCount("/cellphone/info/device/info") > before);
        } catch (AssertionError none) {
            // A timeout means no new device-info request came within 3500 ms, which passes only
            // when polling is expected to have stopped.
            assertFalse("polls stopped", polling);
            return;
        }
        assertTrue("polls go on", polling);
    }

    @Test
    public void theNumberPadSendsUpToThreeDigits() {
        final DeviceRemoteControlActivity remote = open("机顶盒", "");
        remote.findViewById(R.id.is_switch).performClick();
        remote.findViewById(R.id.tv_dial_btn).performClick();
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pad.isShowing());
        View pop = pad.getContentView();
        TextView number = pop.findViewById(R.id.number_show);
        for (int id : new int[]{R.id.tv_btn_1, R.id.tv_btn_0, R.id.tv_btn_5, R.id.tv_btn_7}) {
            pop.findViewById(id).performClick();
        }
        // Four digits were pressed but only three are kept: 1, 0 and 5 show 105, and the 7 is
        // dropped.
        assertEquals("105", number.getText().toString());
        pop.findViewById(R.id.tv_btn_back).performClick();
        pop.findViewById(R.id.tv_btn_back).performClick();
        pop.findViewById(R.id.tv_btn_8).performClick();
        // Two backspaces leave 1, and then 8 makes 18.
        assertEquals("18", number.getText().toString());
        pop.findViewById(R.id.tv_btn_ok).performClick();
        assertFalse(pad.isShowing());
        TestSupport.waitForWorkers("the success tip", 10000, () -> "执行成功".equals(tip(remote)));
        // OK closes the pad and sends the typed number as stb 0010 18.
        assertEquals(Arrays.asList("stb 0010 18"), StandInServer.getCommands(mDeviceUuid));
    }

    @Test
    public void theChannelListShowsCustomHotAndAllChannelsAndATapSendsTheChannel() throws Exception {
        String attach = putChannelFile("R100");
        List<ChannelBean> custom = new ArrayList<>();
        for (String name : new String[]{"CCTV-1 综合", "CCTV-2 财经", "CCTV-5 体育", "CCTV-13 新闻", "浙江卫视", "江苏卫视",
                "东方卫视", "广东卫视", "深圳卫视", "北京卫视"}) {
            ChannelBean bean = new ChannelBean();
            bean.setName(name);
            bean.setLogo("");
            bean.setMode("custom");
            custom.add(bean);
        }
        // Ten custom channels are cached first; they fill rows 0–9 under the 常看频道 header.
        FileUtils.writeFileCache(RuntimeEnvironment.getApplication(), FileUtils.CUSTOM_PROGRAM_PATH, new Gson().toJson(custom));

        ActivityController<DeviceRemoteControlActivity> controller = build("电视", attach);
        final DeviceRemoteControlActivity remote = controller.get();
        remote.findViewById(R.id.is_switch).performClick();
        final ListView list = openChannelList(remote);
        // Program titles arrive after the list is visible, so the test waits until row 22 no
        // longer shows the loading text.
        TestSupport.waitForWorkers("the titles", 10000, () -> list.getVisibility() == View.VISIBLE
                && !"正在获取节目…".equals(rowText(list, 22, R.id.program_title)));
        // 10 custom, 8 hot (asset), 6 from the file, which is sorted by pinyin
        assertEquals(24, list.getAdapter().getCount());
        // Rows 0–9 are custom, 10–17 hot and 18–23 from the file; only a section's first row shows
        // its header, so row 1 reads null.
        assertEquals("常看频道", rowText(list, 0, R.id.program_mode));
        assertEquals(null, rowText(list, 1, R.id.program_mode));
        assertEquals("热门频道", rowText(list, 10, R.id.program_mode));
        assertEquals("全部频道", rowText(list, 18, R.id.program_mode));
        // The file's six channels come out in pinyin order, not in their num order 1–6.
        assertEquals(Arrays.asList("CCTV-1 综合", "CCTV-5 体育", "东方卫视", "广东卫视", "湖南卫视", "深圳卫视"),
                Arrays.asList(rowText(list, 18, R.id.program_name), rowText(list, 19, R.id.program_name),
                        rowText(list, 20, R.id.program_name), rowText(list, 21, R.id.program_name),
                        rowText(list, 22, R.id.program_name), rowText(list, 23, R.id.program_name)));
        final String onNow = rowText(list, 22, R.id.program_title);
        // Which title the server reports for row 22 varies, so any title from the set passes.
        assertTrue(Arrays.asList("爸爸去哪儿", "快乐大本营", "天天向上", "金鹰独播剧场", "歌手", "我是大侦探").contains(onNow));
        assertEquals("暂无节目信息", rowText(list, 18, R.id.program_title));

        // the letter bar jumps to the first channel of the letter in the full list
        View bar = ((View) list.getParent()).findViewById(R.id.hint_side_bar);
        // Treats the bar as 27 equal slots; 8.5/27 of its height is the middle of the ninth slot.
        float y = bar.getHeight() * 8.5f / 27; // "H"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The bar selects row 22, 湖南卫视, the first entry for that letter in the full-list section.
        assertEquals(22, list.getSelectedItemPosition());

        // a tap sends the channel and puts it first in the custom list, which is written when the screen closes
        list.performItemClick(null, 22, 22);
        TestSupport.waitForWorkers("the success tip", 10000, () -> "执行成功".equals(tip(remote)));
        // A tapped channel is sent as stb 0008 followed by the channel name.
        assertEquals(Arrays.asList("stb 0008 湖南卫视"), StandInServer.getCommands(mDeviceUuid));
        remote.finish();
        // Finishing and then destroying the screen runs the step that writes the custom list to
        // the cache.
        controller.pause().stop().destroy();
        List<ChannelBean> written = new Gson().fromJson(FileUtils.readFileCache(RuntimeEnvironment.getApplication(),
                FileUtils.CUSTOM_PROGRAM_PATH), new TypeToken<List<ChannelBean>>() {
        }.getType());
        // The list stays at ten: 湖南卫视 is inserted at 0, the others shift down one, and 北京卫视 falls
        // off, so 深圳卫视 ends at index 9.
        assertEquals(10, written.size());
        assertEquals("湖南卫视", written.get(0).getName());
        assertEquals("CCTV-1 综合", written.get(1).getName());
        assertEquals("深圳卫视", written.get(9).getName());

        // opened again within 10 minutes: the titles come from the cache, which keeps the time they were fetched
        String fetched = new JSONObject(FileUtils.readFileCache(RuntimeEnvironment.getApplication(), "programs.json")).getString("date");
        // Two minutes is within that window, so the reopened screen must make no new
        // /program/current request and must leave the cached date unchanged.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(2));
        int asked = StandInServer.getRequestCount("/program/current");
        final DeviceRemoteControlActivity second = open("电视", attach);
        final ListView list2 = openChannelList(second);
        TestSupport.waitForWorkers("the list", 10000, () -> list2.getVisibility() == View.VISIBLE
                && onNow.equals(rowText(list2, 0, R.id.program_title)));
        // The reopened list starts with the just-tapped 湖南卫视, showing the same title that was seen
        // before.
        assertEquals("湖南卫视", rowText(list2, 0, R.id.program_name));
        assertEquals(asked, StandInServer.getRequestCount("/program/current"));
        assertEquals(fetched, new JSONObject(FileUtils.readFileCache(RuntimeEnvironment.getApplication(), "programs.json")).getString("date"));
    }

    @Test
    public void aChannelListThatCannotBeDownloadedShowsNoListOrTheRetryTip() throws Exception {
        // no file under the key
        DeviceRemoteControlActivity remote = open("电视", "infraredCode/电视/长虹/遥控码/R200.json@infraredCode/电视/长虹/节目表/R200/none.json");
        final TextView tip = (TextView) ((View) openChannelList(remote).getParent()).findViewById(R.id.no_data_tip);
        TestSupport.waitForWorkers("the empty tip", 10000, () -> "暂无节目单".equals(tip.getText().toString()));

        // no answer in 30 s: the retry tip; a tap loads again
        String attach = putChannelFile("R300");
        // Holding the file key, the part of attach after @, leaves the download unanswered so that
        // the screen's 30 s limit can be reached by idling the looper.
        StandInServer.holdPath(attach.split("@")[1]);
        DeviceRemoteControlActivity slow = open("机顶盒", attach);
        final ListView list = openChannelList(slow);
        final TextView retry = ((View) list.getParent()).findViewById(R.id.no_data_tip);
        assertEquals("数据加载中…", retry.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals("数据加载失败，点击重试", retry.getText().toString());
        retry.performClick();
        // Releasing the hold after the retry tap lets the download answer, so the list appears and
        // the tip is hidden.
        StandInServer.releasePaths();
        TestSupport.waitForWorkers("the list", 10000, () -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
    }

    private ListView openChannelList(DeviceRemoteControlActivity remote) {
        remote.findViewById(R.id.tv_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.program_guide);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row view straight from the adapter, so rows that are off screen can be
        // checked too; a hidden TextView reads as null.
        TextView text = list.getAdapter().getView(position, null, list).findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /** The channel file the add-device wizard uploads for a TV remote (lineup 天威视讯数字电视), as its attach. */
    private String putChannelFile(String rid) {
        // The key includes the device uuid; the attach returned below joins the remote-code path
        // and this key with @.
        String key = "infraredCode/电视/长虹/节目表/" + rid + "/" + mDeviceUuid + ".json";
        String channels = "[{\"num\":\"1\",\"cid\":\"106\",\"name\":\"深圳卫视\",\"logo\":\"http://logo.tvmao.example/channel/shenzhen.png\"},"
                + "{\"num\":\"2\",\"cid\":\"1\",\"name\":\"CCTV-1 综合\",\"logo\":\"http://logo.tvmao.example/channel/cctv1.png\"},"
                + "{\"num\":\"3\",\"cid\":\"105\",\"name\":\"广东卫视\",\"logo\":\"http://logo.tvmao.example/channel/guangdong.png\"},"
                + "{\"num\":\"4\",\"cid\":\"101\",\"name\":\"湖南卫视\",\"logo\":\"http://logo.tvmao.example/channel/hunan.png\"},"
                + "{\"num\":\"5\",\"cid\":\"104\",\"name\":\"东方卫视\",\"logo\":\"http://logo.tvmao.example/channel/dongfang.png\"},"
                + "{\"num\":\"6\",\"cid\":\"5\",\"name\":\"CCTV-5 体育\",\"logo\":\"http://logo.tvmao.example/channel/cctv5.png\"}]";
        StandInServer.putOssObject(key, channels.getBytes(StandardCharsets.UTF_8));
        return "infraredCode/电视/长虹/遥控码/" + rid + ".json@" + key;
    }

    private void waitIdle(final DeviceRemoteControlActivity remote) {
        TestSupport.waitFor("the tip to hide", 5000, () -> remote.findViewById(R.id.control_tip).getVisibility() == View.GONE);
    }

    // ---------------------------------------------------------------------------------------------

    private ActivityController<DeviceRemoteControlActivity> build(String alias, String attach) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceRemoteControlActivity.class);
        intent.putExtra("alias", alias);
        intent.putExtra("attach", attach);
        intent.putExtra("brandNumber", "");
        return Robolectric.buildActivity(DeviceRemoteControlActivity.class, intent).setup();
    }

    private DeviceRemoteControlActivity open(String alias, String attach) {
        return build(alias, attach).get();
    }

    private static String tip(DeviceRemoteControlActivity remote) {
        TextView tip = remote.findViewById(R.id.control_tip);
        // Returns null while the tip is hidden, so old text left in the view is not read as the
        // current state.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    /** As the add-device wizard saves an IR device on the speaker. */
    private void addHomeDevice(String addrid, String alias, String attach) throws Exception {
        // Packs the device record and commits it through syncCommitControlCmd before any screen is
        // built, so the list screens can load it.
        String data = ParseServerData.packAddHomeDeviceData("0008", "0001", "酒店", alias, addrid, "1", attach);
        VoiceApplication.getHttpTask().syncCommitControlCmd(CmdFactory.addHomeDevice(data));
    }
}
