/*
 * Shows timer tasks for two device types in one pull-to-refresh list, with two tabs that pick
 * which type is shown, and sends changes back as a whole timer set. Task and device queries go out
 * from onStart and from pull-to-refresh. onHttpSuccess and onHttpFailed sort replies by request
 * tag, parse them into mTimeTaskBeans and the VoiceApplication caches, and post message codes to
 * mMainHandler. handleMsg then rebinds the list and shows toasts. A delete edits the list locally
 * and commits the rest; command-status replies lead to verifyTaskOperation, which judges the
 * result by whether the server's modified value changed.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceInfoBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.TimeTaskBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.OnChildViewClickListener;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PtrFrameLayoutUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.solnodor.voice.utils.TxtUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：定时任务页面
 */
public class TimeTaskActivity extends TitleActivity {

    private static final String TAG = "TimeTaskActivity";

    /**
     * 定时任务查询成功
     */
    private static final int MSG_TIME_TASK_QUERY_SUCCESS = 100;

    /**
     * 网络错误
     */
    private static final int MSG_NET_WORK_ERROR = 101;

    /**
     * 验证空调是否存在
     */
    private static final int MSG_VERIF_AC_EXIST = 102;

    /**
     * 操作失败
     */
    private static final int MSG_CONTROL_FAILED = 103;

    /**
     * 设置成功
     */
    private static final int MSG_CONTROL_SUCCESS = 104;

    /**
     * Tab for AC_TYPE; btnClick maps its click to switchData(AC_TYPE), and its selected state
     * marks it as the active tab.
     */
    private TextView mAcTimeTask;

    private TextView mAirTimeTask;

    private RecyclerView mRecyclerView;

    private TimerAdapter mAdapter;

    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    /**
     * Kept as a field so the pull-to-refresh check can ask which row is the first fully visible
     * one.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * 当前切换的定时任务的类型
     * <p>
     * {@link TimeTaskActivity#AC_TYPE} 空调定时任务
     * {@link TimeTaskActivity#AIR_TYPE} 空气净化器定时任务
     */
    private String mCurrTaskType;

    /**
     * Holds tasks of both types in one list, and the adapter hides rows whose name differs from
     * mCurrTaskType. It is assigned once in initData and after that only cleared, refilled or
     * shortened in place, never reassigned.
     */
    private List<TimeTaskBean> mTimeTaskBeans;

    /**
     * 定时任务更新时间
     */
    private String mTaskUpdateTime;

    /**
     * 等待对话框
     */
    private Dialog mWaitDialog;

