/*
 * Pins down how ParseServerData turns server and cache text into beans and back. It covers
 * bound-device lists and the picks made from them, filter life, the shared device-info instance,
 * home devices by room, scanned groups, the modified/info mixture holding alarms and timers,
 * packing for commands, programs, AI commands, questions and cached messages. Small builders write
 * the JSON bodies so each test changes only the field it is about. Most parsers give null on a
 * non-zero status or bad JSON; the tests show where the result is instead an empty list, a message
 * code or a shared instance left unchanged.
 */
package com.solnodor.voice.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.bean.AlarmClockBean;
import com.solnodor.voice.bean.AnswerQuestionBean;
import com.solnodor.voice.bean.DeviceBean;
import com.solnodor.voice.bean.DeviceInfoBean;
import com.solnodor.voice.bean.FilterLifeBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.HomeDevicesBean;
import com.solnodor.voice.bean.MessageBean;
import com.solnodor.voice.bean.ProgramBean;
import com.solnodor.voice.bean.TimeTaskBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The parsing rules of ParseServerData that the screens' jobs rest on (util.md §1 and §5 shapes).
 */
@RunWith(RobolectricTestRunner.class)
public class ParseServerDataTest {

    /**
     * Builds one device entry; name and isSwitch are spliced in raw, so callers add quotes for
     * strings and can pass null or a bare number.
     */
    private static String device(String uuid, int isBinding, String name, String bindingTime, String isSwitch) {
        return "{\"deviceUuid\":\"" + uuid + "\",\"sn\":\"sn\",\"model\":\"m\",\"system\":\"s\",\"software\":\"1.0\","
                + "\"ssid\":\"wifi\",\"isBinding\":" + isBinding + ",\"deviceName\":" + name
                + ",\"bindingTime\":\"" + bindingTime + "\",\"isSwitch\":" + isSwitch + "}";
    }

    /**
     * Joins entries into JSON array text; no entries give [].
     */
    private static String devices(String... items) {
        return "[" + String.join(",", items) + "]";
    }

    @Test
    public void bindDevicesFromArrayOrText() throws Exception {
        // The same three devices are parsed once as a real array and once, in fromText, as escaped
        // text under data; both must give the same list.
        String array = devices(device("a", 1, "\"我的AI音箱\"", "2026-01-01 10:00:00", "\"1\""),
                device("b", 0, "null", "2026-01-01 10:00:00", "1"),
                device("c", 0, "\"卧室\"", "2026-01-01 10:00:00", "\"x\""));
        List<DeviceBean> fromArray = ParseServerData.parseBindDevices("{\"status\":0,\"data\":" + array + "}");
        List<DeviceBean> fromText = ParseServerData.parseBindDevices(
                new JSONObject().put("status", 0).put("data", array).toString());

        assertEquals(3, fromArray.size());
        assertEquals(3, fromText.size());
        assertEquals("a", fromText.get(0).getDeviceUuid());
        // the stock name and a null name both show as the app's device name
        assertEquals("我的智慧小英", fromArray.get(0).getDeviceName());
        assertEquals("我的智慧小英", fromArray.get(1).getDeviceName());
        assertEquals("卧室", fromArray.get(2).getDeviceName());
        // isSwitch as text, as number, and not a number
        assertEquals(1, fromArray.get(0).getIsSwitch());
        assertEquals(1, fromArray.get(1).getIsSwitch());
        assertEquals(0, fromArray.get(2).getIsSwitch());
        // bindingTime is exposed as the device's connection time, unchanged.
        assertEquals("2026-01-01 10:00:00", fromArray.get(0).getDeviceConnNetTime());
    }

    @Test
    public void bindDevicesNullOnErrorStatusOrBadJson() {
        // Non-zero status and unparsable text both give null, while status 0 with an empty array
        // gives an empty list, so callers must tell null from empty.
        assertNull(ParseServerData.parseBindDevices("{\"status\":1,\"data\":[]}"));
        assertNull(ParseServerData.parseBindDevices("not json"));
        assertTrue(ParseServerData.parseBindDevices("{\"status\":0,\"data\":[]}").isEmpty());
    }

