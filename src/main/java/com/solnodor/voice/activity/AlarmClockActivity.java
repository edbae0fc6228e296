/*
 * Shows the user's alarm list, first from the locally cached copy and then from the server, with a
 * placeholder image when the list is empty. Tapping a row or an add button opens EditClockActivity
 * with the alarm (or null), its position (or -1) and the last known "modified" value. Deleting
 * removes the row at once, sends the whole remaining list as a control command, polls the command
 * status once it is accepted, and then confirms the delete by re-querying the list. HTTP callbacks
 * turn each outcome into a message code sent through mMainHandler, and handleMsg switches on those
 * codes to update rows, dialog and toasts. mAlarmClockBeans and mClockUpdateTime carry the state
 * across these steps.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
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
import com.solnodor.voice.bean.AlarmClockBean;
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
import com.google.gson.Gson;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmClockActivity extends TitleActivity{


    /**
     * Returned by getTAG and passed with every asynchronous request in this class, including
     * startPollCmdStatus.
     */
    protected static final String TAG = "AlarmClockActivity";
    /**
     * 加载失败
     */
    private static final int MSG_NET_WORK_ERROR = 100;
    /**
     * 加载成功 更新界面
     */
    private static final int MSG_ALARM_CLOCK_QUERY_SUCCESS = 101;
    /**
     * 控制失败
     */
    private static final int MSG_CONTROL_FAILED = 102;
    /**
     * 控制成功
     */
    private static final int MSG_CONTROL_SUCCESS = 103;

    private AlarmClockAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * The same list object is handed to the adapter in initData. Server results replace its
     * contents through clear and addAll rather than by assigning a new list, and deletes remove
     * items in place, so the adapter and this field keep sharing one list.
     */
    private List<AlarmClockBean> mAlarmClockBeans;
    private ImageView mClockReplace;
    private RecyclerView mRecyclerView;
    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private Gson mGson;
    /**
     * The "modified" value from the last list query or successful delete check. It is null until a
     * query succeeds, is passed to EditClockActivity, and is the baseline that
     * verifyAlarmOperation compares against.
     */
    private String mClockUpdateTime;
    /**
     * 删除闹钟等待对话框
     */
    private Dialog mWaitDialog;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        // Both the title add image and the in-page add button open the editor for a new alarm,
        // with a null alarm and position -1.
        switch (view.getId()) {
            case R.id.title_add_img:
            case R.id.add_clock:
                EditClockActivity.actionStart(AlarmClockActivity.this, null, -1,mClockUpdateTime);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        mTitleName.setText(R.string.alarm_clock_setting);
        mTitleAddImg.setVisibility(View.VISIBLE);
        // initView must run first, because initData uses the refresh layout and the RecyclerView
        // that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mPtrClassicFrameLayout = findViewById(R.id.ptr_classic_frame_layout);
        mClockReplace = findViewById(R.id.clock_replace);
        // Both the placeholder and the list stay hidden until the first
        // MSG_ALARM_CLOCK_QUERY_SUCCESS chooses one of them.
        mClockReplace.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void initData() {
        mGson = VoiceApplication.getGson();
        PtrFrameLayoutUtils.initPtrAndSetHeader(AlarmClockActivity.this, mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The query's callback ends the spinner through handleMsg. The delayed task below
                // stops it after 10 seconds in case no callback arrives.
                mHttpTask.aSyncQueryAlarmClock(getTAG());
                // 延迟10秒后，关闭下拉刷新
                mPtrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout.refreshComplete();
                    }
                }, 10 * 1000);
            }
        });
        //读取本地缓存
        VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
        // The list is read back from the application after being set, so the adapter can show the
        // cached alarms before the server answers.
        mAlarmClockBeans = VoiceApplication.getAlarmClockBeans();
        mAdapter = new AlarmClockAdapter(AlarmClockActivity.this,mAlarmClockBeans,R.layout.alarm_alock_item);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(AlarmClockActivity.this,DividerItemDecoration.VERTICAL));

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the row's index in the adapter, and it is passed on so the
                // editor knows which entry it is changing.
                AlarmClockBean alarmClockBean = mAdapter.getItem(position);
                EditClockActivity.actionStart(AlarmClockActivity.this, alarmClockBean, position,mClockUpdateTime);
            }
        });

        mAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildClick(View v, int position) {
                //删除以往的闹钟并上传到服务器
               deleteAlarmClock(position);
            }
        });

    }

    /**
     * The item leaves the local list (and the shown rows) before the server answers, and the whole
     * remaining list goes out as an update command rather than a delete of one alarm. If the
     * command fails, the cached copy is reread instead.
     */
    private void deleteAlarmClock(int position) {
        showWaitDialog(getResources().getString(R.string.delete_ing));
        mAlarmClockBeans.remove(position);
        mAdapter.setBodyData(mAlarmClockBeans);
        Log.i("VOICE_Activity", "EditClockActivity: deleteAlarmClock: " + mGson.toJson(mAlarmClockBeans));
        mHttpTask.aSyncCommitControlCmd(getTAG(),CmdFactory.updateAlarm(mGson.toJson(mAlarmClockBeans)));
    }

    /**
     * 显示等待对话框
     */
    private void showWaitDialog(String content) {
        // The dialog is built only on first use, so it keeps the text given in that first call.
        if (mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(this,content);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * 关闭请求对话框
     */
    private void dismissWaitDialog() {
        // The null check covers a result arriving when no delete has ever opened the dialog.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //自动刷新一下数据
        mPtrClassicFrameLayout.autoRefresh();
    }


    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message code, success or failure, first ends the refresh spinner and closes the
        // wait dialog.
        mPtrClassicFrameLayout.refreshComplete();
        dismissWaitDialog();
        switch (msg.what){
            case MSG_NET_WORK_ERROR:
                // A failed command has reread the cached alarms, so the rows are drawn again.
                mAdapter.setBodyData(mAlarmClockBeans);
                Toast.makeText(this,getResources().getString(R.string.load_fail_show),Toast.LENGTH_SHORT).show();
                break;
            case MSG_ALARM_CLOCK_QUERY_SUCCESS:
                if(mAdapter != null){
                    // Example: with 0 alarms the placeholder shows and the list hides, and
                    // setBodyData is skipped; with 3 alarms the list shows and its rows are
                    // redrawn.
                    if(mAlarmClockBeans.size() > 0){
                        mClockReplace.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.setBodyData(mAlarmClockBeans);
                    }else {
                        mClockReplace.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                }
                break;
            case MSG_CONTROL_FAILED:
                mAdapter.setBodyData(mAlarmClockBeans);
                Toast.makeText(this,getResources().getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
                break;
            case MSG_CONTROL_SUCCESS:
                // Success is chained to the query-success case so the rows and placeholder are
                // redrawn; deleting the last alarm, for example, brings the placeholder back.
                HandlerUtils.sendMessage(mMainHandler,MSG_ALARM_CLOCK_QUERY_SUCCESS);
                Toast.makeText(this,getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String action, String responseMessage) {
        super.onHttpSuccess(action, responseMessage);
        switch (action){
            case "http://www.voice-server.example:8080/zhongkong/user/alarm/list":
                Log.i("VOICE_Activity", "AlarmClockActivity: onHttpSuccess: "+responseMessage);
                // If the parsed data is empty or the JSON cannot be read, the list keeps its
                // contents. The success message is still sent, so the views are redrawn from what
                // the list already holds.
                String data = null;
                try {
                    data = ParseServerData.parseMixtureData(responseMessage);
                    if(!TextUtils.isEmpty(data)){
                        JSONObject jsonObject = new JSONObject(data);
                        // "modified" is stored before "info" is parsed. If "info" then fails, the
                        // baseline moves on even though the list does not change.
                        mClockUpdateTime = jsonObject.getString("modified");
                        List<AlarmClockBean> alarmClockBeans = ParseServerData.parseAlarmClockInfo(jsonObject.getString("info"));
                        if(alarmClockBeans!=null){
                            mAlarmClockBeans.clear();
                            // Replacing the contents keeps the shared list object, and the new
                            // alarms are then written to the local cache.
                            mAlarmClockBeans.addAll(alarmClockBeans);
                            //写入闹钟的信息到本地文件
                            VoiceApplication.writeAlarmClock(mAlarmClockBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HandlerUtils.sendMessage(mMainHandler, MSG_ALARM_CLOCK_QUERY_SUCCESS);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/add":
                Log.i("VOICE_Activity", "AlarmClockActivity: onSuccess: "+"COMMIT_CMD "+responseMessage);
                // Polling starts only when the command was accepted with status 0. Any other status,
                // or an answer that cannot be read, restores the alarms saved before the removal.
                try {
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    int status = jsonObject.getInt("status");
                    if(status == 0) {
                        // This break leaves the whole switch, which skips the restore and failure
                        // steps below.
                        mHttpTask.startPollCmdStatus(getTAG());
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
                HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("VOICE_Activity", "AlarmClockActivity: onSuccess: "+"QUERY_STATUS "+responseMessage);
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    int status = jsonObject.getInt("status");
                    // Polling stops and the delete is checked only when both the outer status and
                    // data.status are 0. Any other value leaves polling running, and an unreadable
                    // answer is only logged.
                    if(status == 0){
                        int dataStatus = jsonObject.getJSONObject("data").getInt("status");
                        if(dataStatus == 0){
                            mHttpTask.cancelPollCmdStatus();
                            verifyAlarmOperation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                // A report from this endpoint is still judged by re-reading the list, so the
                // outcome rests on whether "modified" changed.
                verifyAlarmOperation();
                break;
        }
    }

    @Override
    protected void onHttpFailed(String action, Exception e) {
        super.onHttpFailed(action, e);
        switch (action){
            // A failed list query only shows an error and keeps the current rows. Failed control
            // steps first reread the cached alarms.
            case "http://www.voice-server.example:8080/zhongkong/user/alarm/list":
                HandlerUtils.sendMessage(mMainHandler,MSG_NET_WORK_ERROR);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/add":
            case "http://www.voice-server.example:8080/zhongkong/control/status":
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                //重新读取一下之前保存的信息
                VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
                HandlerUtils.sendMessage(mMainHandler,MSG_NET_WORK_ERROR);
                break;
        }
    }

    /**
     * Binds each AlarmClockBean to a swipeable row and sends row taps and delete taps to the
     * listeners set in initData.
     */
    private class AlarmClockAdapter extends BaseRecyclerAdapter<AlarmClockBean,String,String>{
        public AlarmClockAdapter(Context context, List<AlarmClockBean> bodyData, int bodyLayoutId) {
            super(context,bodyData,bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            // The row is inflated without attaching it, so RecyclerView can add it itself.
            View view = inflater.inflate(bodyLayoutId,parent,false);
            return new AlarmClockViewHolder(view);
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, final AlarmClockBean data, final int position) {
            final AlarmClockViewHolder alarmClockViewHolder = (AlarmClockViewHolder) holder;
            ((SwipeMenuLayout)alarmClockViewHolder.itemView).setIos(false).setLeftSwipe(true);
            String time = data.getTime();
            // Only times in full "yyyy-MM-dd HH:mm:ss" form are shortened; for example a value
            // ending in 07:30:00 shows as 07:30. Any other value is shown as stored.
            if (TimeUtils.isValidDate(data.getTime(),"yyyy-MM-dd HH:mm:ss")){
                time = TimeUtils.stringFormat(time,"yyyy-MM-dd HH:mm:ss","HH:mm");
            }
            alarmClockViewHolder.clockTime.setText(time);
            alarmClockViewHolder.repeatDate.setText(TxtUtils.parseRepeat(AlarmClockActivity.this,data.getRepeat()));
            alarmClockViewHolder.contentText.setText(data.getContent());
            alarmClockViewHolder.isExpired.setVisibility(data.isExpired() ? View.VISIBLE:View.GONE);
            // Expired alarms show the expiry marker and are faded to 30% opacity.
            alarmClockViewHolder.clockShow.setAlpha(data.isExpired() ? 0.3f:1f);
            //item点击
            alarmClockViewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound.
                    onItemClickListener.onItemClick(v,position);
                }
            });
            //删除按钮
            alarmClockViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildViewClickListener.onChildClick(v,position);
                    //删除后关闭侧滑菜单
                    ((SwipeMenuLayout)alarmClockViewHolder.itemView).smoothClose();
                }
            });
            return false;
        }
    }

    /**
     * Looks up a row's views once when it is inflated, so binding does not search the layout
     * again.
     */
    class AlarmClockViewHolder extends RecyclerView.ViewHolder {
        TextView clockTime;
        TextView repeatDate;
        TextView contentText;
        View isExpired;
        Button btnDelete;
        View content;
        View clockShow;

        public AlarmClockViewHolder(View itemView) {
            super(itemView);
            clockTime = itemView.findViewById(R.id.clock_time);
            repeatDate = itemView.findViewById(R.id.repeat_date);
            contentText = itemView.findViewById(R.id.content_text);
            isExpired = itemView.findViewById(R.id.is_expried);
            clockShow = itemView.findViewById(R.id.clock_show);
            content = itemView.findViewById(R.id.content);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Deletion is confirmed by re-reading the alarm list and comparing its "modified" value with
     * the one from the last list query. A changed, non-empty value counts as success. A missing or
     * unchanged value, or a response that cannot be parsed, counts as failure, and the cached copy
     * is then reread into the application. A success keeps the new value as the baseline for the
     * next delete. This makes a blocking request on whatever thread delivers the HTTP callback.
     */
    private void verifyAlarmOperation() {
        String result = mHttpTask.syncQueryAlarmClock();
        // time starts empty, so any parse failure falls through to the failure branch below.
        String time = "";
        String data = null;
        try {
            data = ParseServerData.parseMixtureData(result);
            if(!TextUtils.isEmpty(data)){
                JSONObject jsonObject = new JSONObject(data);
                time = jsonObject.getString("modified");
                List<AlarmClockBean> alarmClockBeans = ParseServerData.parseAlarmClockInfo(jsonObject.getString("info"));
                if(alarmClockBeans!=null){
                    mAlarmClockBeans.clear();
                    mAlarmClockBeans.addAll(alarmClockBeans);
                    //写入闹钟信息到本地
                    VoiceApplication.writeAlarmClock(mAlarmClockBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a baseline of "A" and a new value of "B" is a success, and the baseline becomes
        // "B". A new value of "A" again is a failure. A null baseline with any non-empty new value
        // also counts as a success.
        if(!(TextUtils.isEmpty(time)) && !TextUtils.equals(mClockUpdateTime,time) ){
            mClockUpdateTime = time;
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_SUCCESS);

        }else {
            //重新读取一下之前保存的信息
            VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
        }
    }

}
