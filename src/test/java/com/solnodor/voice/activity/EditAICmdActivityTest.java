/*
 * Tests the AI command editor reached from the AICmdActivity list: typing a command word, choosing
 * actions on their own pages, and saving to a fresh StandInServer. Each test opens the list
 * through addFromList, editFromList or addControlledFromList, which keep the list's controller in
 * mList so backToList can resume it later. The editor's pages are fragments that page() looks up
 * by type each time they reappear. Server state is read back as JSON through serverCommand and
 * StandInServer.getAICmds. Location behaviour is steered by the "stub.location.fail" system
 * property, which every test that sets it clears in a finally block so later tests start without
 * it.
 */
package com.solnodor.voice.activity;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.fragment.HomeControlFragment;
import com.solnodor.voice.fragment.InputAICmdFragment;
import com.solnodor.voice.fragment.PlayAudioFragment;
import com.solnodor.voice.fragment.QueryWeatherFragment;
import com.solnodor.voice.fragment.SelectAIControlFragment;
import com.solnodor.voice.fragment.XiaoYingSpeakFragment;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.stub.StandInServer;
import com.solnodor.voice.utils.ParseServerData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AI command editor and its pages (issue 12): word, actions, add, update. */
@RunWith(RobolectricTestRunner.class)
public class EditAICmdActivityTest {

