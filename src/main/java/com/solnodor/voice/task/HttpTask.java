/*
 * Sends every server request as a form POST through OkHttpUtils and reads the whole body as a
 * string. Sync methods block the caller and return that body, or "" after logging any failure.
 * Async methods submit the same work to a cached thread pool, where request hands the body or the
 * exception to HttpCallbackManager. The manager picks the callback registered under the tag, or
 * every callback when the tag is null. Callbacks therefore run on worker threads and receive the
 * endpoint constant as url to tell results apart. A two-thread scheduler runs the command-status
 * poll and the device-info poll, and each one is started and stopped explicitly.
 */
package com.solnodor.voice.task;

import android.content.Context;
import android.util.Log;

import com.solnodor.voice.manager.CallbackManager;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.OkHttpUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/***
 * 与服务器通信的任务类：所有请求都经 OkHttpUtils 发出，
 * 异步请求的结果以请求的URL为key回调给注册在tag下的HttpCallback（tag为null时通知所有回调），
 * 同步请求失败时返回 ""
 */
public class HttpTask {

    /**
     * Base addresses for the endpoint constants below; the full constant is what a callback later
     * receives as url.
     */
    private static final String SERVER_HOST = "http://www.voice-server.example:8080/zhongkong";
    private static final String SERVICE_HOST = "http://www.voice-service.example:8080/zhongkong";
    private static final String API_HOST = "http://api.voice.example:8080/zhongkong";
    private static final String HUB_API_HOST = "http://api.voice-hub.example:8080/zhongkong";
    private static final String ECHO_HOST = "http://www.infineon-echo.online:8080/zhongkong";

    // 账号
    public static final String USER_LOGIN = SERVICE_HOST + "/account/login";
    public static final String REGISTER_USER = SERVER_HOST + "/account/register";
    public static final String RENAME_PWD = SERVER_HOST + "/account/update";
    public static final String CHECK_REGISTER = SERVER_HOST + "/account/check";
    public static final String SMS_SERVER_ADDRESS_DIYI = "http://web.1xinxi.cn/asmx/smsservice.aspx";

    // 绑定的设备
    public static final String GET_DEVICE_LIST = SERVICE_HOST + "/accountDevice/listDevice";
    public static final String RENAME_DEVICE = SERVICE_HOST + "/accountDevice/rename";
    public static final String DELETE_DEVICE = SERVICE_HOST + "/accountDevice/delete";
    public static final String CHANGE_DEVICE = SERVICE_HOST + "/accountDevice/switch";

    // 控制命令
    public static final String COMMIT_CMD = SERVER_HOST + "/control/add";
    public static final String QUERY_STATUS = SERVER_HOST + "/control/status";
    public static final String CMD_FAIL = SERVER_HOST + "/control/fail";

    // 设备状态
    public static final String DEVICE_INFO = API_HOST + "/cellphone/info/device/info";
    public static final String FILTER_LIFE = API_HOST + "/device/usemsg/filterMsg";

    // 家居设备
    public static final String HOUSE_DEVICE = API_HOST + "/home/listHouseDevice";
    public static final String START_SCAN = HUB_API_HOST + "/user/home/start/v1";
    public static final String SCAN_DEVICES = HUB_API_HOST + "/home/scan";
    public static final String IR_CODE_TEST = "http://www.voice-host.example:8080/zhongkong/home/testCode";

    // 定时与闹钟
    public static final String TIME_TASK = "http://www.voice-hub.example:8080/zhongkong/user/plan/list";
    public static final String ALARM_CLOCK = SERVER_HOST + "/user/alarm/list";

    // 自定义AI命令
    public static final String AI_CMD_LIST = "http://voice-server.example:8080/zhongkong/user/custom/control/list";
    public static final String AI_CMD_ADD = "http://voice-server.example:8080/zhongkong/user/custom/control/add";
    public static final String AI_CMD_UPDATE = "http://voice-server.example:8080/zhongkong/user/custom/control/update";
    public static final String AI_CMD_DELETE = "http://voice-server.example:8080/zhongkong/user/custom/control/delete";

    // 消息与反馈
    public static final String MESSAGE_LIST = ECHO_HOST + "/conversation/getList";
    public static final String MESSAGE_ERROR = ECHO_HOST + "/conversation/error";
    public static final String DEVICE_UPDATE_FUNCTION = ECHO_HOST + "/device/updateFunction";
    public static final String QUEST_BACK = SERVER_HOST + "/feedback/add";
    public static final String QUERY_BACK_MESSAGE = "http://api.feedback-service.example:8080/zhongkong/feedback/getAnswer";