    /**
     * 内容提示
     */
    private TextView mContentTip;

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Each code reaching this override first closes the wait dialog and ends the refresh
     * animation, so any reply, good or bad, clears both before the code-specific step.
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        dismissWaitDialog();
        mPtrClassicFrameLayout.refreshComplete();
        switch (msg.what) {
            case MSG_TIME_TASK_QUERY_SUCCESS:
                if (mAdapter != null) mAdapter.setBodyData(mTimeTaskBeans);
                break;
            case MSG_NET_WORK_ERROR:
                // A failed command has reread the cached tasks, so the rows are drawn again.
                if (mAdapter != null) mAdapter.setBodyData(mTimeTaskBeans);
                Toast.makeText(this, getResources().getString(R.string.load_fail_show), Toast.LENGTH_SHORT).show();
                break;
            case MSG_VERIF_AC_EXIST:
                // Device presence is checked again only when the AC_TYPE tab is active; for the
                // other tab acEnable(false) just restores the normal list state.
                acEnable(TextUtils.equals(mCurrTaskType, AC_TYPE));
                break;
            case MSG_CONTROL_SUCCESS:
                Toast.makeText(this, getResources().getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                // verifyTaskOperation has already refilled mTimeTaskBeans; this only rebinds it
                // to the list.
                HandlerUtils.sendMessage(mMainHandler, MSG_TIME_TASK_QUERY_SUCCESS);
                break;
            case MSG_CONTROL_FAILED:
                if (mAdapter != null) mAdapter.setBodyData(mTimeTaskBeans);
                Toast.makeText(this, getResources().getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Both queries are sent again each time the page becomes visible, so coming back from another
     * page reloads tasks and devices. Their replies arrive in onHttpSuccess under separate tags.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mHttpTask.aSyncGetHouseSmartDevice(getTAG());
        mHttpTask.aSyncQueryTimeTask(getTAG());
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.ac_time_task:
                switchData(AC_TYPE);
                break;
            case R.id.air_time_task:
                switchData(AIR_TYPE);
                break;
            case R.id.add_time_task:
                // Unlike a row click, this passes position -1, no bean and the active tab's type;
                // a row click passes its position, its bean and an empty type.
                EditTimeTaskActivity.actionStart(this, -1, null, mTaskUpdateTime, mCurrTaskType);
                break;
            default:
                break;
        }
    }

    /**
     * 空调定时任务
     */
    public static final String AC_TYPE = "ac";

    /**
     * 空气净化器定时任务
     */
    public static final String AIR_TYPE = "af";

    /**
     * Replies are told apart by request tag. UI changes are not made here but posted as message
     * codes for handleMsg.
     */
    @Override
    protected void onHttpSuccess(String tag, String data) {
        super.onHttpSuccess(tag, data);
        switch (tag) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
                Log.i("VOICE_Activity", TAG + ": onSuccess: COMMIT_CMD " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Polling starts only when the server accepts the command with status 0. Any
                    // other status, or an answer that cannot be read, restores the cached tasks.
                    if (jsonObject.getInt("status") == 0) {
                        //指令提交成功后轮询执行状态
                        mHttpTask.startPollCmdStatus(getTAG());
                        // Leaving the switch here skips the restore-and-fail steps below, which
                        // run only for a refused or unreadable reply.
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
                HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("VOICE_Activity", TAG + ": onSuccess: QUERY_STATUS " + data);
                    JSONObject jsonObject = new JSONObject(data);
                    // Polling stops only when both the outer status and data.status are 0. Any
                    // other pair, or a parse error, leaves polling running and changes nothing
                    // here.
                    if (jsonObject.getInt("status") == 0
                            && jsonObject.getJSONObject("data").getInt("status") == 0) {
                        mHttpTask.cancelPollCmdStatus();
                        verifyTaskOperation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                // A failure report is not taken at face value: verifyTaskOperation still fetches
                // the tasks and reports success if the modified value has changed.
                verifyTaskOperation();
                break;
            case "http://www.voice-hub.example:8080/zhongkong/user/plan/list":
                Log.i("VOICE_Activity", TAG + ": onHttpSuccess: " + data);
                try {
                    // parseMixtureData unwraps the reply first, and an empty result skips parsing
                    // but still reaches the rebind below. The modified field read next becomes the
                    // baseline that verifyTaskOperation compares against.
                    String info = ParseServerData.parseMixtureData(data);
                    if (!TextUtils.isEmpty(info)) {
                        JSONObject jsonObject = new JSONObject(info);
                        mTaskUpdateTime = jsonObject.getString("modified");

                        List<TimeTaskBean> taskBeans = ParseServerData.parseTimeTaskInfo(jsonObject.getString("info"));
                        // A null parse keeps the previous tasks, while an empty list clears them
                        // and stores the empty set.
                        if (taskBeans != null) {
                            mTimeTaskBeans.clear();
                            mTimeTaskBeans.addAll(taskBeans);
                            VoiceApplication.writeTimeTask(mTimeTaskBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //不论任务是否为空，都需要加载数据
                HandlerUtils.sendMessage(mMainHandler, MSG_TIME_TASK_QUERY_SUCCESS);
                break;
            case "http://api.voice.example:8080/zhongkong/home/listHouseDevice":
                Log.i("VOICE_Activity", TAG + ": onHttpSuccess: " + data);
                // An empty body keeps the previously stored device map, and the presence check
                // below still runs against it.
                if (!TextUtils.isEmpty(data)) {
                    Map<String, List<HomeDeviceBean>> infos = ParseServerData.parseHomeSmartDevice(data);
                    VoiceApplication.setHomeDeviceBeans(infos);
                }
                HandlerUtils.sendMessage(mMainHandler, MSG_VERIF_AC_EXIST);
                break;
            default:
                break;
        }
    }

    /**
     * The three command tags reread the cached tasks and then fall through to the network-error
     * code shared with the plan-list tag. The device-list tag reaches default and posts nothing.
     */
    @Override
    protected void onHttpFailed(String tag, Exception e) {
        super.onHttpFailed(tag, e);
        switch (tag) {
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
            case "http://www.voice-server.example:8080/zhongkong/control/status":
            case "http://www.voice-server.example:8080/zhongkong/control/add":
                VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
            case "http://www.voice-hub.example:8080/zhongkong/user/plan/list":
                HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * 校验定时任务是否设置成功：更新时间发生变化即视为成功
     */
    private void verifyTaskOperation() {
        // Fetches the task list synchronously from within the status or failure callback, and
        // parses it the same way the list query does.
        String data = mHttpTask.syncQueryTimeTask();

        // Stays empty if the reply cannot be unwrapped or parsed, which the check below treats as
        // failure.
        String time = "";

        try {
            String info = ParseServerData.parseMixtureData(data);
            if (!TextUtils.isEmpty(info)) {
                JSONObject jsonObject = new JSONObject(info);
                time = jsonObject.getString("modified");

                List<TimeTaskBean> taskBeans = ParseServerData.parseTimeTaskInfo(jsonObject.getString("info"));
                if (taskBeans != null) {
                    mTimeTaskBeans.clear();
                    mTimeTaskBeans.addAll(taskBeans);
                    // Tasks are replaced and stored before the success check, so even a failed
                    // verdict leaves the server's current list in mTimeTaskBeans.
                    VoiceApplication.writeTimeTask(mTimeTaskBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success means the server's modified value differs from the one kept from the last list
        // query or the last success, which then keeps the new value. Example: kept "A" and server
        // returns "A" gives failure, "B" gives success; an empty value also counts as failure.
        if (TextUtils.isEmpty(time) || TextUtils.equals(mTaskUpdateTime, time)) {
            VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
        } else {
            mTaskUpdateTime = time;
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_SUCCESS);
        }
    }

    /**
     * Order matters. TitleActivity's setContentView creates mTitleName and the content views;
     * initView and initData need those views; switchData then selects the first tab and binds the
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_task);
        mTitleName.setText(R.string.time_task);
        initView();
        initData();
        switchData(AC_TYPE);
    }

    private void initView() {
        mAcTimeTask = findViewById(R.id.ac_time_task);
        mAirTimeTask = findViewById(R.id.air_time_task);
        mRecyclerView = findViewById(R.id.recycler_view);
        mPtrClassicFrameLayout = findViewById(R.id.ptr_classic_frame_layout);
        mContentTip = findViewById(R.id.content_tip);
    }

    private void initData() {
        PtrFrameLayoutUtils.initPtrAndSetHeader(this, mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Log.i("VOICE_Activity", TAG + ": checkCanDoRefresh: " + mLayoutManager.findFirstCompletelyVisibleItemPosition());
                // Refresh is allowed only when row 0 is fully visible, or when no row is, in which
                // case the manager returns RecyclerView.NO_POSITION (-1).
                return mLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mHttpTask.aSyncQueryTimeTask(getTAG());
                mHttpTask.aSyncGetHouseSmartDevice(getTAG());
                // This ends the animation after 10000 ms if no reply has reached handleMsg, which
                // normally ends it sooner.
                mPtrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout.refreshComplete();
                    }
                }, 10000);
            }
        });

        // Stored tasks are loaded first, so the list shows cached data before the server answers.
        VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
        mTimeTaskBeans = VoiceApplication.getTimeTaskBeans();
        mAdapter = new TimerAdapter(this, mTimeTaskBeans, R.layout.time_task_item);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and indexes the combined list of both types,
                // not only the visible rows.
                EditTimeTaskActivity.actionStart(TimeTaskActivity.this, position,
                        mAdapter.getItem(position), mTaskUpdateTime, "");
            }
        });
        mAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildClick(View view, int position) {
                deleteTask(position);
            }
        });
    }

    /**
     * 删除定时任务
     *
     * @param position 删除的位置索引
     */
    private void deleteTask(int position) {
        showWaitDialog(getResources().getString(R.string.delete_ing));
        // The task is removed locally (and from the shown rows) before the server confirms; the
        // remaining list of both types is sent as the complete timer set.
        mTimeTaskBeans.remove(position);
        mAdapter.setBodyData(mTimeTaskBeans);
        Log.i("VOICE_Activity", "EditClockActivity: deleteTask: " + ParseServerData.transitionTimerTaskData(mTimeTaskBeans));
        // transitionTimerTaskData turns the remaining tasks into the payload that
        // CmdFactory.updateTimer wraps. The dialog shown above stays up until the next message
        // reaches handleMsg.
        mHttpTask.aSyncCommitControlCmd(getTAG(), CmdFactory.updateTimer(ParseServerData.transitionTimerTaskData(mTimeTaskBeans)));
    }

    /**
     * 显示等待对话框
     *
     * @param tip 提示
     */
    private void showWaitDialog(String tip) {
        // Each call stores a new dialog in mWaitDialog, and dismissWaitDialog closes whichever one
        // was created last.
        mWaitDialog = DialogUtils.createWaitDialog(this, tip);
        if (!mWaitDialog.isShowing()) mWaitDialog.show();
    }

    /**
     * 隐藏等待对话框
     */
    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) mWaitDialog.dismiss();
    }

    /**
     * 切换数据
     * <p>
     * {@link TimeTaskActivity#AC_TYPE} 空调定时任务
     * {@link TimeTaskActivity#AIR_TYPE} 空气净化器定时任务
     */
    private void switchData(String taskType) {
        // Both tabs are cleared before one is selected. An unknown type therefore leaves neither
        // tab selected, while mCurrTaskType still takes that value and every row is hidden.
        mAcTimeTask.setSelected(false);
        mAirTimeTask.setSelected(false);

        mCurrTaskType = taskType;
        acEnable(TextUtils.equals(taskType, AC_TYPE));

        switch (taskType) {
            case AC_TYPE:
                mAcTimeTask.setSelected(true);
                break;
            case AIR_TYPE:
                mAirTimeTask.setSelected(true);
                break;
            default:
                break;
        }

        if (mAdapter != null) {
            // Rebinding the same list lets convertBody show or hide each row again for the new
            // type.
            mAdapter.setBodyData(mTimeTaskBeans);
        }
    }

    /**
     * 判断空调是否存在
     *
     * @param isAcTask 是否为空调定时任务
     */
    private void acEnable(boolean isAcTask) {
        // AC_TYPE is usable only when the device map's fixed group key holds a bean with the fixed
        // alias. If not, for example when the map is null or the group is missing, the list is
        // dimmed to 0.3 alpha, disabled and the tip shown. Other types always get the normal
        // state.
        if (isAcTask) {
            boolean isExist = false;
            Map<String, List<HomeDeviceBean>> infos = VoiceApplication.getHomeDeviceBeans();
            if (infos != null) {
                List<HomeDeviceBean> homeDevices = infos.get("酒店");
                if (homeDevices != null) {
                    // The loop does not stop at the first match; one matching bean anywhere in the
                    // group is enough.
                    for (HomeDeviceBean bean : homeDevices) {
                        if (TextUtils.equals(bean.getAlias(), "空调")) {
                            isExist = true;
                        }
                    }
                }
            }
            if (!isExist) {
                mRecyclerView.setAlpha(0.3f);
                mRecyclerView.setEnabled(false);
                mContentTip.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setAlpha(1f);
                mRecyclerView.setEnabled(true);
                mContentTip.setVisibility(View.GONE);
            }
        } else {
            mRecyclerView.setAlpha(1f);
            mRecyclerView.setEnabled(true);
            mContentTip.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every task of both types but shrinks rows of the other type to zero size, so switching
     * tabs filters the list without building a second one. Positions therefore index the full
     * list.
     */
    private class TimerAdapter extends BaseRecyclerAdapter<TimeTaskBean, String, String> {

        public TimerAdapter(Context mContext, List<TimeTaskBean> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            return new TimerItemViewHolder(inflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, final TimeTaskBean bean, final int position) {
            final TimerItemViewHolder itemViewHolder = (TimerItemViewHolder) holder;
            ((SwipeMenuLayout) itemViewHolder.itemView).setIos(false).setLeftSwipe(true);

            // Each bind first resets row visibility and the three parameter rows, because a
            // recycled holder may still be hidden or INVISIBLE from a row of the other type.
            itemViewHolder.setVisibility(true);

            ((View) itemViewHolder.itemModeValue.getParent()).setVisibility(View.VISIBLE);
            ((View) itemViewHolder.itemTempValue.getParent()).setVisibility(View.VISIBLE);
            ((View) itemViewHolder.itemSpeedValue.getParent()).setVisibility(View.VISIBLE);

            if (!TextUtils.equals(bean.getName(), mCurrTaskType)) {
                itemViewHolder.setVisibility(false);
            } else {
                if (TextUtils.equals(bean.getName(), AC_TYPE)) {
                    itemViewHolder.itemImg.setImageResource(R.mipmap.time_task_ac_icon);
                    // Speed and mode keys are turned into display text through the DeviceInfoBean
                    // tables, and temp gets a degree sign appended.
                    itemViewHolder.itemSpeedValue.setText(DeviceInfoBean.AC_SPEED_TXT_GROUP.get(bean.getParam().get("speed")));
                    itemViewHolder.itemModeValue.setText(DeviceInfoBean.AC_MODE_TXT_GROUP.get(bean.getParam().get("mode")));
                    itemViewHolder.itemTempValue.setText(bean.getParam().get("temp") + "℃");

                    // In auto mode the temperature and speed just set above are replaced by "--".
                    if (bean.getParam().get("mode").equals("auto")) {
                        itemViewHolder.itemTempValue.setText("--");
                        itemViewHolder.itemSpeedValue.setText("--");
                    }
                } else {
                    // Only speed is shown here. The mode and temp rows are made INVISIBLE rather
                    // than GONE, so they keep their space in the layout.
                    itemViewHolder.itemSpeedValue.setText(DeviceInfoBean.AIR_SPEED_TXT_GROUP.get(bean.getParam().get("speed")));
                    itemViewHolder.itemImg.setImageResource(R.mipmap.time_task_air_icon);
                    ((View) itemViewHolder.itemModeValue.getParent()).setVisibility(View.INVISIBLE);
                    ((View) itemViewHolder.itemTempValue.getParent()).setVisibility(View.INVISIBLE);
                }
                itemViewHolder.itemStartTime.setText(transitionDate(bean.getTimeOn()));
                itemViewHolder.itemEndTime.setText(transitionDate(bean.getTimeOff()));
                itemViewHolder.itemPeriodValue.setText(TxtUtils.parseRepeat(TimeTaskActivity.this, bean.getRepeat()));

                // Click listeners are set only on rows of the active type, and each passes the
                // full-list position to the activity's listeners.
                itemViewHolder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, position);
                    }
                });
                itemViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onChildViewClickListener.onChildClick(view, position);
                        ((SwipeMenuLayout) itemViewHolder.itemView).smoothClose();
                    }
                });
            }
            return false;
        }

        private String transitionDate(String date) {
            // A value in full date-time form is cut down to hours and minutes; anything else is
            // shown unchanged.
            return TimeUtils.isValidDate(date, "yyyy-MM-dd HH:mm:ss") ?
                    TimeUtils.stringFormat(date, "yyyy-MM-dd HH:mm:ss", "HH:mm") : date;
        }
    }

    /**
     * Holds a row's views. The row root is a SwipeMenuLayout, and the content and btnDelete
     * children carry the click handlers.
     */
    class TimerItemViewHolder extends RecyclerView.ViewHolder {

        View content;

        TextView itemStartTime;

        TextView itemEndTime;

        TextView itemSpeedValue;

        TextView itemTempValue;

        TextView itemModeValue;

        TextView itemPeriodValue;

        ImageView itemImg;

        Button btnDelete;

        public TimerItemViewHolder(View itemView) {
            super(itemView);
            itemStartTime = itemView.findViewById(R.id.item_start_time);
            itemEndTime = itemView.findViewById(R.id.item_end_time);
            itemPeriodValue = itemView.findViewById(R.id.item_period_value);
            itemModeValue = itemView.findViewById(R.id.item_mode_value);
            itemSpeedValue = itemView.findViewById(R.id.item_speed_value);
            itemTempValue = itemView.findViewById(R.id.item_temp_value);
            itemImg = itemView.findViewById(R.id.item_img);
            content = itemView.findViewById(R.id.content);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }

        /**
         * 设置条目是否显示
         */
        public void setVisibility(boolean isVisible) {
            // GONE alone would leave the layout params as they were. Setting width and height to 0
            // and reapplying them lets the row take no space, and WRAP_CONTENT with MATCH_PARENT
            // restores it.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }
}
