/*
 * Robolectric tests of the Me tab of MainActivity, checked through started intents, dialogs,
 * toasts and files in the app cache. setUp signs in and writes the login name and password under
 * the account folder. openMeTab builds the activity and waits until the messages tab has written
 * its cache file. Only then does it switch to Me and keep the tab's root view. Cache tests compare
 * the shown size with FileUtils' own count of the cache and check which files survive a clear.
 */
package com.solnodor.voice.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.activity.AICmdActivity;
import com.solnodor.voice.activity.AboutActivity;
import com.solnodor.voice.activity.AlarmClockActivity;
import com.solnodor.voice.activity.CollectActivity;
import com.solnodor.voice.activity.DeviceHelpActivity;
import com.solnodor.voice.activity.DeviceSettingActivity;
import com.solnodor.voice.activity.LoginActivity;
import com.solnodor.voice.activity.MainActivity;
import com.solnodor.voice.activity.MessageManagerActivity;
import com.solnodor.voice.activity.QuestActivity;
import com.solnodor.voice.activity.SkillActivity;
import com.solnodor.voice.activity.TimeTaskActivity;
import com.solnodor.voice.activity.UsedHelpActivity;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMeFragmentTest {

    private Context mContext;
    private String mAccount;
    private String mDevice;
    private MainActivity mMain;
    private View mMe;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        String[] ids = TestSupport.signIn("13800000001", "abc123");
        // ids[0] is the account folder that holds the login files. ids[1] is the device folder
        // where the messages tab writes message_cache.json.
        mAccount = ids[0];
        mDevice = ids[1];
        mContext = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setString(mContext, null, "old_bind_device", ids[1]);
        FileUtils.writeFileCache(mContext, ids[0] + "/login_name", "13800000001");
        FileUtils.writeFileCache(mContext, ids[0] + "/login_pwd", "abc123");
    }

    private void openMeTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the messages tab caches its first page (and the conversations it names) in the background: let it finish
        // first, as the size the Me tab shows is counted once, when it opens
        TestSupport.waitFor("the messages cached", 5000, () -> FileUtils.isExistCache(mContext, mDevice + "/message_cache.json"));
        mMain.findViewById(R.id.rb_content_avater).performClick();
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMeFragment) {
                mMe = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) mMe.findViewById(id)).getText().toString();
    }

    /**
     * The tests expect the tab's cache text to equal this formatting of the current cache size, so
     * the two can be compared as strings.
     */
    private String cacheSize() {
        return FileUtils.getPrintSize(FileUtils.getCacheSize(mContext));
    }

    @Test
    public void showsUserNameFromStoredLogin() {
        openMeTab();
        assertEquals("13800000001", text(R.id.tv_user_name));
    }

    @Test
    public void menuRowsOpenTheirScreens() {
        openMeTab();
        // Each pair holds a clickable view id and the activity it must start. The id's entry name
        // is used as the assertion message, so a failure names the row. Both alarm-clock rows are
        // expected to open the same activity.
        Object[][] rows = {
                {R.id.image_message, MessageManagerActivity.class},
                {R.id.layout_xiaoying_kown, DeviceHelpActivity.class},
                {R.id.layout_time_task, TimeTaskActivity.class},
                {R.id.layout_vomit_trough, QuestActivity.class},
                {R.id.layout_help, UsedHelpActivity.class},
                {R.id.layout_myequip, SkillActivity.class},
                {R.id.layout_setting, DeviceSettingActivity.class},
                {R.id.layout_collect_new, CollectActivity.class},
                {R.id.layout_help_phone, AboutActivity.class},
                {R.id.layout_alarm_clock, AlarmClockActivity.class},
                {R.id.layout_alarm_clock_new, AlarmClockActivity.class},
                {R.id.layout_ai_cmd_new, AICmdActivity.class},
        };
        for (Object[] row : rows) {
            mMe.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(mMain).getNextStartedActivity();
            assertEquals(mContext.getResources().getResourceEntryName((Integer) row[0]),
                    ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // No intent is left over, so each click started exactly one activity.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void clearCacheAsksThenEmptiesCacheKeepingLoginFiles() {
        // A 3000-character file of 'x' makes the cache larger than 3000 bytes. The account's
        // message cache is also written, so the test can check it is removed while the login files
        // beside it stay.
        FileUtils.writeFileCache(mContext, "ircode/tv.json", new String(new char[3000]).replace('\0', 'x'));
        FileUtils.writeFileCache(mContext, mAccount + "/message_cache.json", "[]");
        openMeTab();
        // The size text can appear after the tab opens, so the test waits until it matches the
        // counted size.
        TestSupport.waitFor("the cache size", 5000, () -> text(R.id.cache_size).equals(cacheSize()));
        assertTrue(FileUtils.getCacheSize(mContext) > 3000);

        mMe.findViewById(R.id.layout_cache_clear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(TestSupport.visibleTexts(ask.getWindow().getDecorView()).contains("清除缓存"));
        // tv_connection confirms the clear, while the next test cancels through tv_exit.
        ask.findViewById(R.id.tv_connection).performClick();
        TestSupport.waitFor("the clear", 5000, () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the shown size must be counted again and match the emptied cache.
        TestSupport.waitFor("the new size", 5000, () -> text(R.id.cache_size).equals(cacheSize()));
        assertFalse(ask.isShowing());
        assertFalse(FileUtils.isExistCache(mContext, "ircode/tv.json"));
        assertFalse(FileUtils.isExistCache(mContext, mAccount + "/message_cache.json"));
        // login_name and login_pwd must survive the clear, even though message_cache.json in the
        // same account folder is gone.
        assertEquals("13800000001", FileUtils.readFileCache(mContext, mAccount + "/login_name"));
        assertEquals("abc123", FileUtils.readFileCache(mContext, mAccount + "/login_pwd"));
    }

    @Test
    public void cancelledClearKeepsCache() {
        FileUtils.writeFileCache(mContext, "ircode/tv.json", "x");
        openMeTab();
        mMe.findViewById(R.id.layout_cache_clear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_exit).performClick();
        // Waits 300 ms so that any background clear could run, then checks that no toast appeared
        // and the file is still there.
        TestSupport.settle(300);
        assertFalse(ask.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(FileUtils.isExistCache(mContext, "ircode/tv.json"));
    }

    @Test
    public void logOutReturnsToLogin() {
        openMeTab();
        mMe.findViewById(R.id.exit_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        // Both checks matter: starting LoginActivity alone would leave MainActivity behind it.
        assertTrue(mMain.isFinishing());
    }
}