    @Test
    public void switchableIsFirstAndBoundIsLast() {
        List<DeviceBean> list = ParseServerData.parseBindDevices("{\"status\":0,\"data\":" + devices(
                device("a", 1, "null", "t", "0"),
                device("b", 0, "null", "t", "1"),
                device("c", 1, "null", "t", "1")) + "}");

        // b and c both have isSwitch 1 and the first, b, is picked even though it is unbound; a
        // and c are both bound and the later one, c, is picked.
        assertEquals("b", ParseServerData.getDeviceCanSwitch(list).getDeviceUuid());
        assertEquals("c", ParseServerData.getDeviceBinding(list).getDeviceUuid());
        // Null lists give null rather than throwing.
        assertNull(ParseServerData.getDeviceCanSwitch(null));
        assertNull(ParseServerData.getDeviceBinding(null));
    }

    @Test
    public void newlyBoundDeviceWithinOneToFiftyNineSeconds() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Cuts now down to whole seconds to match the second precision of the formatted times, so
        // the offsets below are exact.
        long start = (System.currentTimeMillis() / 1000) * 1000;
        String same = format.format(new Date(start));
        String later = format.format(new Date(start + 30 * 1000));
        String tooLate = format.format(new Date(start + 60 * 1000));
        String earlier = format.format(new Date(start - 5 * 1000));

        List<DeviceBean> list = ParseServerData.parseBindDevices("{\"status\":0,\"data\":" + devices(
                device("old", 1, "null", earlier, "0"),
                device("unbound", 0, "null", later, "0"),
                device("new", 1, "null", later, "0")) + "}");
        // Only a bound device with a time 1 to 59 s after start counts: old is 5 s before, unbound
        // is not bound, new is 30 s after.
        assertEquals("new", ParseServerData.getDeviceBoundWithinMinute(list, start).getDeviceUuid());