    // 点播、节目与升级
    public static final String BUNCH_PROGRAM = SERVER_HOST + "/userChoose/addChooes";
    public static final String CURR_PROGRAMS = SERVER_HOST + "/program/current";
    public static final String CHECK_UPGRADE = SERVER_HOST + "/app/upgrade";

    /**
     * The %s is filled by String.format with the code passed to the SMS method.
     */
    private static final String SMS_CONTENT = "您的验证码是%s，请勿泄露给他人。";

    // 命令状态轮询的间隔和超时
    private static final long POLL_CMD_PERIOD = 1000;
    /**
     * With fixed-delay scheduling each status query starts 1000 ms after the previous one
     * finished, so the 15000 ms limit allows about 14 queries before the failure notice, and fewer
     * when responses are slow.
     */
    private static final long POLL_CMD_TIMEOUT = 15 * 1000;
    // 设备信息轮询的间隔
    private static final long POLL_DEVICE_INFO_PERIOD = 3000;

    // 命令未完成的上限（测试可缩短）
    long mPollCmdTimeout = POLL_CMD_TIMEOUT;

    private Context mContext;
    private HttpCallbackManager mCallbackManager;
    private ExecutorService mCachedThreadPool;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Non-null exactly while a command-status poll is scheduled; every read and write happens in a
     * synchronized method of this object, including the cancel made from the poll's own run.
     */
    private ScheduledFuture<?> mPollCmdFuture;
    private ScheduledFuture<?> mPollDeviceInfoFuture;

    public HttpTask(Context context) {
        // The application context is kept when there is one, so the long-lived pools don't hold on
        // to an Activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mCallbackManager = new HttpCallbackManager();
        // Cached pool: each concurrent async request gets its own thread, and idle threads are
        // reused.
        mCachedThreadPool = Executors.newCachedThreadPool();
        // Two threads let both polls run at the same moment without waiting on each other.
        mScheduledExecutorService = Executors.newScheduledThreadPool(2);
    }

    // 注册回调
    public void registerCallback(String tag, HttpCallback callback) {
        // Locks the manager itself, which is the same monitor getCallbacks holds, so a
        // registration never interleaves with building the list of callbacks to notify.
        synchronized (mCallbackManager) {
            mCallbackManager.registerCallback(tag, callback);
        }
    }

    // 注销回调
    public void unRegisterCallback(String tag) {
        synchronized (mCallbackManager) {
            mCallbackManager.unRegisterCallback(tag);
        }
    }

    /******************************** 账号 ********************************/

    public void aSyncUserLogin(String tag, String name, String pwd) {
        aSyncPost(tag, USER_LOGIN, params("userName", name, "password", pwd));
    }

    public String syncUserLogin(String name, String pwd) {
        // Blocks the caller; an empty response and a failure both come back as "".
        return syncPost(USER_LOGIN, params("userName", name, "password", pwd));
    }

    public void aSyncRegisterUser(String tag, String user, String pwd) {
        aSyncPost(tag, REGISTER_USER, params("userName", user, "password", pwd));
    }

    public void aSyncRenamePwd(String tag, String user, String pwd) {
        aSyncPost(tag, RENAME_PWD, params("userName", user, "password", pwd));
    }

    public void aSyncCheckRegister(String tag, String user) {
        aSyncPost(tag, CHECK_REGISTER, params("userName", user));
    }

    public void aSyncSendSMSVerificationCodeForaliyun(String tag, String templateCode, String phone, String code) {
        // Posted to the separate SMS address rather than the server; the callback registered under
        // tag sees SMS_SERVER_ADDRESS_DIYI as url.
        aSyncPost(tag, SMS_SERVER_ADDRESS_DIYI, params("mobile", phone, "content", String.format(SMS_CONTENT, code),
                "templateCode", templateCode, "type", "pt"));
    }

    /******************************** 绑定的设备 ********************************/

    public void aSyncGetBindDevices(String tag) {
        // Sends only the account id, unlike the deviceParams calls, which also add the bound
        // device id.
        aSyncPost(tag, GET_DEVICE_LIST, params("accountUuid", getAccountUuid()));
    }

    public String syncGetBindDevices(String accountUuid) {
        return syncPost(GET_DEVICE_LIST, params("accountUuid", accountUuid));
    }

