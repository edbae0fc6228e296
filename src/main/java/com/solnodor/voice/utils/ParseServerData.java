/*
 * Turns JSON text from the server into bean objects, and turns beans back into JSON strings to
 * send. Most parsers first read an integer "status", where 0 means success, or a boolean "state".
 * They then walk a "data" field or a named array with org.json getters, so a missing or mistyped
 * field raises JSONException. That exception is caught and printed, and the parser returns null or
 * whatever it had built before the failure. The device list from parseBindDevices feeds the lookup
 * helpers below it, and parseTimeTaskInfo/transitionTimerTaskData and parseAICmdJsonData/packAICmd
 * read and write the same layouts. parseMessageList alone reaches outside its input: each
 * message's details come through downloadMessageInfo, which reads a file cache or downloads from
 * OSS.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.solnodor.voice.VoiceApplication;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * desc: 解析服务器返回的数据
 */

public class ParseServerData {


    /**
     * These four values are stored by parseFilterData in FilterLifeBean's msg, so callers compare
     * msg against them. Success only means status 0 with a non-null data object; that object may
     * hold none of the known keys.
     */
    public static final String DATA_PARSE_SUCCESS = "data_parse_success";//数据返回成功，不代表数据一定有
    public static final String DATA_PARSE_ERROR = "data_parse_error";//数据解析错误
    public static final String DATA_IS_NULL = "parse_success_but_data_is_null";//解析成功，但数据为空
    public static final String DEVICE_OFF_LINE = "device_off_line";//设备不在线