    /**
     * Account of the signed-in user; every server read in the tests is scoped to it.
     */
    private String mAccountUuid;
    /**
     * Controller of the command list; the add and edit helpers set it and then pause and stop it,
     * and backToList resumes it.
     */
    private ActivityController<AICmdActivity> mList;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        // signIn returns the ids with the account uuid first.
        String[] ids = TestSupport.signIn("13800000000", "abc12345");
        mAccountUuid = ids[0];
        // Clears the in-memory home device list, so the home control page starts without one.
        VoiceApplication.setHomeDeviceBeans(null);
    }

    @Test
    public void newCommandWithAReplyIsAddedAndListed() throws Exception {
        // A fresh account's list shows three rows before anything is added; a seeded command makes
        // it four.
        EditAICmdActivity editor = addFromList(3);
        View input = page(editor, InputAICmdFragment.class);
        input.findViewById(R.id.focus_button).performClick();
        // The word page refuses an empty word with a toast and stays put.
        assertEquals("请输入正确的口令", ShadowToast.getTextOfLatestToast());

        View select = typeWord(editor, "叫爸爸");
        // The actions page hides its save button until at least one action is chosen.
        assertEquals(View.GONE, select.findViewById(R.id.focus_button).getVisibility());
        select.findViewById(R.id.xiaoying_speak).performClick();
        View speak = page(editor, XiaoYingSpeakFragment.class);
        ((EditText) speak.findViewById(R.id.word_input)).setText("我是你爸爸");
        // The white button on an action page keeps the choice and returns to the actions page
        // without saving to the server.
        speak.findViewById(R.id.white_button).performClick();

        select = page(editor, SelectAIControlFragment.class);
        assertEquals("我是你爸爸", rowValue(select, R.id.xiaoying_speak));
        assertTrue(rowChecked(select, R.id.xiaoying_speak));
        select.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = serverCommand("叫爸爸");
        // The reply alone is saved as one "qa" control, compared as the exact JSON the server
        // stored.
        assertEquals("[{\"ai_type\":\"qa\",\"param\":\"我是你爸爸\"}]", saved.getJSONArray("control").toString());
        RecyclerView list = backToList(4, "叫爸爸");
        // The new command lands in the last row, index 3 of 4, with its reply shown inside quotes.
        assertEquals("“我是你爸爸”", rowText(list, 3, R.id.item_ai_control));
    }

    @Test
    public void existingWordGivesItsToast() throws Exception {
        StandInServer.seedAICmd(mAccountUuid, "叫爸爸", "[{\"ai_type\":\"qa\",\"param\":\"晚安\"}]");
        EditAICmdActivity editor = addFromList(4);
        View select = typeWord(editor, "叫爸爸");
        select.findViewById(R.id.xiaoying_speak).performClick();
        View speak = page(editor, XiaoYingSpeakFragment.class);
        ((EditText) speak.findViewById(R.id.word_input)).setText("你好");
        // The focus button on an action page saves straight away, skipping the return to the
        // actions page.
        speak.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        assertEquals("该指令已存在", ShadowToast.getTextOfLatestToast());
        JSONArray all = new JSONArray(StandInServer.getAICmds(mAccountUuid));
        assertEquals(1, all.length());
        // The seeded command keeps its original reply, so the duplicate was refused rather than
        // merged.
        assertEquals("晚安", all.getJSONObject(0).getJSONArray("control").getJSONObject(0).getString("param"));
    }

    @Test
    public void nothingChosenGivesItsToasts() {
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "叫爸爸");

        select.findViewById(R.id.xiaoying_speak).performClick();
        page(editor, XiaoYingSpeakFragment.class).findViewById(R.id.focus_button).performClick();
        assertEquals("请至少选择一项控制", ShadowToast.getTextOfLatestToast());
        // Each refused page is left with back, which returns to the actions page for the next
        // case.
        editor.onBackPressed();

        page(editor, SelectAIControlFragment.class).findViewById(R.id.play_song).performClick();
        View audio = page(editor, PlayAudioFragment.class);
        audio.findViewById(R.id.music_radio).performClick();
        audio.findViewById(R.id.focus_button).performClick();
        // Choosing "by name" with no name typed gives the empty-content toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        editor.onBackPressed();

        page(editor, SelectAIControlFragment.class).findViewById(R.id.home_control).performClick();
        View home = page(editor, HomeControlFragment.class);
        // Gives the home page time to lay out its first row, the purifier, whose speed list is
        // built during layout.
        TestSupport.settle(300);
        // laying out the purifier's speed list does not choose the purifier
        assertFalse(((CompoundButton) home.findViewById(R.id.checkbox_group).findViewById(R.id.item_checkbox)).isChecked());
        home.findViewById(R.id.focus_button).performClick();
        assertEquals("请至少选择一个要控制的设备", ShadowToast.getTextOfLatestToast());
        editor.onBackPressed();

        // an action chosen, then switched off again
        select = page(editor, SelectAIControlFragment.class);
        select.findViewById(R.id.xiaoying_speak).performClick();
        View speak = page(editor, XiaoYingSpeakFragment.class);
        ((EditText) speak.findViewById(R.id.word_input)).setText("你好");
        speak.findViewById(R.id.white_button).performClick();
        select = page(editor, SelectAIControlFragment.class);
        // Clicks the row's own check box, which switches the chosen action off without reopening
        // its page.
        select.findViewById(R.id.xiaoying_speak).findViewById(R.id.item_check).performClick();
        select.findViewById(R.id.focus_button).performClick();
        assertEquals("请至少选择一项控制", ShadowToast.getTextOfLatestToast());

        TestSupport.settle(300);
        assertFalse(editor.isFinishing());
        // None of the refused attempts may reach the server's add path.
        assertEquals(0, StandInServer.getRequestCount("user/custom/control/add"));
    }

    @Test
    public void editedCommandIsUpdated() throws Exception {
        StandInServer.seedAICmd(mAccountUuid, "叫爸爸", "[{\"ai_type\":\"qa\",\"param\":\"晚安\"}]");
        // The seeded command is the fourth row, position 3.
        EditAICmdActivity editor = editFromList(4, 3);
        View input = page(editor, InputAICmdFragment.class);
        assertEquals("叫爸爸", ((EditText) input.findViewById(R.id.word_input)).getText().toString());

        View select = typeWord(editor, "叫爷爷");
        // The actions page is filled from the stored command, so the reply shows before its page
        // is opened.
        assertEquals("晚安", rowValue(select, R.id.xiaoying_speak));
        select.findViewById(R.id.xiaoying_speak).performClick();
        View speak = page(editor, XiaoYingSpeakFragment.class);
        EditText reply = speak.findViewById(R.id.word_input);
        assertEquals("晚安", reply.getText().toString());
        reply.setText("早点睡");
        speak.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONArray all = new JSONArray(StandInServer.getAICmds(mAccountUuid));
        // Still a single command on the server: the edit replaced the word and reply instead of
        // adding a second command.
        assertEquals(1, all.length());
        assertEquals("叫爷爷", all.getJSONObject(0).getString("word"));
        assertEquals("早点睡", all.getJSONObject(0).getJSONArray("control").getJSONObject(0).getString("param"));
        RecyclerView list = backToList(4, "叫爷爷");
        assertEquals("“早点睡”", rowText(list, 3, R.id.item_ai_control));
    }

    @Test
    public void anUnreadableAnswerGivesTheFailureToastAndKeepsTheEditor() {
        // The add path answers with something the app cannot parse, so the request fails on the
        // client side.
        StandInServer.garblePath("user/custom/control/add");
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "叫爸爸");
        select.findViewById(R.id.xiaoying_speak).performClick();
        View speak = page(editor, XiaoYingSpeakFragment.class);
        ((EditText) speak.findViewById(R.id.word_input)).setText("你好");
        speak.findViewById(R.id.focus_button).performClick();
        TestSupport.waitFor("the failure", 5000, () -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
        // The waiting dialog must close on failure as well, and the editor stays open for another
        // try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aRecreatedEditorStillHandsTheHomePageItsDeviceList() throws Exception {
        // One home device means two rows on the home page, the purifier row always coming first.
        addHomeDevice("空调", "B0000001", "1");
        ActivityController<EditAICmdActivity> controller = addControlledFromList();
        typeWord(controller.get(), "我回家了").findViewById(R.id.home_control).performClick();
        page(controller.get(), HomeControlFragment.class);
        // the page comes back with the editor, and asks the server again
        VoiceApplication.setHomeDeviceBeans(null);
        controller.recreate();
        final ViewGroup rows = page(controller.get(), HomeControlFragment.class).findViewById(R.id.checkbox_group);
        TestSupport.waitFor("devices", 5000, () -> rows.getChildCount() == 2);
        assertEquals("空调", deviceName(rows, 1));
    }

    @Test
    public void aHomeDeviceSavedWithPowerOnShowsItsSettings() throws Exception {
        addHomeDevice("空调", "B0000001", "1");
        StandInServer.seedAICmd(mAccountUuid, "我回家了", "[{\"ai_type\":\"homedevice\",\"param\":[{\"name\":\"ac\","
                + "\"param\":{\"power\":\"on\",\"speed\":\"3\",\"mode\":\"cold\",\"temp\":\"24\"}}]}]");
        EditAICmdActivity editor = editFromList(4, 3);
        typeWord(editor, "我回家了").findViewById(R.id.home_control).performClick();
        final ViewGroup rows = page(editor, HomeControlFragment.class).findViewById(R.id.checkbox_group);
        TestSupport.waitFor("devices", 5000, () -> rows.getChildCount() == 2);
        View ac = rows.getChildAt(1);
        // Power on shows the switch checked and the settings block visible, with the stored
        // temperature filled in.
        assertTrue(((CompoundButton) ac.findViewById(R.id.item_switch)).isChecked());
        assertEquals(View.VISIBLE, ac.findViewById(R.id.item_operation).getVisibility());
        assertEquals("24", ((EditText) ac.findViewById(R.id.item_temp_text)).getText().toString());
    }

    @Test
    public void aLocationFoundWhileASearchHidesItsRowIsTheOneSaved() {
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "天气");
        // the first fix fails; the next one, 3 s later, comes while a search hides the location row
        System.setProperty("stub.location.fail", "true");
        try {
            select.findViewById(R.id.query_weather).performClick();
            View weather = page(editor, QueryWeatherFragment.class);
            assertTrue(TestSupport.answerPermissions(editor, true));
            final RecyclerView cities = weather.findViewById(R.id.recyclerview_public);
            // 52 rows: the location row, headings and cities together, as the full list shows
            // them.
            TestSupport.waitFor("the cities", 2000, () -> cities.getAdapter().getItemCount() == 52);
            EditText search = weather.findViewById(R.id.city_search);
            search.setText("杭");
            System.setProperty("stub.location.fail", "false");
            // 3.5 s covers the retry described above, so the fix arrives while the search text
            // still hides the location row.
            TestSupport.settle(3500);
            // Emptying the search brings the full list back, with the location row first again.
            search.setText("");
            TestSupport.settle(300);
            cityView(cities, 0).performClick();
        } finally {
            System.clearProperty("stub.location.fail");
        }
        // The location found during the search is the one shown and saved, not the earlier
        // failure.
        assertEquals("深圳市", rowValue(page(editor, SelectAIControlFragment.class), R.id.query_weather));
    }

    @Test
    public void aClosedEditorsWeatherPageHearsNoLaterFailedFixes() throws Exception {
        ActivityController<EditAICmdActivity> first = addControlledFromList();
        typeWord(first.get(), "出差天气").findViewById(R.id.query_weather).performClick();
        final RecyclerView located = page(first.get(), QueryWeatherFragment.class).findViewById(R.id.recyclerview_public);
        assertTrue(TestSupport.answerPermissions(first.get(), true));
        TestSupport.waitFor("located", 5000, () -> "深圳市".equals(cityAt(located, 0)));
        pickCity(first.get(), "成都");
        page(first.get(), SelectAIControlFragment.class).findViewById(R.id.focus_button).performClick();
        waitFinished(first.get());
        // Takes the first editor through the rest of its lifecycle, so any location listener it
        // left behind would now belong to a destroyed page.
        first.pause().stop().destroy();

        System.setProperty("stub.location.fail", "true");
        try {
            EditAICmdActivity editor = addFromList(4);
            typeWord(editor, "回家天气").findViewById(R.id.query_weather).performClick();
            final RecyclerView cities = page(editor, QueryWeatherFragment.class).findViewById(R.id.recyclerview_public);
            // The second editor's location row shows the failure text; 15 s leaves room for the
            // failed attempts.
            TestSupport.waitFor("the failure", 15000, () -> "定位失败，点击重试".equals(cityAt(cities, 0)));
            pickCity(editor, "北京");
            page(editor, SelectAIControlFragment.class).findViewById(R.id.focus_button).performClick();
            waitFinished(editor);
        } finally {
            System.clearProperty("stub.location.fail");
        }
        // The first command keeps its own city, so the later failed fixes changed nothing it had
        // saved.
        assertEquals("成都", serverCommand("出差天气").getJSONArray("control").getJSONObject(0).getString("param"));
        assertEquals("北京", serverCommand("回家天气").getJSONArray("control").getJSONObject(0).getString("param"));
    }

    @Test
    public void albumOnlyAudioCanBeSwitchedOff() throws Exception {
        StandInServer.seedAICmd(mAccountUuid, "讲故事", "[{\"ai_type\":\"qa\",\"param\":\"好的\"},"
                + "{\"ai_type\":\"play_xmly\",\"param\":{\"album\":\"西游记\",\"type\":\"\"}}]");
        EditAICmdActivity editor = editFromList(4, 3);
        View select = typeWord(editor, "讲故事");
        assertEquals("西游记", rowValue(select, R.id.play_song));
        assertTrue(rowChecked(select, R.id.play_song));

        // Switching the audio row off leaves only the reply in the saved control.
        select.findViewById(R.id.play_song).findViewById(R.id.item_check).performClick();
        select.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        assertEquals("[{\"ai_type\":\"qa\",\"param\":\"好的\"}]",
                serverCommand("讲故事").getJSONArray("control").toString());
    }

    @Test
    public void weatherOfACityFromTheListOrTheCurrentLocation() throws Exception {
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "天气");
        select.findViewById(R.id.query_weather).performClick();
        View weather = page(editor, QueryWeatherFragment.class);
        assertTrue(TestSupport.answerPermissions(editor, true));
        final RecyclerView cities = weather.findViewById(R.id.recyclerview_public);
        // Row 0 is the current location once the permission is granted and the fix comes in.
        TestSupport.waitFor("located", 5000, () -> "深圳市".equals(cityAt(cities, 0)));
        assertEquals(52, cities.getAdapter().getItemCount());
        assertTrue(TestSupport.visibleTexts(cities).containsAll(Arrays.asList("当前位置", "全部城市", "鞍山")));

        // the letter bar: G brings 广州 into view
        LinearLayoutManager layout = (LinearLayoutManager) cities.getLayoutManager();
        // Before the letter tap, only the top of the list is visible.
        assertTrue(layout.findLastVisibleItemPosition() < 10);
        // Index 7 in the bar's order "#", A, B, … is G.
        touchLetter(weather.findViewById(R.id.hint_side_bar), 7);
        TestSupport.settle(300);
        // The tap scrolls so the G section comes into view, making that city the last fully
        // visible row.
        assertEquals("广州", cityAt(cities, layout.findLastCompletelyVisibleItemPosition()));

        // search by pinyin, then by name
        EditText search = weather.findViewById(R.id.city_search);
        search.setText("hangz");
        TestSupport.settle(300);
        // A pinyin prefix matches cities by their pinyin: here two cities, in list order.
        assertEquals(2, cities.getAdapter().getItemCount());
        assertEquals(Arrays.asList("常州", "杭州"), Arrays.asList(cityAt(cities, 0), cityAt(cities, 1)));
        search.setText("州");
        TestSupport.settle(300);
        // A single character that many city names contain leaves more than five rows.
        assertTrue(cities.getAdapter().getItemCount() > 5);
        search.setText("杭");
        TestSupport.settle(300);
        // Row 0 is tapped after the search, so it is the first match, not the location row.
        cityView(cities, 0).performClick();

        select = page(editor, SelectAIControlFragment.class);
        assertEquals("杭州", rowValue(select, R.id.query_weather));
        assertTrue(rowChecked(select, R.id.query_weather));

        // the current location
        select.findViewById(R.id.query_weather).performClick();
        weather = page(editor, QueryWeatherFragment.class);
        final RecyclerView again = weather.findViewById(R.id.recyclerview_public);
        TestSupport.waitFor("located", 5000, () -> "深圳市".equals(cityAt(again, 0)));
        // On reopening, row 0 is the current location again, and tapping it chooses it.
        cityView(again, 0).performClick();
        select = page(editor, SelectAIControlFragment.class);
        assertEquals("深圳市", rowValue(select, R.id.query_weather));
        select.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        assertEquals("[{\"ai_type\":\"weather\",\"param\":\"深圳市\"}]",
                serverCommand("天气").getJSONArray("control").toString());
    }

    @Test
    public void homeDevicesOfTheHotelRoom() throws Exception {
        addHomeDevice("空调", "B0000001", "1");
        addHomeDevice("电视", "B0000002", "1");
        addHomeDevice("客厅灯", "A1B2C301", "1");
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "我回家了");
        select.findViewById(R.id.home_control).performClick();
        View home = page(editor, HomeControlFragment.class);
        final ViewGroup rows = home.findViewById(R.id.checkbox_group);
        // Four rows: the purifier row first, then the three added devices in the order they were
        // added.
        TestSupport.waitFor("devices", 5000, () -> rows.getChildCount() == 4);
        assertEquals(Arrays.asList("空气净化器", "空调", "电视", "客厅灯"), Arrays.asList(
                deviceName(rows, 0), deviceName(rows, 1), deviceName(rows, 2), deviceName(rows, 3)));

        ((Spinner) rows.getChildAt(0).findViewById(R.id.item_select)).setSelection(2);
        View ac = rows.getChildAt(1);
        ac.findViewById(R.id.item_switch).performClick();
        assertEquals(View.VISIBLE, ac.findViewById(R.id.item_operation).getVisibility());
        ((Spinner) ac.findViewById(R.id.item_mode_select)).setSelection(1);
        ((Spinner) ac.findViewById(R.id.item_speed_select)).setSelection(3);
        EditText temp = ac.findViewById(R.id.item_temp_text);
        // Temperatures above 30 and below 16 are each refused with the range toast when the page
        // is left.
        temp.setText("31");
        TestSupport.settle(200);
        home.findViewById(R.id.white_button).performClick();
        assertEquals("温度范围为16~30℃", ShadowToast.getTextOfLatestToast());
        temp.setText("15");
        home.findViewById(R.id.white_button).performClick();
        assertEquals("温度范围为16~30℃", ShadowToast.getTextOfLatestToast());
        temp.setText("24");
        // The TV row is switched on, which gives power=on with no other settings.
        rows.getChildAt(2).findViewById(R.id.item_switch).performClick();
        // The light row is only ticked and never switched, so it is saved with power=off.
        rows.getChildAt(3).findViewById(R.id.item_checkbox).performClick();
        home.findViewById(R.id.white_button).performClick();

        select = page(editor, SelectAIControlFragment.class);
        String shown = rowValue(select, R.id.home_control);
        // The actions row lists every chosen device by name.
        for (String name : new String[]{"空气净化器", "空调", "电视", "客厅灯"}) {
            assertTrue(shown, shown.contains(name));
        }
        select.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        JSONArray control = serverCommand("我回家了").getJSONArray("control");
        // All chosen devices go into a single homedevice control whose param array holds one entry
        // per device.
        assertEquals(1, control.length());
        assertEquals("homedevice", control.getJSONObject(0).getString("ai_type"));
        Map<String, String> devices = new HashMap<>();
        JSONArray param = control.getJSONObject(0).getJSONArray("param");
        for (int i = 0; i < param.length(); i++) {
            JSONObject p = param.getJSONObject(i).getJSONObject("param");
            List<String> keys = new ArrayList<>();
            // Only the keys present are collected, in a fixed order, so each device's settings
            // compare as one string.
            for (String k : new String[]{"power", "speed", "mode", "temp"}) {
                if (p.has(k)) {
                    keys.add(k + "=" + p.getString(k));
                }
            }
            devices.put(param.getJSONObject(i).getString("name"), String.join(",", keys));
        }
        assertEquals("speed=2", devices.get("af"));
        assertEquals("power=on,speed=3,mode=cold,temp=24", devices.get("ac"));
        assertEquals("power=on", devices.get("tv"));
        // The light is keyed by "switch" and its alias together, unlike the fixed names of the
        // other devices.
        assertEquals("power=off", devices.get("switch,客厅灯"));
    }

    @Test
    public void audioByTypeSongArtistOrXimalaya() throws Exception {
        EditAICmdActivity editor = addFromList(3);
        View select = typeWord(editor, "放首歌");

        View audio = openAudio(editor, select);
        ((Spinner) audio.findViewById(R.id.music_type_select)).setSelection(2);
        select = saveBack(editor, audio);
        assertEquals("流行", rowValue(select, R.id.play_song));

        audio = openAudio(editor, select);
        // The page reopens on the kind of choice saved last.
        assertTrue(((CompoundButton) audio.findViewById(R.id.music_type_radio)).isChecked());
        audio.findViewById(R.id.music_radio).performClick();
        ((EditText) audio.findViewById(R.id.music_name)).setText("稻香");
        select = saveBack(editor, audio);
        assertEquals("稻香", rowValue(select, R.id.play_song));

        audio = openAudio(editor, select);
        audio.findViewById(R.id.singer_radio).performClick();
        ((EditText) audio.findViewById(R.id.singer_name)).setText("周杰伦");
        select = saveBack(editor, audio);
        assertEquals("周杰伦", rowValue(select, R.id.play_song));

        audio = openAudio(editor, select);
        audio.findViewById(R.id.music_singer_radio).performClick();
        ((EditText) audio.findViewById(R.id.music_name_singer)).setText("稻香");
        ((EditText) audio.findViewById(R.id.music_singer_name)).setText("周杰伦");
        select = saveBack(editor, audio);
        String both = rowValue(select, R.id.play_song);
        assertTrue(both, both.contains("稻香") && both.contains("周杰伦"));

        audio = openAudio(editor, select);
        audio.findViewById(R.id.xmly_type_radio).performClick();
        ((Spinner) audio.findViewById(R.id.xmly_type_select)).setSelection(1);
        select = saveBack(editor, audio);
        // Each new audio choice replaces the previous one; the row shows only the latest.
        assertEquals("相声", rowValue(select, R.id.play_song));

        audio = openAudio(editor, select);
        assertTrue(((CompoundButton) audio.findViewById(R.id.xmly_type_radio)).isChecked());
        audio.findViewById(R.id.xmly_radio).performClick();
        ((EditText) audio.findViewById(R.id.xmly_name)).setText("西游记");
        audio.findViewById(R.id.focus_button).performClick();

        waitFinished(editor);
        JSONArray control = serverCommand("放首歌").getJSONArray("control");
        // Only the final album choice is saved, as a single play_xmly control.
        assertEquals(1, control.length());
        assertEquals("play_xmly", control.getJSONObject(0).getString("ai_type"));
        assertEquals("西游记", control.getJSONObject(0).getJSONObject("param").getString("album"));
    }

    // ---- steps ----

    /** Opens the list (expecting its rows) and its add button's editor. */
    private EditAICmdActivity addFromList(int rows) {
        // Builds and resumes the list, then waits for it to be laid out with the expected row
        // count before tapping add.
        mList = Robolectric.buildActivity(AICmdActivity.class).setup();
        waitForRows(rows);
        mList.get().findViewById(R.id.add_ai_cmd).performClick();
        return toEditor();
    }

    /** Opens the list of three rows and its add button's editor, whose lifecycle the test then drives. */
    private ActivityController<EditAICmdActivity> addControlledFromList() {
        mList = Robolectric.buildActivity(AICmdActivity.class).setup();
        waitForRows(3);
        mList.get().findViewById(R.id.add_ai_cmd).performClick();
        // Puts the list into the background, as starting the editor would.
        mList.pause().stop();
        // Builds the editor from the intent the list started, so the test owns its controller and
        // can recreate or destroy it.
        return Robolectric.buildActivity(EditAICmdActivity.class, shadowOf(mList.get()).getNextStartedActivity()).setup();
    }

    /** Opens the list (expecting its rows) and taps the row at the position. */
    private EditAICmdActivity editFromList(int rows, int position) {
        mList = Robolectric.buildActivity(AICmdActivity.class).setup();
        RecyclerView list = waitForRows(rows);
        // Taps the row's content view, which opens the editor on that command.
        row(list, position).findViewById(R.id.content).performClick();
        return toEditor();
    }

    private EditAICmdActivity toEditor() {
        // Pauses and stops the list first, so that a later backToList drives a real restart and
        // reload.
        mList.pause().stop();
        EditAICmdActivity editor = TestSupport.followTo(mList.get(), EditAICmdActivity.class);
        // Gives the editor's first page time to settle before the test uses it.
        TestSupport.settle(200);
        return editor;
    }

    /** Back from the editor: the list starts again and reloads, with the word in its last row. */
    private RecyclerView backToList(final int rows, final String lastWord) {
        // Restarts the list as returning from the editor would; the list reloads on this restart.
        mList.start().resume();
        final RecyclerView list = waitForRows(rows);
        // Also waits for the last row's word, because the count alone can already match before the
        // reload; in the edit test it is four both before and after.
        TestSupport.waitFor("reload", 5000, () -> lastWord.equals(rowText(list, rows - 1, R.id.item_ai_word)));
        return list;
    }

    private RecyclerView waitForRows(final int rows) {
        final RecyclerView list = mList.get().findViewById(R.id.recycler_view);
        // Also waits for adapter updates to finish and for row 0's view to exist, so that row()
        // finds laid-out holders.
        TestSupport.waitFor(rows + " rows", 5000, () -> list.getAdapter().getItemCount() == rows
                && !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** The list's row at the position, scrolled into view first when it is off the screen. */
    private static View row(RecyclerView list, int position) {
        // Off-screen rows have no view holder, so the list scrolls to the position and settles
        // before looking again; positions beyond the list's item count have no holder at all.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            TestSupport.settle(100);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The view of the editor's page of that type once it is shown. */
    private static View page(final EditAICmdActivity editor, final Class<? extends Fragment> type) {
        final View[] view = new View[1];
        // Polls up to 3 s and skips fragments that are hidden, not resumed or without a view, so
        // an earlier page still held by the fragment manager is never returned.
        TestSupport.waitFor(type.getSimpleName(), 3000, () -> {
            for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed() && !f.isHidden() && f.getView() != null) {
                    view[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return view[0];
    }

    /** Types the word on the first page and goes on to the actions page. */
    private static View typeWord(EditAICmdActivity editor, String word) {
        // The word page must be the one showing; the next button opens the actions page only when
        // the word is not empty.
        View input = page(editor, InputAICmdFragment.class);
        ((EditText) input.findViewById(R.id.word_input)).setText(word);
        input.findViewById(R.id.focus_button).performClick();
        return page(editor, SelectAIControlFragment.class);
    }

    private static View openAudio(EditAICmdActivity editor, View select) {
        select.findViewById(R.id.play_song).performClick();
        return page(editor, PlayAudioFragment.class);
    }

    /**
     * The white button keeps the page's choice and returns to the actions page.
     */
    private static View saveBack(EditAICmdActivity editor, View page) {
        page.findViewById(R.id.white_button).performClick();
        return page(editor, SelectAIControlFragment.class);
    }

    /**
     * Each action row holds its current choice in item_value and its on/off state in item_check.
     */
    private static String rowValue(View select, int row) {
        return ((TextView) select.findViewById(row).findViewById(R.id.item_value)).getText().toString();
    }

    private static boolean rowChecked(View select, int row) {
        return ((CompoundButton) select.findViewById(row).findViewById(R.id.item_check)).isChecked();
    }

    private static void waitFinished(final EditAICmdActivity editor) {
        // The editor closes itself only after the server has answered with success.
        TestSupport.waitFor("editor closed", 5000, editor::isFinishing);
    }

    private JSONObject serverCommand(String word) throws Exception {
        JSONArray all = new JSONArray(StandInServer.getAICmds(mAccountUuid));
        for (int i = 0; i < all.length(); i++) {
            if (word.equals(all.getJSONObject(i).getString("word"))) {
                return all.getJSONObject(i);
            }
        }
        // A missing word fails the test and shows everything the server holds.
        throw new AssertionError(word + " not at the server: " + all);
    }

    /** A home device of room 酒店 at the server, added through the app's own command. */
    private static void addHomeDevice(String alias, String addrid, String switchNumber) throws Exception {
        // Packs the device the way the app does, in room 酒店, and sends it through the app's own
        // HTTP task.
        String data = ParseServerData.packAddHomeDeviceData("0001", "0001", "酒店", alias, addrid, switchNumber, "");
        String ret = VoiceApplication.getHttpTask().syncCommitControlCmd(CmdFactory.addHomeDevice(data));
        // Status 0 in the server's reply means the device was added.
        assertEquals(0, new JSONObject(ret).getInt("status"));
    }

    private static String deviceName(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString();
    }

    /** The city row's text view at the adapter position (bound on demand). */
    private static TextView cityView(RecyclerView cities, int position) {
        // Assumes the position has already been bound; the city text is the first child of the
        // row's item_group.
        RecyclerView.ViewHolder holder = cities.findViewHolderForAdapterPosition(position);
        ViewGroup group = holder.itemView.findViewById(R.id.item_group);
        return (TextView) group.getChildAt(0);
    }

    /** Searches the weather page for the city and taps it. */
    private static void pickCity(EditAICmdActivity editor, String city) {
        View weather = page(editor, QueryWeatherFragment.class);
        ((EditText) weather.findViewById(R.id.city_search)).setText(city);
        TestSupport.settle(300);
        cityView(weather.findViewById(R.id.recyclerview_public), 0).performClick();
    }

    private static String cityAt(RecyclerView cities, int position) {
        return cityView(cities, position).getText().toString();
    }

    /** A finger put down on the letter bar at the letter's place ("#", A…Z), then lifted. */
    private static void touchLetter(View bar, int index) {
        // Takes the middle of the letter's slot among 27 equal slots: with 540 px of height inside
        // the padding, index 7 gives 540 × 7.5 / 27 = 150 px below the top padding.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * (index + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same spot, in the middle of the bar's width.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }
}
