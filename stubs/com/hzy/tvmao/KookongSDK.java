// Stand-in for the Kookong IR SDK's entry point com.hzy.tvmao.KookongSDK. Every call is answered in the background
// from the SDK's data file (see RemoteApi) and the IRequestResult is called on the main thread: onSuccess with the
// data, or onFail(-2, message) when nothing is found and onFail(-3, message) when the request fails.
// Remote-id queries go through RemoteQueryTask, IR data through LegacyQueryTask, key tests through SingleKeyMatchTask.
package com.hzy.tvmao;

import android.os.Handler;
import android.os.Looper;

import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.model.legacy.api.ApiResponse;
import com.hzy.tvmao.model.legacy.api.RemoteApi;
import com.hzy.tvmao.task.BaseTask;
import com.hzy.tvmao.task.LegacyQueryTask;
import com.hzy.tvmao.task.RemoteQueryTask;
import com.hzy.tvmao.task.SingleKeyMatchTask;
import com.hzy.tvmao.task.result.TaskResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.LineupList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.kookong.app.data.StbList;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KookongSDK {
    private static final int CODE_NOT_FOUND = -2;
    private static final int CODE_FAILED = -3;

    /** AC states of the no-state keys: name, then {"power","mode","temp","speed"}. */
    private static final String[][] NO_STATE_KEYS;

    static {
        List<String[]> keys = new ArrayList<>();
        keys.add(new String[]{"电源开", "{\"power\":1,\"mode\":0,\"temp\":26,\"speed\":0}"});
        keys.add(new String[]{"电源关", "{\"power\":0,\"mode\":0,\"temp\":26,\"speed\":0}"});
        String[] modes = {"制冷", "制热", "自动", "送风", "除湿"};
        for (int i = 0; i < modes.length; i++) {
            keys.add(new String[]{modes[i], "{\"power\":1,\"mode\":" + i + ",\"temp\":26,\"speed\":0}"});
        }
        for (int temp = 16; temp <= 30; temp++) {
            keys.add(new String[]{temp + "℃", "{\"power\":1,\"mode\":0,\"temp\":" + temp + ",\"speed\":0}"});
        }
        NO_STATE_KEYS = keys.toArray(new String[keys.size()][]);
    }

    private interface Query {
        ApiResponse query() throws Exception;
    }

    public static void getAreaId(final String province, final String city, final String district,
                                 IRequestResult<Integer> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.queryAreaId(province, city, district);
            }
        }, result);
    }

    public static void getOperaters(final int areaId, IRequestResult<SpList> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.queryOperaters(areaId);
            }
        }, result);
    }

    public static void getIPTV(final int spId, IRequestResult<StbList> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.queryIPTV(spId);
            }
        }, result);
    }

    public static void getBrandListFromNet(final int deviceType, IRequestResult<BrandList> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.queryBrandList(deviceType);
            }
        }, result);
    }

    public static void getLineUpsList(final int areaId, final int spId, IRequestResult<LineupList> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.queryLineups(areaId, spId);
            }
        }, result);
    }

    /** channelList: null for the first step, then "num_cid," of the channel the user saw at that number. */
    public static void manualMatchLineup(final int areaId, final int spId, final String channelList,
                                         IRequestResult<ManualMatchLineupData> result) {
        ask(new Query() {
            @Override
            public ApiResponse query() throws Exception {
                return RemoteApi.matchLineup(areaId, spId, channelList);
            }
        }, result);
    }

    /** brandId, spId and areaId of 0 mean any. */
    public static void getAllRemoteIds(int deviceType, int brandId, int spId, int areaId,
                                       final IRequestResult<RemoteList> result) {
        new RemoteQueryTask().queryRemoteIds(deviceType, brandId, spId, areaId, new BaseTask.TaskCallback() {
            @Override
            public void onTaskResult(String name, TaskResult taskResult) {
                deliver(taskResult, result);
            }
        });
    }

    public static void getIRDataById(String rid, int deviceType, final IRequestResult<IrDataList> result) {
        new LegacyQueryTask().queryIrData(null, rid, null, new BaseTask.TaskCallback() {
            @Override
            public void onTaskResult(String name, TaskResult taskResult) {
                deliver(taskResult, result);
            }
        });
    }

    /** The AC remote as fixed keys (电源开, 电源关, the modes, 16℃-30℃), each made from its state. */
    public static void getNoStateIRDataById(String rid, int deviceType, final IRequestResult<IrDataList> result) {
        new LegacyQueryTask().queryIrData(null, rid, null, new BaseTask.TaskCallback() {
            @Override
            public void onTaskResult(String name, TaskResult taskResult) {
                if (taskResult == null || !taskResult.success) {
                    deliver(taskResult, result);
                    return;
                }
                IrData irData = ((IrDataList) taskResult.data).getIrDataList().get(0);
                IrData noState = new IrData();
                noState.rid = irData.rid;
                noState.fre = irData.fre;
                noState.keys = new ArrayList<>();
                for (String[] key : NO_STATE_KEYS) {
                    KKACManagerV2 manager = new KKACManagerV2();
                    manager.initIRData(irData.rid, irData.exts, irData.keys);
                    manager.setACStateV2FromString(key[1]);
                    String pulse = manager.getACIRPattern();
                    if (pulse != null) {
                        noState.keys.add(new IrData.IrKey(key[0], pulse));
                    }
                }
                if (noState.keys.isEmpty()) {
                    result.onFail(CODE_NOT_FOUND, "该遥控器不是空调遥控器");
                } else {
                    result.onSuccess(taskResult.message, new IrDataList(Collections.singletonList(noState)));
                }
            }
        });
    }

    /** The remote with the test keys of its device type (for an AC: its protocol extras). */
    public static void testIRDataById(final String rid, final int deviceType, final IRequestResult<IrDataList> result) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String testKeys = null;
                try {
                    testKeys = RemoteApi.testKeysOf(deviceType);
                } catch (Exception e) {
                    post(new TaskResult(false, null, null), result);
                    return;
                }
                if (testKeys == null) {
                    post(new TaskResult(false, "没有该类设备", null), result);
                    return;
                }
                new SingleKeyMatchTask().startMatch(null, rid, testKeys, new BaseTask.TaskCallback() {
                    @Override
                    public void onTaskResult(String name, TaskResult taskResult) {
                        deliver(taskResult, result);
                    }
                });
            }
        });
    }

    private static <T> void ask(final Query query, final IRequestResult<T> result) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = null;
                try {
                    response = query.query();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                post(new TaskResult(response), result);
            }
        });
    }

    private static <T> void post(final TaskResult taskResult, final IRequestResult<T> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(taskResult, result);
            }
        });
    }

    /** On the main thread. A result without a message means there was no answer. */
    @SuppressWarnings("unchecked")
    private static <T> void deliver(TaskResult taskResult, IRequestResult<T> result) {
        if (taskResult != null && taskResult.success) {
            result.onSuccess(taskResult.message, (T) taskResult.data);
        } else if (taskResult != null && taskResult.message != null) {
            result.onFail(CODE_NOT_FOUND, taskResult.message);
        } else {
            result.onFail(CODE_FAILED, "请求失败");
        }
    }
}