        List<DeviceBean> none = ParseServerData.parseBindDevices("{\"status\":0,\"data\":" + devices(
                device("same", 1, "null", same, "0"),
                device("late", 1, "null", tooLate, "0"),
                device("unbound", 0, "null", later, "0")) + "}");
        // 0 s and 60 s are both outside the window and the third is unbound, so nothing qualifies.
        assertNull(ParseServerData.getDeviceBoundWithinMinute(none, start));
        assertNull(ParseServerData.getDeviceBoundWithinMinute(null, start));
    }

    @Test
    public void filterLifeCodes() {
        // Gears come as numbers or numeric text (secondGear "2"), and unknown keys such as other
        // are ignored.
        FilterLifeBean ok = ParseServerData.parseFilterData("{\"status\":0,\"data\":{\"firstGear\":1,\"secondGear\":\"2\","
                + "\"thirdGear\":3,\"fourthGear\":4,\"lifetime\":100,\"other\":\"x\"}}");
        assertEquals(ParseServerData.DATA_PARSE_SUCCESS, ok.getMsg());
        assertEquals(1, ok.getFirstGearTime());
        assertEquals(2, ok.getSecondGearTime());
        assertEquals(3, ok.getThirdGearTime());
        assertEquals(4, ok.getFourthGearTime());
        assertEquals(100, ok.getTotalTime());

        // Null data gives DATA_IS_NULL, status 1004 gives DEVICE_OFF_LINE, any other non-zero
        // status such as 500 also gives DATA_IS_NULL, and a non-numeric lifetime or unparsable
        // text gives DATA_PARSE_ERROR.
        assertEquals(ParseServerData.DATA_IS_NULL, ParseServerData.parseFilterData("{\"status\":0,\"data\":null}").getMsg());
        assertEquals(ParseServerData.DEVICE_OFF_LINE, ParseServerData.parseFilterData("{\"status\":1004}").getMsg());
        assertEquals(ParseServerData.DATA_IS_NULL, ParseServerData.parseFilterData("{\"status\":500}").getMsg());
        assertEquals(ParseServerData.DATA_PARSE_ERROR, ParseServerData.parseFilterData("{\"status\":0,\"data\":{\"lifetime\":\"x\"}}").getMsg());
        assertEquals(ParseServerData.DATA_PARSE_ERROR, ParseServerData.parseFilterData("oops").getMsg());
    }

    @Test
    public void deviceInfoWritesTheSharedInstance() throws Exception {
        // Values mix text and numbers (speed "2", vol 7, temp "26"), and power "on" reads as true.
        String data = "[{\"name\":\"airFilter\",\"value\":{\"speed\":\"2\",\"vol\":7,\"isPlaying\":true}},"
                + "{\"name\":\"ac\",\"value\":{\"power\":\"on\",\"temp\":\"26\",\"mode\":\"heat\",\"speed\":\"3\"}}]";
        DeviceInfoBean info = ParseServerData.parseDeviceInfo("{\"status\":0,\"data\":" + data + "}");
        // The parser fills and returns the DeviceInfoBean singleton, so each later call in this
        // test changes this same info.
        assertSame(DeviceInfoBean.getINSTANCE(), info);
        assertEquals(2, info.getAirFilterSpeed());
        assertEquals(7, info.getAirFilterVol());
        assertTrue(info.isAirFilterIsPlay());
        assertTrue(info.isAcPower());
        assertEquals(26, info.getAcTemp());
        assertEquals("heat", info.getAcMode());
        assertEquals("3", info.getAcSpeed());

        // data sent as escaped text parses the same; an ac entry alone leaves the air filter at its defaults
        String acOnly = "[{\"name\":\"ac\",\"value\":{\"power\":\"off\",\"temp\":20,\"mode\":\"cold\",\"speed\":\"auto\"}},"
                + "{\"name\":\"other\",\"value\":{}}]";
        ParseServerData.parseDeviceInfo(new JSONObject().put("status", 0).put("data", acOnly).toString());
        assertFalse(info.isAcPower());
        assertEquals(20, info.getAcTemp());
        // The earlier speed 2 and volume 7 are reset to 0 and 10, so each accepted parse starts
        // the air filter from these values rather than keeping the last ones.
        assertEquals(0, info.getAirFilterSpeed());
        assertEquals(10, info.getAirFilterVol());

        // fewer than two entries or another status change nothing
        ParseServerData.parseDeviceInfo("{\"status\":0,\"data\":[{\"name\":\"ac\",\"value\":{\"power\":\"on\",\"temp\":30,\"mode\":\"heat\",\"speed\":\"1\"}}]}");
        ParseServerData.parseDeviceInfo("{\"status\":1004,\"data\":" + data + "}");
        // Temp is still 20 from the ac-only parse: the one-entry array and status 1004 both left
        // the instance as it was.
        assertEquals(20, info.getAcTemp());
    }

    /**
     * Builds one home device; alias and room are spliced in raw, and room is left out when null,
     * so tests can pass JSON null or a missing key.
     */
    private static String homeDevice(String addrid, String alias, String room, String typeNumber) {
        return "{\"addrid\":\"" + addrid + "\",\"typeNumber\":\"" + typeNumber + "\",\"type\":\"t\",\"brandNumber\":\"0001\","
                + "\"brand\":\"b\",\"alias\":" + alias + (room == null ? "" : ",\"room\":" + room)
                + ",\"switchNumber\":\"1\",\"attach\":null,\"isAble\":1}";
    }

    @Test
    public void homeDevicesByRoom() {
        // Devices listed under a room have no room field of their own.
        String rooms = "{\"state\":true,\"rooms\":[{\"roomName\":\"酒店\",\"houseDevices\":["
                + homeDevice("01", "\"空调\"", null, "0001") + "," + homeDevice("02", "\"电视\"", null, "0002") + "]},"
                + "{\"roomName\":\"卧室\",\"houseDevices\":[]}]}";
        Map<String, List<HomeDeviceBean>> map = ParseServerData.parseHomeSmartDevice(rooms);

        // A room with no devices is still kept as a key with an empty list.
        assertEquals(2, map.size());
        assertTrue(map.get("卧室").isEmpty());
        HomeDeviceBean ac = map.get("酒店").get(0);
        assertEquals("01", ac.getAddrid());
        assertEquals("空调", ac.getAlias());
        // The room is taken from the enclosing roomName, and getIsBind is 1 for these devices.
        assertEquals("酒店", ac.getRoom());
        assertEquals(1, ac.getIsBind());
        assertEquals("电视", map.get("酒店").get(1).getAlias());
        // state false gives null.
        assertNull(ParseServerData.parseHomeSmartDevice("{\"state\":false}"));
    }

    @Test
    public void scannedDevicesGroupedByAddrid() {
        // The first and third entries share addrid 01 with different type numbers.
        String scan = "{\"state\":true,\"scanHouseDevices\":["
                + homeDevice("01", "null", "null", "0003") + "," + homeDevice("02", "\"灯\"", "\"客厅\"", "0004") + ","
                + homeDevice("01", "\"二路\"", "\"客厅\"", "0005") + "]}";
        List<HomeDevicesBean> groups = ParseServerData.parseScanDevices(scan);

        // Grouped by addrid in first-seen order; a group's type is its first entry's typeNumber,
        // 0003.
        assertEquals(2, groups.size());
        assertEquals("01", groups.get(0).getAddrid());
        assertEquals("0003", groups.get(0).getDeviceType());
        assertEquals(2, groups.get(0).getDeviceBeans().size());
        // JSON null alias, room and attach become ""
        HomeDeviceBean first = groups.get(0).getDeviceBeans().get(0);
        assertEquals("", first.getAlias());
        assertEquals("", first.getRoom());
        assertEquals("", first.getAttach());
        // The second group (02) keeps the room it was given.
        assertEquals("客厅", groups.get(1).getDeviceBeans().get(0).getRoom());
        assertNull(ParseServerData.parseScanDevices("{\"state\":false}"));
    }

    @Test
    public void mixtureDataIsTheDataTextOrNull() {
        // Gives the data object back as compact JSON text; null data, the text "null", a non-zero
        // status and bad JSON all give null.
        assertEquals("{\"modified\":\"A\",\"info\":[]}",
                ParseServerData.parseMixtureData("{\"status\":0,\"data\":{\"modified\":\"A\",\"info\":[]}}"));
        assertNull(ParseServerData.parseMixtureData("{\"status\":0,\"data\":null}"));
        assertNull(ParseServerData.parseMixtureData("{\"status\":0,\"data\":\"null\"}"));
        assertNull(ParseServerData.parseMixtureData("{\"status\":1,\"data\":{}}"));
        assertNull(ParseServerData.parseMixtureData("bad"));
    }

    @Test
    public void alarmsFromModifiedAndInfo() throws Exception {
        String alarms = "[{\"time\":\"07:30\",\"content\":\"起床\",\"expired\":false,\"hasRepeat\":true,\"repeat\":\"W1,W2\"},"
                + "{\"time\":\"2026-01-01 08:00:00\",\"content\":\"开会\",\"expired\":true,\"hasRepeat\":false,\"repeat\":\"\"}]";
        // info as an array and as text
        for (String info : new String[]{alarms, JSONObject.quote(alarms)}) {
            // getString gives JSON text whether info was an array or quoted text, so
            // parseAlarmClockInfo receives the same array both times.
            JSONObject data = new JSONObject(ParseServerData.parseMixtureData(
                    "{\"status\":0,\"data\":{\"modified\":\"B\",\"info\":" + info + "}}"));
            assertEquals("B", data.getString("modified"));
            List<AlarmClockBean> list = ParseServerData.parseAlarmClockInfo(data.getString("info"));
            assertEquals(2, list.size());
            assertEquals("07:30", list.get(0).getTime());
            assertEquals("起床", list.get(0).getContent());
            assertTrue(list.get(0).isHasRepeat());
            assertEquals("W1,W2", list.get(0).getRepeat());
            assertTrue(list.get(1).isExpired());
        }
        // a bad entry keeps the alarms before it
        assertEquals(1, ParseServerData.parseAlarmClockInfo("[{\"time\":\"07:30\",\"content\":\"c\",\"expired\":false,"
                + "\"hasRepeat\":false,\"repeat\":\"\"},{\"time\":\"x\"}]").size());
        // Unparsable text gives null, not an empty list.
        assertNull(ParseServerData.parseAlarmClockInfo("bad"));
    }

    @Test
    public void alarmsSentAsGsonReadBack() {
        // EditClockActivity sends the list as Gson JSON: its keys must be the ones parseAlarmClockInfo reads
        AlarmClockBean bean = new AlarmClockBean();
        bean.setTime("06:00");
        bean.setContent("跑步");
        bean.setHasRepeat(true);
        bean.setRepeat("W6,W7");
        // Round-trips through Gson's default field names; if a name differed from the key the
        // parser reads, content or repeat would come back empty here.
        List<AlarmClockBean> back = ParseServerData.parseAlarmClockInfo(new Gson().toJson(Arrays.asList(bean)));
        assertEquals(1, back.size());
        assertEquals("跑步", back.get(0).getContent());
        assertEquals("W6,W7", back.get(0).getRepeat());
        assertTrue(back.get(0).isHasRepeat());
    }

    @Test
    public void timersFromModifiedAndInfo() throws Exception {
        String info = "[{\"name\":\"ac\",\"opt\":{\"on\":\"08:00\",\"off\":\"09:00\",\"repeat\":\"W1\",\"hasRepeat\":true,"
                + "\"param\":{\"speed\":\"1\",\"mode\":\"cold\",\"temp\":\"26\"}}},"
                + "{\"name\":\"af\",\"opt\":{\"on\":\"10:00\",\"off\":\"11:00\",\"repeat\":\"\",\"hasRepeat\":false,"
                + "\"param\":{\"speed\":\"2\",\"mode\":\"heat\"}}}]";
        // info is quoted, so it arrives as text inside data.
        JSONObject data = new JSONObject(ParseServerData.parseMixtureData(
                "{\"status\":0,\"data\":{\"modified\":\"C\",\"info\":" + JSONObject.quote(info) + "}}"));
        List<TimeTaskBean> tasks = ParseServerData.parseTimeTaskInfo(data.getString("info"));

        assertEquals(2, tasks.size());
        TimeTaskBean ac = tasks.get(0);
        assertEquals("08:00", ac.getTimeOn());
        assertEquals("09:00", ac.getTimeOff());
        assertTrue(ac.isHasRepeat());
        // For ac, param holds speed, mode and temp.
        assertEquals("cold", ac.getParam().get("mode"));
        assertEquals("26", ac.getParam().get("temp"));
        // mode and temp are read only for "ac"
        assertEquals(1, tasks.get(1).getParam().size());
        // So af keeps speed alone even though mode was sent.
        assertEquals("2", tasks.get(1).getParam().get("speed"));
    }

    @Test
    public void timersPackedForTheCommandReadBack() throws Exception {
        TimeTaskBean task = new TimeTaskBean();
        task.setName("af");
        task.setTimeOn("07:00");
        task.setTimeOff("08:00");
        task.setRepeat("W1,W5");
        task.setHasRepeat(true);
        Map<String, String> param = new HashMap<>();
        param.put("speed", "3");
        // A null mode must be dropped when packing.
        param.put("mode", null);
        task.setParam(param);

        // Packs into an array whose items carry name and opt, the shape parseTimeTaskInfo reads
        // back.
        String json = ParseServerData.transitionTimerTaskData(Arrays.asList(task));
        // null values are left out of param
        assertFalse(new JSONArray(json).getJSONObject(0).getJSONObject("opt").getJSONObject("param").has("mode"));
        TimeTaskBean back = ParseServerData.parseTimeTaskInfo(json).get(0);
        assertEquals("af", back.getName());
        assertEquals("07:00", back.getTimeOn());
        assertEquals("08:00", back.getTimeOff());
        assertEquals("W1,W5", back.getRepeat());
        assertTrue(back.isHasRepeat());
        assertEquals("3", back.getParam().get("speed"));
    }

    @Test
    public void homeDevicePacking() throws Exception {
        // A null attach leaves the key out rather than writing null.
        JSONObject add = new JSONObject(ParseServerData.packAddHomeDeviceData("0001", "0002", "客厅", "灯", "01", "1", null));
        assertEquals("0001", add.getString("typeNumber"));
        assertEquals("客厅", add.getString("room"));
        assertFalse(add.has("attach"));
        // Removal carries just addrid and switchNumber.
        JSONObject remove = new JSONObject(ParseServerData.packRemoveHomeDeviceData("01", "2"));
        assertEquals("01", remove.getString("addrid"));
        assertEquals("2", remove.getString("switchNumber"));
    }

    @Test
    public void programsThroughGson() {
        // Gson maps the data items by field name; a non-zero status and null input both give null.
        List<ProgramBean> programs = ParseServerData.parseProgramData(
                "{\"status\":0,\"data\":[{\"channelName\":\"CCTV-1\",\"title\":\"新闻联播\",\"start\":\"19:00\"}]}");
        assertEquals(1, programs.size());
        assertEquals("CCTV-1", programs.get(0).getChannelName());
        assertEquals("新闻联播", programs.get(0).getTitle());
        assertNull(ParseServerData.parseProgramData("{\"status\":1,\"data\":[]}"));
        assertNull(ParseServerData.parseProgramData(null));
    }

    /**
     * Two AI commands: id 3 with one control of each handled ai_type, id 4 with an empty control
     * list.
     */
    private static final String AI_CMDS = "[{\"id\":3,\"word\":\"回家\",\"control\":["
            + "{\"ai_type\":\"play_music\",\"param\":{\"song\":\"晴天\",\"artist\":\"周杰伦\",\"type\":\"song\"}},"
            + "{\"ai_type\":\"homedevice\",\"param\":[{\"name\":\"空调\",\"param\":{\"power\":\"on\"}}]},"
            + "{\"ai_type\":\"play_xmly\",\"param\":{\"album\":\"相声\",\"type\":\"album\"}},"
            + "{\"ai_type\":\"weather\",\"param\":\"深圳\"}]},"
            + "{\"id\":4,\"word\":\"空\",\"control\":[]}]";

    @Test
    public void aiCommandsByType() throws Exception {
        // data is passed as a real array here.
        List<AICmdBean> cmds = ParseServerData.parseAICmdServerResult(
                new JSONObject().put("status", 0).put("data", new JSONArray(AI_CMDS)).toString());
        assertEquals(2, cmds.size());
        AICmdBean cmd = cmds.get(0);
        assertEquals(3, cmd.getId());
        assertEquals("回家", cmd.getCmdWord());
        Map<String, AICmdBean.Param> params = cmd.getParams();
        // Object params become string maps; homedevice's array becomes a map from device name to
        // that device's param as JSON text; a plain string param is kept as strParam.
        assertEquals("周杰伦", params.get("play_music").getMapParam().get("artist"));
        assertEquals("{\"power\":\"on\"}", params.get("homedevice").getMapParam().get("空调"));
        assertEquals("相声", params.get("play_xmly").getMapParam().get("album"));
        assertEquals("深圳", params.get("weather").getStrParam());
        // an empty control list leaves no params
        assertNull(cmds.get(1).getParams());

        // An empty data array and a non-zero status both give null.
        assertNull(ParseServerData.parseAICmdServerResult("{\"status\":0,\"data\":[]}"));
        assertNull(ParseServerData.parseAICmdServerResult("{\"status\":1002,\"data\":" + AI_CMDS + "}"));
    }

    @Test
    public void aiCommandPackedWithUsedParamsOnly() throws Exception {
        // parseAICmdJsonData takes the bare array, without the status wrapper.
        AICmdBean cmd = ParseServerData.parseAICmdJsonData(AI_CMDS).get(0);
        // params start as used; the ones marked unused are left out
        cmd.getParams().get("play_music").setHasUsed(false);
        cmd.getParams().get("play_xmly").setHasUsed(false);

        // Only homedevice and weather remain, and the loop does not rely on their order; each
        // keeps the shape it was parsed from.
        JSONArray packed = new JSONArray(ParseServerData.packAICmd(cmd));
        assertEquals(2, packed.length());
        for (int i = 0; i < packed.length(); i++) {
            JSONObject item = packed.getJSONObject(i);
            if (item.getString("ai_type").equals("homedevice")) {
                JSONObject device = item.getJSONArray("param").getJSONObject(0);
                assertEquals("空调", device.getString("name"));
                assertEquals("on", device.getJSONObject("param").getString("power"));
            } else {
                assertEquals("weather", item.getString("ai_type"));
                assertEquals("深圳", item.getString("param"));
            }
        }
        // A command with no params packs to "".
        assertEquals("", ParseServerData.packAICmd(new AICmdBean()));
    }

    @Test
    public void questionsJoinTheirParts() {
        List<AnswerQuestionBean> list = ParseServerData.parseQuestionMessage(
                "{\"feedbas\":[{\"date\":\"2026-01-01\",\"requestion\":\"a&b\",\"content\":\"c\",\"answer\":\"d\"}]}");
        // The & in requestion turns into a line break.
        assertEquals("a\nb", list.get(0).getQuestion());
        assertEquals("d", list.get(0).getAnswer());
        assertNull(ParseServerData.parseQuestionMessage("bad"));
    }

    /**
     * Builds a conversation entry whose messageInfo is the cache key of its message file.
     */
    private static String conversation(long id, String key) {
        return "{\"conId\":" + id + ",\"isMishear\":0,\"isMistake\":1,\"date\":\"2026-01-01 12:00:00\",\"messageInfo\":\"" + key + "\"}";
    }

    @Test
    public void messagesFromTheCachedFiles() {
        Context context = RuntimeEnvironment.getApplication();
        // One cached message per answer type, plus one that has neither type nor answer.
        FileUtils.writeFileCache(context, "msg/weather.json", "{\"question\":\"天气\",\"que_voice\":\"v1\",\"cover\":\"c\","
                + "\"type\":\"weather\",\"answer\":{\"weather\":\"晴\",\"toast\":\"今天晴\",\"tempRange\":\"20~28\",\"city\":\"深圳\",\"temp\":\"25\"}}");
        FileUtils.writeFileCache(context, "msg/chat.json", "{\"question\":\"你好\",\"que_voice\":\"v2\",\"cover\":\"c2\","
                + "\"type\":\"chat\",\"answer\":\"你好呀\"}");
        FileUtils.writeFileCache(context, "msg/song.json", "{\"question\":\"放歌\",\"que_voice\":\"v3\",\"cover\":\"c3\","
                + "\"type\":\"song\",\"answer\":{\"toast\":\"好的\",\"value\":\"晴天\",\"name\":\"周杰伦\"}}");
        FileUtils.writeFileCache(context, "msg/notice.json", "{\"question\":\"提醒\",\"que_voice\":\"v4\",\"cover\":\"c4\","
                + "\"type\":\"schdule_notice\",\"answer\":{\"time\":\"08:00\",\"answer\":\"开会\"}}");
        FileUtils.writeFileCache(context, "msg/bad.json", "{\"question\":\"坏\"}");

        List<MessageBean> list = ParseServerData.parseMessageList(context, "[" + conversation(1, "msg/weather.json") + ","
                + conversation(2, "msg/bad.json") + "," + conversation(3, "msg/chat.json") + ","
                + conversation(4, "msg/song.json") + "," + conversation(5, "msg/notice.json") + "]");

        // the bad message is skipped, the others keep their order
        assertEquals(4, list.size());
        MessageBean weather = list.get(0);
        // conId becomes the message id and isMistake the answer-mistake flag.
        assertEquals(1, weather.getMessageId());
        assertEquals(1, weather.getAnswerIsMistake());
        assertEquals("天气", weather.getMessageText());
        assertEquals("今天晴", weather.getMessageAnswer());
        // Weather shows "city weather temp℃" as the song line and the temperature range as the
        // singer line.
        assertEquals("深圳 晴 25℃", weather.getMessageSongName());
        assertEquals("20~28", weather.getMessageSingerName());
        // the weather image is the mipmap named by the weather's pinyin
        String image = String.valueOf(context.getResources().getIdentifier("qing", "mipmap", "com.solnodor.voice"));
        assertEquals(image, weather.getMessageImagePath());
        // getIdentifier gives 0 when no such resource exists, so this keeps the check from passing
        // with 0 on both sides.
        assertNotEquals("0", image);

        // A chat answer is plain text, and its cover becomes the image path.
        assertEquals("你好呀", list.get(1).getMessageAnswer());
        assertEquals("c2", list.get(1).getMessageImagePath());
        assertEquals("晴天", list.get(2).getMessageSongName());
        assertEquals("周杰伦", list.get(2).getMessageSingerName());
        // A schdule_notice answer is written as 时间:<time>,<answer>.
        assertEquals("时间:08:00,开会", list.get(3).getMessageAnswer());

        // A body that is not an array gives null.
        assertNull(ParseServerData.parseMessageList(context, "{}"));
    }
}