    /**
     * 解析服务器发来的绑定的 设备的数据
     *
     * @param devices 数据
     * @return List<DeviceBean>
     */
    public static List<DeviceBean> parseBindDevices(String devices) {
        // Returns null when status is non-zero or the outer JSON is unreadable. The list is
        // created only after status 0, so an empty "data" array gives an empty list. If an entry
        // lacks a field, the JSONException ends the loop and the list holding only the earlier
        // entries is returned, not null.
        Log.i("INFINEON_Util", "ParseServerData ------ parseBindDevices: data = " + devices);
        List<DeviceBean> deviceBeanList = null;
        try {
            JSONObject resultData = new JSONObject(devices);
            int status = resultData.getInt("status");
            if (status == 0) {
                // "data" is fetched with getString and parsed again, so it works whether the
                // server sends a nested array or the same array as escaped text.
                JSONArray jsonArray = new JSONArray(resultData.getString("data"));
                deviceBeanList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject devicesJsonObject = jsonArray.getJSONObject(i);
                    String deviceUuid = devicesJsonObject.getString("deviceUuid");
                    String deviceSn = devicesJsonObject.getString("sn");
                    String deviceModel = devicesJsonObject.getString("model");
                    String deviceSystem = devicesJsonObject.getString("system");
                    String deviceSoftware = devicesJsonObject.getString("software");
                    String deviceSsid = devicesJsonObject.getString("ssid");
                    int deviceIsBinding = devicesJsonObject.getInt("isBinding");
                    String deviceName = devicesJsonObject.getString("deviceName");
                    String bindingTime = devicesJsonObject.getString("bindingTime");

                    // Two placeholder names are replaced by the app's default name: the fixed
                    // label checked here and the text "null", which is what getString yields for a
                    // JSON null.
                    if (deviceName.equals("我的AI音箱") || deviceName.equals("null")) {
                        deviceName = "我的智慧小英";
                    }

                    // isSwitch is read as text and then parsed, so both 1 and "1" give 1. A
                    // non-numeric value falls back to 0, but a missing key still throws
                    // JSONException and ends the whole loop.
                    int isSwitch = 0;
                    try {
                        isSwitch = Integer.parseInt(devicesJsonObject.getString("isSwitch"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    DeviceBean deviceBean = new DeviceBean();
                    deviceBean.setDeviceUuid(deviceUuid);
                    deviceBean.setDeviceSn(deviceSn);
                    deviceBean.setDeviceModel(deviceModel);
                    deviceBean.setDeviceSystem(deviceSystem);
                    deviceBean.setDeviceSoftware(deviceSoftware);
                    deviceBean.setDeviceSsid(deviceSsid);
                    deviceBean.setDeviceIsBinding(deviceIsBinding);
                    deviceBean.setDeviceName(deviceName);
                    deviceBean.setIsSwitch(isSwitch);
                    deviceBean.setDeviceConnNetTime(bindingTime);
                    deviceBeanList.add(deviceBean);
                }
            }
        } catch (JSONException e) {
            Log.e("INFINEON_Util", "ParseServerData: parseBindDevices: json parse error !!!");
            e.printStackTrace();
        }
        return deviceBeanList;
    }

    /**
     * 按照 "isSwitch": "1" 来寻找可以开关的设备
     */
    public static DeviceBean getDeviceCanSwitch(List<DeviceBean> deviceBeanList) {
        // Scans in list order and returns the first device whose isSwitch is 1. Returns null for a
        // null or empty list, or when no device matches.
        DeviceBean deviceBean = null;
        if (deviceBeanList != null && deviceBeanList.size() > 0) {
            for (int j = 0; j < deviceBeanList.size(); j++) {
                if (deviceBeanList.get(j).getIsSwitch() == 1) {
                    deviceBean = deviceBeanList.get(j);
                    break;
                }
            }
        }
        return deviceBean;
    }

    /**
     * 按照 "isBinding": 1 来寻找 哪一个设备跟用户绑定了。
     */
    public static DeviceBean getDeviceBinding(List<DeviceBean> bindDeviceList) {
        // There is no break here, unlike getDeviceCanSwitch, so when several entries have
        // isBinding 1 the last one in the list is returned.
        DeviceBean deviceBinding = null;
        if (bindDeviceList != null) {
            for (DeviceBean deviceBean : bindDeviceList) {
                if (deviceBean.getDeviceIsBinding() == 1) {
                    deviceBinding = deviceBean;
                }
            }
        }
        return deviceBinding;
    }

    /**
     * 在已绑定的设备中，按照deviceUUID寻找对应设备
     */
    public static DeviceBean getDeviceFindByUUid(List<DeviceBean> bindDeviceList, String deviceId) {
        DeviceBean deviceBinding = null;
        if (bindDeviceList != null) {
            for (DeviceBean deviceBean : bindDeviceList) {
                // TextUtils.equals treats two nulls as equal, so a null deviceId matches a device
                // whose UUID is null. With duplicate UUIDs the last match wins, because the loop
                // does not stop.
                if (TextUtils.equals(deviceId, deviceBean.getDeviceUuid())) { //寻找deviceUuid 一致的设备
                    deviceBinding = deviceBean;
                }
            }
        }
        return deviceBinding;
    }

    /**
     * 在已绑定的设备中，按照deviceBindTime寻找连接时间小于一分钟的设备，如果有，则判断该设备是新机器触发绑定
     *
     * @param bindingDeviceList 已绑定的设备列表
     * @param time              新机器触发绑定的事件 ，手机当前系统时间
     * @return 间隔在60秒内的已绑定设备
     */
    public static DeviceBean getDeviceBoundWithinMinute(List<DeviceBean> bindingDeviceList, long time) {
        // Only bound devices (isBinding 1) are checked. The first one whose binding time is 1 to
        // 59 whole seconds after time is returned; otherwise the result is null.
        Log.i("INFINEON_Util", "ParseServerData: getDeviceBoundWithinMinute: delay = " + bindingDeviceList);
        DeviceBean deviceBinding = null;
        if (bindingDeviceList != null) {
            for (DeviceBean deviceBean : bindingDeviceList) {
                Log.i("INFINEON_Util", "ParseServerData: getDeviceBoundWithinMinute: delay = " + deviceBean.getDeviceIsBinding());
                if (deviceBean.getDeviceIsBinding() == 1) {
                    Log.i("INFINEON_Util", "ParseServerData: getDeviceBoundWithinMinute: delay = " + deviceBean.getDeviceConnNetTime());
                    long bindingTime = TimeUtils.stringToMillis(deviceBean.getDeviceConnNetTime(), "yyyy-MM-dd HH:mm:ss");
                    // The millisecond gap is rounded up to whole seconds. Example: bindingTime =
                    // time + 1500 gives 1.5, which rounds to 2 and matches. Equal times give 0 and
                    // are rejected. A binding 59.5 s after time rounds to 60 and is rejected. Any
                    // binding time before time gives zero or less and is rejected.
                    long delay = (long) Math.ceil((bindingTime - time) / 1000.0D);
                    if (delay >= 1 && delay < 60) {
                        deviceBinding = deviceBean;
                        break;
                    } else {
                        deviceBinding = null;
                    }
                }
            }
        }

        return deviceBinding;
    }

    /**
     * 解析服务器返回的 空滤滤网寿命
     *
     * @param data json 数据
     * @return FilterLifeBean
     */
    public static FilterLifeBean parseFilterData(String data) {
        Log.i("INFINEON_Util", "ParseServerData: parseFilterData: " + data);
        // The bean is always returned, never null, and its msg reports the outcome. On a
        // JSONException, any gear times already set stay in the bean alongside DATA_PARSE_ERROR.
        FilterLifeBean filterLifeBean = new FilterLifeBean();
        try {
            JSONObject responseJson = new JSONObject(data);
            int status = responseJson.getInt("status");
            switch (status) {
                case 0:
                    // getString turns a JSON null into the text "null". This check catches that
                    // case as DATA_IS_NULL before getJSONObject would throw on it.
                    if (responseJson.getString("data").equals("null")) {
                        filterLifeBean.setMsg(DATA_IS_NULL);
                    } else {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        if (dataJson == null) {
                            filterLifeBean.setMsg(DATA_IS_NULL);
                        } else {
                            // Keys are matched one at a time. Unknown keys are ignored, and gears
                            // that are absent keep the bean's existing values. Each known value
                            // must be numeric for getLong; otherwise the catch sets
                            // DATA_PARSE_ERROR.
                            Iterator<String> dataJsonKeys = dataJson.keys();
                            while (dataJsonKeys.hasNext()) {
                                //遍历键
                                String key = dataJsonKeys.next();

                                if (TextUtils.equals(key, "firstGear")) {
                                    long firstGearTime = dataJson.getLong(key);
                                    filterLifeBean.setFirstGearTime(firstGearTime);
                                }

                                if (TextUtils.equals(key, "secondGear")) {
                                    long secondGearTime = dataJson.getLong(key);
                                    filterLifeBean.setSecondGearTime(secondGearTime);
                                }

                                if (TextUtils.equals(key, "thirdGear")) {
                                    long thirdGearTime = dataJson.getLong(key);
                                    filterLifeBean.setThirdGearTime(thirdGearTime);
                                }

                                if (TextUtils.equals(key, "fourthGear")) {
                                    long fourthGearTime = dataJson.getLong(key);
                                    filterLifeBean.setFourthGearTime(fourthGearTime);
                                }

                                if (TextUtils.equals(key, "lifetime")) {
                                    long lifeTime = dataJson.getLong(key);
                                    filterLifeBean.setTotalTime(lifeTime);
                                }
                            }
                            filterLifeBean.setMsg(DATA_PARSE_SUCCESS);
                        }
                    }
                    break;

                // 1004 is the only status mapped to DEVICE_OFF_LINE. Any other non-zero status is
                // reported as DATA_IS_NULL.
                case 1004:
                    filterLifeBean.setMsg(DEVICE_OFF_LINE);
                    break;

                default:
                    //服务器访问异常
                    filterLifeBean.setMsg(DATA_IS_NULL);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            filterLifeBean.setMsg(DATA_PARSE_ERROR);
        }
        return filterLifeBean;
    }

    /**
     * 解析服务器返回的 设备的状态
     *
     * @param data json 数据
     * @return DeviceInfoBean
     */
    public static DeviceInfoBean parseDeviceInfo(String data) {
        Log.i("INFINEON_Util", "ParseServerData: parseDeviceInfo: " + data);
        // The bean comes from DeviceInfoBean.getINSTANCE() and is updated in place. It is returned
        // unchanged if status is non-zero, the array has fewer than two entries, or parsing fails
        // before the setters run.
        DeviceInfoBean deviceInfoBean = DeviceInfoBean.getINSTANCE();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("status") == 0) {
                String strData = jsonObject.getString("data");
                // Every backslash is removed before parsing, so data sent as escaped JSON text
                // becomes a plain array. Backslashes inside values are removed as well.
                JSONArray dataArray = new JSONArray(strData.replace("\\", ""));
                if (dataArray.length() >= 2) {
                    // These locals hold defaults for a device kind that has not been seen yet.
                    // Both kinds' setters run on every pass, and the locals persist across passes.
                    // So after the loop, each kind found in the array has its own values, and a
                    // kind that never appears gets these defaults. The scan flag is always set to
                    // 0.
                    int airDeviceScanFlag = 0;
                    String airFilterSpeed = "0";
                    String airFilterVol = "10";
                    boolean airFilterPlay = false;
                    String acPower = "off";
                    String acTemp = "16";
                    String acMode = "cold";
                    String acSpeed = "auto";

                    for (int i = 0; i < dataArray.length(); i++) {
                        String name = dataArray.getJSONObject(i).getString("name");
                        JSONObject value = dataArray.getJSONObject(i).getJSONObject("value");
                        if (name.equals("airFilter")) {
                            airFilterSpeed = value.getString("speed");
                            airFilterVol = value.getString("vol");
                            airFilterPlay = value.getBoolean("isPlaying");
                        }

                        if (name.equals("ac")) {
                            acPower = value.getString("power");
                            acTemp = value.getString("temp");
                            acMode = value.getString("mode");
                            acSpeed = value.getString("speed");
                        }


                        // Integer.parseInt is outside the JSONException handler. A non-numeric
                        // speed, vol or temp therefore throws NumberFormatException to the caller,
                        // and the bean may be left partly updated.
                        deviceInfoBean.setAirFilterSpeed(Integer.parseInt(airFilterSpeed));
                        deviceInfoBean.setAirFilterVol(Integer.parseInt(airFilterVol));
                        deviceInfoBean.setAirFilterIsPlay(airFilterPlay);
                        deviceInfoBean.setAirDeviceScanFlag(airDeviceScanFlag);
                        deviceInfoBean.setAcPower(TextUtils.equals(acPower, "on"));
                        deviceInfoBean.setAcTemp(Integer.parseInt(acTemp));
                        deviceInfoBean.setAcMode(acMode);
                        deviceInfoBean.setAcSpeed(acSpeed);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfoBean;
    }


    /**
     * 解析服务器 返回的问题集合
     *
     * @param questionArrStr json 数据
     * @return List<AnswerQuestionBean>
     */
    public static List<AnswerQuestionBean> parseQuestionMessage(String questionArrStr) {
        // This response has no status field; the array is read directly from "feedbas". A missing
        // array gives null, an empty array gives an empty list, and a bad entry leaves the entries
        // parsed before it.
        List<AnswerQuestionBean> answerQuestions = null;
        try {
            JSONObject questionData = new JSONObject(questionArrStr);
            JSONArray questions = questionData.getJSONArray("feedbas");
            answerQuestions = new ArrayList<>();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject jsObj = questions.getJSONObject(i);
                String date = jsObj.getString("date");
                String question = jsObj.getString("requestion");
                String contentStr = jsObj.getString("content");
                String answer = jsObj.getString("answer");
                // Splits the question on "&", turns the parts into lines, and drops the trailing
                // newline. For example, "a&b" becomes "a\nb\n" and then "a\nb". An empty question
                // yields "\n" and then "", so the substring never gets a negative end.
                String[] detail = question.split("&");
                StringBuilder sb = new StringBuilder();
                for (String aDetail : detail) {
                    sb.append(aDetail).append("\n");
                }
                String tempStr = sb.toString();
                //将最后一个"\n"去掉
                question = tempStr.substring(0, tempStr.length() - 1);
                Log.i("INFINEON_Util", "MessageNotificationContant: loading: run: question = " + question);
                AnswerQuestionBean answerQuestion = new AnswerQuestionBean();
                answerQuestion.setDate(date);
                answerQuestion.setQuestion(question);
                answerQuestion.setContentStr(contentStr);
                answerQuestion.setAnswer(answer);
                answerQuestions.add(answerQuestion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answerQuestions;
    }


    /**
     * 解析服务器返回的 已经绑定的智能设备
     * rooms format:
     * {
     * 'roomName':'',
     * 'houseDevices':[
     * {
     * 'addrid': '', //设备唯一标识
     * 'typeNumber':'',
     * 'type'：'',
     * 'brandNumber'：'',
     * 'brand'：'',
     * 'alias'：'',//自取名称
     * 'switchNumber':'', //开关序号
     * 'attach':'', //附加属性json
     * 'isAble':,
     * },
     * {…}
     * ]
     * }
     *
     * @return map<String, List < HomeDeviceBean>>
     */
    public static Map<String, List<HomeDeviceBean>> parseHomeSmartDevice(String homeDeviceStr) {
        // Only a true "state" creates the map; false gives null. Rooms are keyed by roomName, so
        // if two rooms share a name only the later room's list remains. Every device also carries
        // its room name.
        Map<String, List<HomeDeviceBean>> homeDevices = null;
        try {
            JSONObject jsonObject = new JSONObject(homeDeviceStr);
            boolean state = jsonObject.getBoolean("state");
            if (state) {
                homeDevices = new HashMap<>();
                JSONArray bindRooms = jsonObject.getJSONArray("rooms");
                for (int i = 0; i < bindRooms.length(); i++) {
                    List<HomeDeviceBean> list = new ArrayList<>();
                    JSONObject jsonObj = bindRooms.getJSONObject(i);
                    String roomName = jsonObj.getString("roomName");
                    JSONArray bindHouseDevices = jsonObj.getJSONArray("houseDevices");
                    for (int j = 0; j < bindHouseDevices.length(); j++) {
                        JSONObject jsObj = bindHouseDevices.getJSONObject(j);
                        String addrid = jsObj.getString("addrid");
                        String typeNumber = jsObj.getString("typeNumber");
                        String type = jsObj.getString("type");
                        String brandNumber = jsObj.getString("brandNumber");
                        String brand = jsObj.getString("brand");
                        String alias = jsObj.getString("alias");
                        String switchNumber = jsObj.getString("switchNumber");
                        String attach = jsObj.getString("attach");
                        int isAble = jsObj.getInt("isAble");
                        HomeDeviceBean homeDevice = new HomeDeviceBean();
                        homeDevice.setAddrid(addrid);
                        homeDevice.setTypeNumber(typeNumber);
                        homeDevice.setType(type);
                        homeDevice.setBrandNumber(brandNumber);
                        homeDevice.setBrand(brand);
                        homeDevice.setAlias(alias);
                        homeDevice.setSwitchNumber(switchNumber);
                        homeDevice.setAttach(attach);
                        // The "isAble" value is stored through setIsBind.
                        homeDevice.setIsBind(isAble);
                        homeDevice.setRoom(roomName);
                        list.add(homeDevice);
                    }
                    homeDevices.put(roomName, list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeDevices;
    }


    /**
     * 解析搜索到的智能家居设备，按addrid分组
     *
     * @param searchDeviceStr {"state":true,"datails":"连接设备成功","scanHouseDevices":[{...},{...},{...}]
     * @return 搜索到的智能家居设备
     */
    public static List<HomeDevicesBean> parseScanDevices(String searchDeviceStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseScanDevices: " + searchDeviceStr);
        // Devices are grouped by addrid, with groups in order of first appearance. For example,
        // three records with addrids A, B, A give two groups, and A holds the first and third
        // devices. Returns null if state is false or the top-level JSON fails. A failing record
        // stops the loop, keeping the groups built so far.
        List<HomeDevicesBean> scanHomeDevices = null;
        try {
            JSONObject jsonObject = new JSONObject(searchDeviceStr);
            boolean status = jsonObject.getBoolean("state");
            if (status) {
                scanHomeDevices = new ArrayList<>();
                JSONArray scanHouseDevices = jsonObject.getJSONArray("scanHouseDevices");
                for (int i = 0; i < scanHouseDevices.length(); i++) {
                    JSONObject jsonObj = scanHouseDevices.getJSONObject(i);
                    String addrid = jsonObj.getString("addrid");
                    String typeNumber = jsonObj.getString("typeNumber");
                    String type = jsonObj.getString("type");
                    String brandNumber = jsonObj.getString("brandNumber");
                    String brand = jsonObj.getString("brand");
                    String alias = jsonObj.getString("alias");
                    String room = jsonObj.getString("room");
                    String switchNumber = jsonObj.getString("switchNumber");
                    String attach = jsonObj.getString("attach");
                    int isAble = jsonObj.getInt("isAble");

                    HomeDeviceBean homeDevice = new HomeDeviceBean();
                    homeDevice.setAddrid(addrid);
                    homeDevice.setTypeNumber(typeNumber);
                    homeDevice.setType(type);
                    homeDevice.setBrandNumber(brandNumber);
                    homeDevice.setBrand(brand);
                    // Empty values and the text "null" (from a JSON null) become "" for alias,
                    // room and attach. All other fields keep their raw text.
                    if (TextUtils.isEmpty(alias) || TextUtils.equals(alias, "null")) {
                        alias = "";
                    }
                    homeDevice.setAlias(alias);
                    if (TextUtils.isEmpty(room) || TextUtils.equals(room, "null")) {
                        room = "";
                    }
                    homeDevice.setRoom(room);
                    homeDevice.setSwitchNumber(switchNumber);
                    if (TextUtils.isEmpty(attach) || TextUtils.equals(attach, "null")) {
                        attach = "";
                    }
                    homeDevice.setAttach(attach);
                    homeDevice.setIsBind(isAble);

                    List<HomeDeviceBean> devices = null;
                    // A linear search over the groups built so far. A group is added only when
                    // none matches, so each addrid has at most one group, and its deviceType comes
                    // from the first record with that addrid.
                    for (HomeDevicesBean devicesBean : scanHomeDevices) {
                        if (TextUtils.equals(devicesBean.getAddrid(), addrid)) {
                            devices = devicesBean.getDeviceBeans();
                        }
                    }

                    if (devices == null) {
                        HomeDevicesBean devicesBean = new HomeDevicesBean();
                        devicesBean.setAddrid(addrid);
                        devicesBean.setDeviceType(typeNumber);
                        devices = new ArrayList<>();
                        devicesBean.setDeviceBeans(devices);
                        scanHomeDevices.add(devicesBean);
                    }
                    devices.add(homeDevice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scanHomeDevices;
    }

    /**
     * 解析服务器返回的节目数据
     *
     * @param programStr 返回的json 序列
     * @return List<ProgramBean>
     */
    public static List<ProgramBean> parseProgramData(String programStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseProgramData: " + programStr);
        // Returns null for a null input, a non-zero status or a JSONException. Otherwise it
        // returns whatever Gson builds from "data".
        List<ProgramBean> programs = null;
        if (programStr != null) {
            //去掉转义符
            String programJson = programStr.replace("\\", "");
            try {
                JSONObject jsonObject = new JSONObject(programJson);
                if (jsonObject.getInt("status") == 0) {
                    // Uses the application's shared Gson when it exists, and a new instance
                    // otherwise. Gson's runtime parse errors are not JSONException, so they are
                    // not caught here.
                    Gson gson = VoiceApplication.getGson() == null ? new Gson() : VoiceApplication.getGson();
                    programs = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<ProgramBean>>() {
                    }.getType());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return programs;
    }

    /**
     * 解析服务器返回的单条语言，用于 混合语言
     *
     * @param mixtureStr 返回的json 序列
     * @return null：没有找到 或 出错, 有值：找到
     */
    public static String parseMixtureData(String mixtureStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseMixtureData: " + mixtureStr);
        // Returns the "data" string only when status is 0 and data is not the text "null". A JSON
        // null, a missing field, a non-zero status or unreadable input all give null.
        String mixtureText = null;
        try {
            JSONObject jsonObject = new JSONObject(mixtureStr);
            int status = jsonObject.getInt("status");
            if (status == 0 && !TextUtils.equals(jsonObject.getString("data"), "null")) {
                mixtureText = jsonObject.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mixtureText;
    }


    /**
     * 解析服务器返回的 要生成闹钟的数据
     *
     * @param alarmClockRecommendStr 服务器返回的json
     * @return 闹钟信息列表
     */
    public static List<AlarmClockBean> parseAlarmClockInfo(String alarmClockRecommendStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseAlarmClockInfo: " + alarmClockRecommendStr);
        // The input is a bare JSON array with no status field. The result is null only if the
        // array itself cannot be read; otherwise it holds the entries parsed before any failure.
        List<AlarmClockBean> alarmClocks = null;
        try {
            JSONArray jsonArray = new JSONArray(alarmClockRecommendStr);
            alarmClocks = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AlarmClockBean alarmClock = new AlarmClockBean();
                alarmClock.setTime(json.getString("time"));
                alarmClock.setContent(json.getString("content"));
                alarmClock.setExpired(json.getBoolean("expired"));
                alarmClock.setHasRepeat(json.getBoolean("hasRepeat"));
                alarmClock.setRepeat(json.getString("repeat"));
                alarmClocks.add(alarmClock);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return alarmClocks;
    }

    /**
     * Reads a bare array of timer tasks, the same layout transitionTimerTaskData writes. Each task
     * has a "name" and an "opt" object holding on/off times, repeat settings and a "param" object.
     * As in parseAlarmClockInfo, a failing entry leaves only the earlier tasks in the list.
     */
    public static List<TimeTaskBean> parseTimeTaskInfo(String timeTaskRecommendStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseTimeTaskInfo: " + timeTaskRecommendStr);
        List<TimeTaskBean> timeTasks = null;
        try {
            JSONArray jsonArray = new JSONArray(timeTaskRecommendStr);
            timeTasks = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                TimeTaskBean timeTask = new TimeTaskBean();
                timeTask.setName(json.getString("name"));
                JSONObject opt = json.getJSONObject("opt");
                timeTask.setTimeOn(opt.getString("on"));
                timeTask.setTimeOff(opt.getString("off"));
                timeTask.setRepeat(opt.getString("repeat"));
                timeTask.setHasRepeat(opt.getBoolean("hasRepeat"));
                Map<String, String> param = new HashMap<>();
                JSONObject params = opt.getJSONObject("param");
                // speed is required for every task. mode and temp are read only when the name is
                // "ac", so other device kinds never carry them in the map.
                param.put("speed", params.getString("speed"));
                if (TextUtils.equals(timeTask.getName(), "ac")) {
                    param.put("mode", params.getString("mode"));
                    param.put("temp", params.getString("temp"));
                }
                timeTask.setParam(param);
                timeTasks.add(timeTask);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timeTasks;
    }

    /**
     * 设备的定时任务信息 转 json数据
     *
     * @param timeTaskBeans 定时任务
     * @return json 格式数据
     */
    public static String transitionTimerTaskData(List<TimeTaskBean> timeTaskBeans) {
        // timeTaskBeans and each bean's param map must be non-null, because both are iterated
        // directly. A bean whose fields fail to serialise is dropped, since jsonArray.put is the
        // last step of its try. The result is therefore never null, and an empty list gives "[]".
        JSONArray jsonArray = new JSONArray();
        for (TimeTaskBean bean : timeTaskBeans) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", bean.getName());
                JSONObject opt = new JSONObject();
                opt.put("on", bean.getTimeOn());
                opt.put("off", bean.getTimeOff());
                opt.put("repeat", bean.getRepeat());
                opt.put("hasRepeat", bean.isHasRepeat());
                Map<String, String> map = bean.getParam();
                JSONObject param = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Null map values are skipped, so the param object holds only the keys that
                    // have values.
                    if (entry.getValue() != null) {
                        param.put(entry.getKey(), entry.getValue());
                    }
                }
                opt.put("param", param);
                jsonObject.put("opt", opt);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String data = null;
        if (jsonArray != null) {
            data = jsonArray.toString();
        }
        return data;
    }


    /**
     * 包装添加家居设备的数据
     */
    public static String packAddHomeDeviceData(String typeNumber, String brandNumber, String room, String alias,
                                               String addrid, String switchNumber, String attach) throws JSONException {
        // org.json's put removes the key when the value is null, so null arguments leave that
        // field out instead of writing null. The key names match those parseScanDevices reads.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("typeNumber", typeNumber);
        jsonObject.put("brandNumber", brandNumber);
        jsonObject.put("alias", alias);
        jsonObject.put("room", room);
        jsonObject.put("addrid", addrid);
        jsonObject.put("switchNumber", switchNumber);
        jsonObject.put("attach", attach);
        return jsonObject.toString();
    }

    /**
     * 包装删除家居设备的数据
     */
    public static String packRemoveHomeDeviceData(String addrid, String switchNumber) throws JSONException {
        // Only the addrid and switchNumber pair identifies the device to remove;
        // packAddHomeDeviceData sends the same pair.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("addrid", addrid);
        jsonObject.put("switchNumber", switchNumber);
        return jsonObject.toString();
    }


    /**
     * 解析服务器返回的AICmd指令
     *
     * @param aiCmdStr 返回的json格式
     */
    public static List<AICmdBean> parseAICmdServerResult(String aiCmdStr) {
        Log.i("INFINEON_Util", "ParseServerData: parseAICmdServerResult: " + aiCmdStr);
        // Returns null when status is non-zero, data is empty, parsing fails, or the command array
        // is empty. A JSONException from parseAICmdJsonData is caught here, so one bad command
        // discards the whole result.
        List<AICmdBean> aiCmdBeans = null;
        try {
            JSONObject result = new JSONObject(aiCmdStr);
            if (result.getInt("status") == 0) {
                String data = result.getString("data");
                // An empty data string skips parsing. A JSON null data arrives as the text "null",
                // which parseAICmdJsonData cannot read as an array, so it also ends as null.
                if (data.length() > 0) {
                    aiCmdBeans = parseAICmdJsonData(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aiCmdBeans;
    }

    /**
     * 解析从"data"项中读取的json格式数据
     *
     * @param data 读取到的json格式报文
     * @return List<AICmdBean>
     */
    public static List<AICmdBean> parseAICmdJsonData(String data) throws JSONException {
        // Unlike the other parsers, this method throws JSONException instead of catching it. An
        // empty command array yields null, not an empty list.
        List<AICmdBean> aiCmdBeans = null;
        JSONArray cmds = new JSONArray(data);
        if (cmds.length() > 0) {
            aiCmdBeans = new ArrayList<>();

            for (int i = 0; i < cmds.length(); i++) {
                JSONObject cmdItem = cmds.getJSONObject(i);
                AICmdBean item = new AICmdBean();
                int id = cmdItem.getInt("id");
                String word = cmdItem.getString("word");

                item.setId(id);
                item.setCmdWord(word);

                String cmdValue = cmdItem.getString("control");
                // "control" holds a JSON array as text, so it is parsed again. Each element has an
                // "ai_type" and a "param" string whose layout depends on that type.
                JSONArray value = new JSONArray(cmdValue);

                if (value.length() > 0) {
                    // Params are keyed by ai_type, so two controls of the same type in one command
                    // keep only the later one. A command with an empty control array gets no
                    // params set.
                    Map<String, AICmdBean.Param> cmdControl = new HashMap<>();
                    for (int j = 0; j < value.length(); j++) {
                        JSONObject aiItem = value.getJSONObject(j);
                        String aiType = aiItem.getString("ai_type");
                        String aiValue = aiItem.getString("param");

                        AICmdBean.Param param = new AICmdBean.Param();
                        param.setAiType(aiType);
                        // An unknown ai_type still produces a Param with only its type set. For
                        // homedevice, a param such as [{"name":"ac","param":{...}}] becomes a map
                        // from ac to that param's JSON text, which is the form packAICmd parses
                        // back.
                        switch (aiType) {
                            case "play_music":
                                JSONObject music = new JSONObject(aiValue);
                                Map<String, String> map = new HashMap<>();
                                map.put("song", music.getString("song"));
                                map.put("artist", music.getString("artist"));
                                map.put("type", music.getString("type"));
                                param.setMapParam(map);
                                break;

                            case "homedevice":
                                JSONArray array = new JSONArray(aiValue);
                                if (array.length() > 0) {
                                    Map<String, String> deviceParams = new HashMap<>();
                                    for (int k = 0; k < array.length(); k++) {
                                        JSONObject device = array.getJSONObject(k);
                                        String name = device.getString("name");
                                        String deviceParam = device.getString("param");
                                        deviceParams.put(name, deviceParam);
                                    }
                                    param.setMapParam(deviceParams);
                                }
                                break;

                            case "play_xmly":
                                JSONObject xmly = new JSONObject(aiValue);
                                Map<String, String> mapXmly = new HashMap<>();
                                mapXmly.put("album", xmly.getString("album"));
                                mapXmly.put("type", xmly.getString("type"));
                                param.setMapParam(mapXmly);
                                break;
                            // weather and qa keep the raw param text instead of building a map.
                            case "weather":
                            case "qa":
                                param.setStrParam(aiValue);
                                break;
                        }
                        cmdControl.put(aiType, param);
                    }
                    item.setParams(cmdControl);
                }
                aiCmdBeans.add(item);
            }
        }
        return aiCmdBeans;
    }


    /**
     * 将 AICmdBean 打包成json的格式
     *
     * @param aiCmd AICmdBean
     * @return json数据
     */
    public static String packAICmd(AICmdBean aiCmd) {
        // aiCmd must be non-null, since it is logged first. The result is a JSON array of the
        // params marked as used, in the map's iteration order.
        Log.i("INFINEON_Util", "ParseServerData: bean = " + aiCmd.toString());
        JSONArray jsonArray = null;
        try {
            Map<String, AICmdBean.Param> params = aiCmd.getParams();
            if (params != null) {
                jsonArray = new JSONArray();
                for (Map.Entry<String, AICmdBean.Param> paramEntry : params.entrySet()) {
                    if (paramEntry.getValue() != null) {
                        if (paramEntry.getValue().isHasUsed()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ai_type", paramEntry.getValue().getAiType());
                            // A string param takes priority and is written as-is. A Param with
                            // neither a string nor a map still gets an entry holding only
                            // "ai_type".
                            if (paramEntry.getValue().getStrParam() != null) {
                                jsonObject.put("param", paramEntry.getValue().getStrParam());
                            } else {
                                if (paramEntry.getValue().getMapParam() != null) {
                                    // homedevice maps are written back as the array of {name,
                                    // param} objects that parseAICmdJsonData reads. Each value
                                    // must be JSON object text; if one is not, the JSONException
                                    // stops packing and the entries added before it are returned.
                                    if (TextUtils.equals(paramEntry.getKey(), "homedevice")) {
                                        JSONArray deviceArray = new JSONArray();
                                        Map<String, String> mapParam = paramEntry.getValue().getMapParam();
                                        for (Map.Entry<String, String> item : mapParam.entrySet()) {
                                            JSONObject deviceJson = new JSONObject();
                                            deviceJson.put("name", item.getKey());
                                            deviceJson.put("param", new JSONObject(item.getValue()));
                                            deviceArray.put(deviceJson);
                                        }
                                        jsonObject.put("param", deviceArray);
                                    } else {
                                        JSONObject paramJson = new JSONObject();
                                        Map<String, String> mapParam = paramEntry.getValue().getMapParam();
                                        for (Map.Entry<String, String> item : mapParam.entrySet()) {
                                            paramJson.put(item.getKey(), item.getValue());
                                        }
                                        jsonObject.put("param", paramJson);
                                    }
                                }
                            }
                            jsonArray.put(jsonObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("INFINEON_Util", "ParseServerData: packAICmd: json parse error !!!");
        }
        // A missing params map yields "", while a map with no used entries yields "[]".
        return jsonArray == null ? "" : jsonArray.toString();
    }


    /**
     * 解析从服务器返回的消息数据
     *
     * @param messageData String格式，json的数据
     * @return List<MessageBean>
     */
    public static List<MessageBean> parseMessageList(Context context, String messageData) {
        // Returns null only when messageData is not a JSON array. Each message runs in its own
        // try, so one that fails for any reason is logged and skipped while the rest are still
        // added. Reasons include a failed download, a missing field or bad JSON.
        List<MessageBean> messageBeanList = null;
        try {
            JSONArray jsonArray = new JSONArray(messageData);
            messageBeanList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    MessageBean messageBean = new MessageBean();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    long messageId = jsonObj.getLong("conId");
                    int messageIsMishear = jsonObj.getInt("isMishear");
                    int messageIsMistake = jsonObj.getInt("isMistake");
                    String messageTime = jsonObj.getString("date");//文本消息时间
                    messageBean.setMessageId(messageId);
                    messageBean.setQuestionIsMishear(messageIsMishear);
                    messageBean.setAnswerIsMistake(messageIsMistake);
                    messageBean.setMessageTime(messageTime);//这个时间可以不用从下载的消息里在读取
                    // "messageInfo" is a file name, and downloadMessageInfo loads its content.
                    // That content is a JSON object with question, voice, cover and type fields,
                    // plus an answer whose shape depends on type. An empty string fails to parse,
                    // so the message is skipped.
                    String messageInfo = downloadMessageInfo(context, jsonObj.getString("messageInfo"));
                    JSONObject msgJson = new JSONObject(messageInfo);
                    String messageText = msgJson.getString("question");//文本消息的内容
                    messageBean.setMessageText(messageText);
                    String messageVoice = msgJson.getString("que_voice");
                    messageBean.setMessageVoice(messageVoice);
                    // The cover value is the default image path; only the weather branch replaces
                    // it.
                    String messageImagePath = msgJson.getString("cover");//展示图片的绝对路径
                    String messageType = msgJson.getString("type");
                    messageBean.setMessageType(messageType);
                    //解析消息
                    if (TextUtils.equals(messageType, "weather")) {
                        JSONObject answer = msgJson.getJSONObject("answer");
                        String messageWeatherName = answer.getString("weather");
                        // For weather, the image becomes a resource id. The weather name is
                        // converted to pinyin and looked up in mipmap under the app package.
                        // getIdentifier returns 0 when no such resource exists, so the stored path
                        // can be "0".
                        String weatherSrc = HanZiZhuanPinYinUtils.getPinYin(messageWeatherName);
                        messageImagePath = String.valueOf(context.getResources().getIdentifier(weatherSrc, "mipmap", "com.solnodor.voice"));
                        String messageAnswer = answer.getString("toast");//答案
                        messageBean.setMessageAnswer(messageAnswer);
                        String tempRange = answer.getString("tempRange");
                        // Weather reuses the song and singer fields: singer holds tempRange, and
                        // song holds city, weather and temp joined by spaces with ℃ appended. For
                        // example, "A", "B" and "25" give "A B 25℃".
                        messageBean.setMessageSingerName(tempRange);
                        String city = answer.getString("city");
                        String temp = answer.getString("temp");
                        String weatherDetail = city + " " + messageWeatherName + " " + temp + "℃";
                        messageBean.setMessageSongName(weatherDetail);
                    } else if (TextUtils.equals("ctrl", messageType) || TextUtils.equals("chat", messageType) || TextUtils.equals("time", messageType)
                            || TextUtils.equals("shedule", messageType) || TextUtils.equals("poetry", messageType) || TextUtils.equals("calc", messageType)
                            || TextUtils.equals("train", messageType) || TextUtils.equals("flight", messageType) || TextUtils.equals("unknown", messageType)) {
                        // For these text-only types the answer is a plain string, and the song and
                        // singer fields are cleared to null.
                        String messageAnswer = msgJson.getString("answer");
                        messageBean.setMessageAnswer(messageAnswer);
                        messageBean.setMessageSongName(null);
                        messageBean.setMessageSingerName(null);
                    } else if (TextUtils.equals("xmly", messageType) || TextUtils.equals("song", messageType) || TextUtils.equals("joke", messageType) || TextUtils.equals("news", messageType)
                            || TextUtils.equals("song_notice", messageType) || TextUtils.equals("news_notice", messageType)
                            || TextUtils.equals("joke_notice", messageType) || TextUtils.equals("xmly_notice", messageType)) {
                        // Media and notice types carry an answer object. Its toast becomes the
                        // answer, its value becomes the song name, and its name becomes the singer
                        // name.
                        JSONObject answer = msgJson.getJSONObject("answer");
                        String messageAnswer = answer.getString("toast");
                        messageBean.setMessageAnswer(messageAnswer);
                        messageBean.setMessageSongName(answer.getString("value"));
                        messageBean.setMessageSingerName(answer.getString("name"));
                    } else if (TextUtils.equals("schdule_notice", messageType)) {
                        JSONObject answer = msgJson.getJSONObject("answer");
                        // Schedule notices build one answer string: a fixed label, the time, a
                        // comma, then the inner answer text.
                        String messageAnswer = "时间:" + answer.getString("time") + "," + answer.getString("answer");
                        messageBean.setMessageAnswer(messageAnswer);
                        messageBean.setMessageSongName(null);
                        messageBean.setMessageSingerName(null);
                    } else {
                        // An unrecognised type is only logged. The message is still added, with
                        // its answer unset and its cover image kept.
                        Log.e("INFINEON_Util", "ParseServerData: parseMessageList: not class");
                    }
                    messageBean.setMessageImagePath(messageImagePath);
                    messageBeanList.add(messageBean);
                    Log.i("INFINEON_Util", "ParseServerData: parseMessageList: parse end");
                } catch (Exception e) {
                    Log.e("INFINEON_Util", "ParseServerData: parseMessageList: parse error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Log.e("INFINEON_Util", "ParseServerData: parseMessageList: json parse error !!!");
            e.printStackTrace();
        }
        return messageBeanList;
    }


    /**
     * 通过文件名，优先读取缓存，否则从OSS下载文件内容
     */
    private static String downloadMessageInfo(Context context, String fileName) {
        Log.i("INFINEON_Util", "ParseServerData: downloadMessageInfo: url = " + fileName);
        // infoText starts empty, so a caught exception before any text is read returns "". The
        // caught types are ClientException, ServiceException and NullPointerException.
        String infoText = "";
        try {
            boolean isDownloading = false;
            // A cached file is read locally. Otherwise the content is fetched through the OSS task
            // and converted to text before returning, and the cache write runs on a background
            // pool, so it may finish after this call returns.
            if (!FileUtils.isExistCache(context, fileName)) {
                Log.i("INFINEON_Util", "ParseServerData: downloadMessageInfo: file not exist");
                infoText = FileUtils.streamToText(VoiceApplication.getOSSTask().syncDownload(fileName));
                //将字符型数据写入到缓存中去
                VoiceApplication.getCachedThreadPool().submit(new FileUtils.ASyncWriteFile(context, fileName, infoText));
                isDownloading = true;
            } else {
                Log.i("INFINEON_Util", "ParseServerData: downloadMessageInfo: file exist");
                infoText = FileUtils.readFileCache(context, fileName);
            }
            Log.i("INFINEON_Util", "ParseServerData: downloadMessageInfo: text = " + infoText);
            //如果得到的是缓存文件并且是空的，即非刚下载的，就把缓存删除，重新下载
            if (TextUtils.isEmpty(infoText) && !isDownloading) {
                FileUtils.deleteCacheFile(context, fileName);
                infoText = downloadMessageInfo(context, fileName);
            }
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            Log.e("INFINEON_Util", "ParseServerData: loadJson1: error \n" +
                    "RequestId = " + e.getRequestId() + "\n" +
                    "ErrorCode = " + e.getErrorCode() + "\n" +
                    "HostId = " + e.getHostId() + "\n" +
                    "RawMessage = " + e.getRawMessage() + "\n");
        }catch (NullPointerException e){
            Log.e("INFINEON_Util", "ParseServerData: downloadMessageInfo: VoiceApplication not init!!!");
            e.printStackTrace();
        }
        return infoText;
    }
}