    public void aSyncChangeDeviceName(String tag, String deviceUuid, String name) {
        aSyncPost(tag, RENAME_DEVICE, params("accountUuid", getAccountUuid(), "deviceUuid", deviceUuid, "deviceName", name));
    }

    public String syncDeleteDevice(String deviceUuid) {
        return syncPost(DELETE_DEVICE, params("accountUuid", getAccountUuid(), "deviceUuid", deviceUuid));
    }

    public String syncChangeDevice(String deviceUuid) {
        return syncPost(CHANGE_DEVICE, params("accountUuid", getAccountUuid(), "deviceUuid", deviceUuid));
    }

    /******************************** 控制命令 ********************************/

    public void aSyncCommitControlCmd(String tag, CmdFactory.ControlCmdBean cmd) {
        aSyncPost(tag, COMMIT_CMD, cmdParams(cmd));
    }

    public String syncCommitControlCmd(CmdFactory.ControlCmdBean cmd) {
        return syncPost(COMMIT_CMD, cmdParams(cmd));
    }

    private Map<String, String> cmdParams(CmdFactory.ControlCmdBean cmd) {
        // The command fields plus the saved account and device ids; null cmd, value or param
        // values are sent as "".
        return deviceParams("cmd", cmd.getCmd(), "value", cmd.getValue(), "param", cmd.getParam());
    }

    /**
     * 轮询命令的执行状态，结果以 QUERY_STATUS 回调给tag，直到 cancelPollCmdStatus()；
     * 超过 POLL_CMD_TIMEOUT 命令仍未完成时停止轮询，并以 CMD_FAIL 通知tag
     */
    public synchronized void startPollCmdStatus(final String tag) {
        // Any earlier poll is cancelled first, so only one command poll exists and the timeout
        // counts from this call.
        cancelPollCmdStatus();
        final long startTime = System.currentTimeMillis();
        // Built once: the poll keeps sending the ids saved at start, even if the bound device
        // changes while it runs.
        final Map<String, String> params = deviceParams();
        mPollCmdFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Checked before each request, so the first run that sees mPollCmdTimeout elapsed
                // sends CMD_FAIL instead of a status query. Cancelling first stops any later run,
                // and the fail result goes to the same tag.
                if (System.currentTimeMillis() - startTime >= mPollCmdTimeout) {
                    Log.i("INFINEON_Task", "HttpTask: pollCmdStatus: timeout tag = " + tag);
                    cancelPollCmdStatus();
                    request(tag, CMD_FAIL, params);
                } else {
                    request(tag, QUERY_STATUS, params);
                }
            }
        }, POLL_CMD_PERIOD, POLL_CMD_PERIOD, TimeUnit.MILLISECONDS);
    }

    public synchronized void cancelPollCmdStatus() {
        if (mPollCmdFuture != null) {
            // cancel(false) lets a request already in flight finish, so one more QUERY_STATUS
            // result may reach the tag after this returns.
            mPollCmdFuture.cancel(false);
            mPollCmdFuture = null;
        }
    }

    public synchronized boolean isPollStatus() {
        return mPollCmdFuture != null;
    }

    /******************************** 设备状态 ********************************/

    public void getCurrDevStatusInfo(String tag) {
        // A one-off device info request, answered only to tag rather than to every callback.
        aSyncPost(tag, DEVICE_INFO, deviceParams());
    }

    // 轮询设备信息，通知所有注册的回调；已在轮询时不做任何事
    public synchronized void startPollDeviceInfo() {
        // Checking the future keeps a second call from scheduling a duplicate poll; the first
        // request runs at once, and each later one starts 3000 ms after the previous one ends.
        if (mPollDeviceInfoFuture == null) {
            mPollDeviceInfoFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Rebuilt on every run, so a newly saved bound device is picked up. The null
                    // tag broadcasts the result to every registered callback, and each one
                    // receives DEVICE_INFO as url and must filter on it.
                    request(null, DEVICE_INFO, deviceParams());
                }
            }, 0, POLL_DEVICE_INFO_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stopPollDeviceInfo() {
        if (mPollDeviceInfoFuture != null) {
            // As with the command poll, a request already running still delivers its result.
            mPollDeviceInfoFuture.cancel(false);
            mPollDeviceInfoFuture = null;
        }
    }

    public void getFilterLife(String tag) {
        aSyncPost(tag, FILTER_LIFE, deviceParams());
    }

    /******************************** 家居设备 ********************************/

    public void aSyncGetHouseSmartDevice(String tag) {
        aSyncPost(tag, HOUSE_DEVICE, deviceParams());
    }

    public String syncGetHouseSmartDevice() {
        return syncPost(HOUSE_DEVICE, deviceParams());
    }

    public void aSyncStartDeviceScan(String tag, String brandId) {
        aSyncPost(tag, START_SCAN, deviceParams("brandId", brandId));
    }

    public void aSyncGetScanDevices(String tag) {
        aSyncPost(tag, SCAN_DEVICES, deviceParams());
    }

    public String syncGetScanDevices() {
        return syncPost(SCAN_DEVICES, deviceParams());
    }

    public void aSyncIrCodeTest(String tag, String brandNumber, String code) {
        aSyncPost(tag, IR_CODE_TEST, deviceParams("brandNumber", brandNumber, "code", code));
    }

    /******************************** 定时与闹钟 ********************************/

    public void aSyncQueryTimeTask(String tag) {
        aSyncPost(tag, TIME_TASK, deviceParams());
    }

    public String syncQueryTimeTask() {
        return syncPost(TIME_TASK, deviceParams());
    }

    public void aSyncQueryAlarmClock(String tag) {
        aSyncPost(tag, ALARM_CLOCK, deviceParams());
    }

    public String syncQueryAlarmClock() {
        return syncPost(ALARM_CLOCK, deviceParams());
    }

    /******************************** 自定义AI命令 ********************************/

    public void aSyncQueryAllAICmd(String tag) {
        aSyncPost(tag, AI_CMD_LIST, deviceParams());
    }

    public void aSyncAddAICmd(String tag, String word, String controlJson) {
        aSyncPost(tag, AI_CMD_ADD, deviceParams("word", word, "control", controlJson));
    }

    public void aSyncUpdateAICmd(String tag, int id, String word, String controlJson) {
        aSyncPost(tag, AI_CMD_UPDATE, deviceParams("id", String.valueOf(id), "word", word, "control", controlJson));
    }

    public void aSyncDeleteAICmd(String tag, int id) {
        aSyncPost(tag, AI_CMD_DELETE, deviceParams("id", String.valueOf(id)));
    }

    /******************************** 消息与反馈 ********************************/

    public void aSyncGetMessage(String tag, int page, int pageSize) {
        aSyncPost(tag, MESSAGE_LIST, deviceParams("page", String.valueOf(page), "pageSize", String.valueOf(pageSize)));
    }

    public String syncGetMessage(int page, int pageSize) {
        return syncPost(MESSAGE_LIST, deviceParams("page", String.valueOf(page), "pageSize", String.valueOf(pageSize)));
    }

    public void aSyncFeedbackError(String tag, int backType, long messageId, String explain) {
        aSyncPost(tag, MESSAGE_ERROR, deviceParams("backType", String.valueOf(backType),
                "conId", String.valueOf(messageId), "explain", explain));
    }

    public String syncGetDeviceUpdateFunction() {
        return syncPost(DEVICE_UPDATE_FUNCTION, deviceParams());
    }

    public void aSyncQuestBack(String tag, String accountUuid, String deviceUuid, String contact, String requestion, String content) {
        // Takes both ids as arguments instead of reading the saved ones, so the caller chooses the
        // account and the device.
        aSyncPost(tag, QUEST_BACK, params("accountUuid", accountUuid, "deviceUuid", deviceUuid, "contact", contact,
                "requestion", requestion, "content", content));
    }

    public void aSyncQueryBackMessage(String tag, String accountUuid) {
        aSyncPost(tag, QUERY_BACK_MESSAGE, params("accountUuid", accountUuid));
    }

    /******************************** 点播、节目与升级 ********************************/

    public void aSyncBunchProgram(String tag, long albumId, long trackDataId, String albumTitle, String trackTitle) {
        aSyncPost(tag, BUNCH_PROGRAM, deviceParams("albumId", String.valueOf(albumId), "trackId", String.valueOf(trackDataId),
                "albumTitle", albumTitle, "trackTitle", trackTitle));
    }

    public String syncGetCurrPrograms(String channelNames, String now) {
        // Sent without device ids; channelNames and now are passed through unchanged.
        return syncPost(CURR_PROGRAMS, params("channels", channelNames, "time", now));
    }

    public void aSyncCheckUpgrade(String tag, String versionName) {
        aSyncPost(tag, CHECK_UPGRADE, params("version", versionName));
    }

    /******************************** 请求 ********************************/

    private String getAccountUuid() {
        // Read again on every call, so requests always follow whichever account was saved last.
        return SharedPreferenceUtils.getString(mContext, null, "account_uuid");
    }

    private String getDeviceUuid() {
        return SharedPreferenceUtils.getString(mContext, null, "bind_device_uuid");
    }

    // 键值对组成的参数，null值以 "" 发送
    private static Map<String, String> params(String... keyValues) {
        // Reads the arguments as key, value pairs. A trailing key without a value is dropped, and
        // a repeated key keeps its last value, e.g. ("a", "1", "a", null, "b") gives {a=""}.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    // 带上当前账号和绑定设备的参数
    private Map<String, String> deviceParams(String... keyValues) {
        Map<String, String> map = params(keyValues);
        // Put after the caller's pairs, so these two ids override any caller key with the same
        // name.
        map.put("accountUuid", getAccountUuid());
        map.put("deviceUuid", getDeviceUuid());
        return map;
    }

    // 发送请求，返回响应内容；非2xx或网络错误抛出异常
    private String execute(String url, Map<String, String> params) throws Exception {
        Response response = OkHttpUtils.syncPostRequestByFormBody(params, url, null);
        // A null response from OkHttpUtils is turned into an exception, so callers see a single
        // failure path.
        if (response == null) {
            throw new IOException("no response: " + url);
        }
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            // The body is read whole while the response is open; the finally block closes the
            // response both on success and on a non-2xx code.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private String syncPost(String url, Map<String, String> params) {
        try {
            return execute(url, params);
        } catch (Exception e) {
            Log.e("INFINEON_Task", "HttpTask: syncPost: " + url + " failed " + e.getMessage());
            return "";
        }
    }

    private void aSyncPost(final String tag, final String url, final Map<String, String> params) {
        // Returns at once; the request and its callback run later on a pool thread, with no
        // guaranteed order across calls.
        mCachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                request(tag, url, params);
            }
        });
    }

    // 在当前（工作）线程发送请求并通知回调
    private void request(String tag, String url, Map<String, String> params) {
        // Shared by the async calls and both polls, so every result, including CMD_FAIL, reaches
        // callbacks the same way.
        String result;
        try {
            result = execute(url, params);
        } catch (Exception e) {
            Log.e("INFINEON_Task", "HttpTask: request: " + url + " failed " + e.getMessage());
            // A failed request notifies onFailed only and returns without calling onSuccess.
            mCallbackManager.notifyFailed(tag, url, e);
            return;
        }
        // Called outside the try, so an exception thrown by a callback is not reported back as a
        // request failure.
        mCallbackManager.notifySuccess(tag, url, result);
    }

    /**
     * Looks up HttpCallbacks in the tag map kept by CallbackManager and calls onSuccess or
     * onFailed on each match.
     */
    public static class HttpCallbackManager extends CallbackManager {

        // 取出要通知的回调，tag为null时取出所有已注册的回调
        private List<HttpCallback> getCallbacks(String tag) {
            // Copies the matches under the lock and calls them after releasing it, so other
            // threads can register during a slow callback and a callback can unregister itself
            // without disturbing the loop.
            List<HttpCallback> callbacks = new ArrayList<>();
            synchronized (this) {
                if (tag != null) {
                    // A tag with no registered callback finds nothing, so its result goes to no
                    // one.
                    CustomCallback callback = getCallbackMap().get(tag);
                    if (callback != null) {
                        // Every stored callback must be an HttpCallback, or this cast throws
                        // ClassCastException.
                        callbacks.add((HttpCallback) callback);
                    }
                } else {
                    for (Map.Entry<String, CustomCallback> entry : getCallbackMap().entrySet()) {
                        if (entry.getValue() != null) {
                            callbacks.add((HttpCallback) entry.getValue());
                        }
                    }
                }
            }
            return callbacks;
        }

        public void notifySuccess(String tag, String url, String result) {
            for (HttpCallback callback : getCallbacks(tag)) {
                callback.onSuccess(url, result);
            }
        }

        public void notifyFailed(String tag, String url, Exception e) {
            for (HttpCallback callback : getCallbacks(tag)) {
                callback.onFailed(url, e);
            }
        }
    }

    /**
     * Both methods are called on the worker thread that made the request, and url is the endpoint
     * constant that request used.
     */
    public interface HttpCallback extends CallbackManager.CustomCallback {
        void onSuccess(String url, String result);

        void onFailed(String url, Exception e);
    }
}
