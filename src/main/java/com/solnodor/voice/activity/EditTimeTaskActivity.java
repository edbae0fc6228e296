/*
 * Edits one scheduled task, with an "ac" or "af" code, start and end time, repeat days and mode,
 * speed and temperature, then sends the whole task list to the server. Click handlers open wheel
 * pickers, a type dialog and repeat popups whose callbacks write straight into the activity's
 * fields. Saving or deleting changes the list shared through VoiceApplication in place and commits
 * it. The HTTP callbacks poll the command status, re-read the list and compare its modified stamp
 * with the one passed at launch. Failure paths reload the stored list, and outcomes reach the UI
 * as handler messages.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.DeviceInfoBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.bean.TimeTaskBean;
import com.solnodor.voice.config.GlobalConfig;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.solnodor.voice.utils.TxtUtils;
import com.google.gson.Gson;
import com.lljjcoder.style.citypickerview.widget.wheel.OnWheelChangedListener;
import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTimeTaskActivity extends TitleActivity {
    /**
     * Codes for messages posted to mMainHandler from the HTTP callbacks. handleMsg turns each into
     * a toast, and only the network error leaves the screen open.
     */
    private static final int MSG_NETWORK_ERROR = 100;
    private static final int MSG_CONTROL_FAILED = 101;
    private static final int MSG_CONTROL_SUCCESS = 102;

    private TextView mTvStartTime, mTvEndTime, mTvTaskTypeValue, mTvTaskContentValue, mTvTaskRepeatValue;
    private TextView mPopCancel, mPopConfirm, mPopTitle;
    private View mTaskTypeView, mTaskContentView, mTaskRepeatView;
    private Button mTaskSave, mTaskDelete;
    private TextView mTimeDiffView;
    private WheelView mWheelViewZero, mWheelViewOne, mWheelViewTwo;

    /**
     * Adapters for the task-type dialog and the two repeat popups. The repeat ones are replaced
     * each time a repeat popup is built, so showRepeatPop preselects rows in the newest list.
     */
    private EditClockActivity.RepeatAdapter mTypeAdapter, mRepeatFirstAdapter, mRepeatSecAdapter;
    private RelativeLayout mDialogView;

    private View mPickerView;
    private View mTypeView;

    /**
     * Value lists for the pickers, filled once in initData. The wheel listener maps a wheel row
     * back into these arrays, so each wheel must show a list of the same length and order as the
     * array it is read from.
     */
    private String[] mHourDatas, mMinuteDatas, mTempDatas, mModeDatas, mAcSpeedDatas, mAirSpeedDatas;
    /**
     * Hour and minute as two strings each, split from "HH:mm". The wheel listener overwrites
     * element 0 or 1 in place, and saveTask parses them back with Integer.parseInt.
     */
    private String[] mStartTime, mEndTime;
    /**
     * Milliseconds from now until start and end, recomputed by showTimeDiff and used only for the
     * hint text.
     */
    private long mStartTimeDiff, mEndTimeDiff;
    private boolean mIsTimePicked; //开始或结束时间是否在选择器中确认过

    private Intent mIntent;
    private PopupWindow mPopupWindow;
    /**
     * The view whose click opened the picker. Its id tells the confirm button and the wheel
     * listener whether the wheels edit a time or the task content.
     */
    private View mCurrOperationPopup;
    private Dialog mDialog, mWaitDialog, mWarningDialog;

    /**
     * Index of the task in mTimeTaskBeans, or -1 for a new task. saveTask appends when it is -1
     * and replaces that index otherwise, and deleteTask removes it.
     */
    private int mPosition;
    private TimeTaskBean mCurrBean;
    /**
     * mRepeat is a comma list such as "W1,W3", and an empty value marks a one-shot task in
     * saveTask and showTimeDiff. mSpeed, mMode and mTemp hold raw codes from the value lists, not
     * display text.
     */
    private String mRepeat, mSpeed, mMode, mTemp;
    /**
     * mTaskCode is "ac" or "af", or null or empty until chosen for a new task. mUpdateTime is the
     * list's modified stamp at launch, compared after a commit.
     */
    private String mTaskCode, mUpdateTime;
    private boolean mIsAcExist;
    /**
     * The list held by VoiceApplication, edited in place before the server confirms. Failure paths
     * restore it with readTimeTask.
     */
    private List<TimeTaskBean> mTimeTaskBeans;
    private Gson mGson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_time_task);

        // Extras must be read before initView and initData, which branch on mCurrBean, mPosition
        // and mTaskCode.
        parseIntent();

        mTitleName.setText(R.string.edit_task);
        initView();
        initData();
    }

    private void parseIntent() {
        mIntent = getIntent();
        // A missing position extra gives -1, which the rest of the class treats as a new task.
        mPosition = mIntent.getIntExtra("position", -1);
        mCurrBean = mIntent.getParcelableExtra("bean");
        mUpdateTime = mIntent.getStringExtra("update_time");
        mTaskCode = mIntent.getStringExtra("task_type");
    }

    private void initView() {
        mTvStartTime = findViewById(R.id.start_time);
        // Tags hold the titles that setCurrPopupTitle shows on the picker popup for each clickable
        // row.
        mTvStartTime.setTag(getResources().getString(R.string.start_time));
        mTvEndTime = findViewById(R.id.end_time);
        mTvEndTime.setTag(getResources().getString(R.string.end_time));

        mTaskTypeView = findViewById(R.id.task_type);
        mTaskContentView = findViewById(R.id.task_detail);
        mTaskContentView.setTag(getResources().getString(R.string.task_content));
        mTaskRepeatView = findViewById(R.id.task_repeat);

        mTaskSave = findViewById(R.id.task_save);
        mTaskDelete = findViewById(R.id.task_delete);
        mTimeDiffView = findViewById(R.id.time_diff);

        // Each row layout reuses the ids setting_key and setting_value, so values are looked up
        // inside their own row view rather than through the activity.
        mTvTaskTypeValue = mTaskTypeView.findViewById(R.id.setting_value);
        mTvTaskContentValue = mTaskContentView.findViewById(R.id.setting_value);
        mTvTaskRepeatValue = mTaskRepeatView.findViewById(R.id.setting_value);

        ((TextView) mTaskTypeView.findViewById(R.id.setting_key)).setText(R.string.task_type);
        ((TextView) mTaskContentView.findViewById(R.id.setting_key)).setText(R.string.task_content);
        ((TextView) mTaskRepeatView.findViewById(R.id.setting_key)).setText(R.string.repeat);

        // An empty popup created once. Each time a picker or repeat list is shown,
        // showPopupWindowOnBottom receives it and its return value replaces it.
        mPopupWindow = PopupWindowUtils.createNullPopupWindow(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void initData() {
        // mIsAcExist becomes true when the device group stored under the fixed key holds any
        // device whose alias equals the fixed alias checked below. A missing map or group leaves
        // it false.
        mIsAcExist = false;
        Map<String, List<HomeDeviceBean>> homeDeviceBeans = VoiceApplication.getHomeDeviceBeans();
        if (homeDeviceBeans != null) {
            List<HomeDeviceBean> hotelDeviceBeans = homeDeviceBeans.get("酒店");
            if (hotelDeviceBeans != null) {
                for (HomeDeviceBean homeDeviceBean : hotelDeviceBeans) {
                    if (TextUtils.equals(homeDeviceBean.getAlias(), "空调")) {
                        mIsAcExist = true;
                    }
                }
            }
        }
        // saveTask and deleteTask edit this list in place and then commit all of it.
        mTimeTaskBeans = VoiceApplication.getTimeTaskBeans();
        mGson = VoiceApplication.getGson();

        mHourDatas = TxtUtils.loadHourData();
        mMinuteDatas = TxtUtils.loadMinuteData();
        // Temperature labels from TxtUtils.loadNumberData(16, 31). setTaskName picks entry 10 as
        // its default.
        mTempDatas = TxtUtils.loadNumberData(16, 31);
        // Order matters here. The last mode is the one that disables speed and temperature in the
        // picker and drops them from the summary text. The AC speed list starts with "auto", which
        // the air speed list lacks.
        mModeDatas = new String[]{"cold", "heat", "auto"};
        mAcSpeedDatas = new String[]{"auto", "1", "2", "3"};
        mAirSpeedDatas = new String[]{"1", "2", "3"};

        // loadTime must run first, because setTime and showTimeDiff read mStartTime and mEndTime.
        loadTime();
        setTime(-1);
        showTimeDiff();

        // A null bean means a new task: no delete button, a one-time repeat, and the type from the
        // launch extra. That type is switched from "ac" to "af" when no AC exists, so "ac" with no
        // AC gives "af". A null type gives an empty code, so the content row asks for a type
        // first.
        if (mCurrBean == null) {
            mTaskDelete.setVisibility(View.INVISIBLE);

            setRepeat(TxtUtils.transitionWeek(this, getResources().getString(R.string.one_only)));
            setTaskName(mTaskCode == null ? "" : (!mIsAcExist && TextUtils.equals(mTaskCode, "ac") ? "af" : mTaskCode), null);
        } else {
            mTaskDelete.setVisibility(View.VISIBLE);

            // For an edit, setTaskName first fills defaults, since mode, speed and temperature are
            // still null. setTaskContent then overwrites them with the stored param values.
            setRepeat(mCurrBean.getRepeat());
            setTaskName(mCurrBean.getName(), null);
            setTaskContent(mCurrBean.getParam().get("mode"), mCurrBean.getParam().get("speed"), mCurrBean.getParam().get("temp"));
        }
    }

    /**
     * New tasks start at now plus 1 minute and end at now plus 3 hours, as TimeUtils.getTime
     * formats them. Stored one-shot stamps in "yyyy-MM-dd HH:mm:ss" are cut to "HH:mm". Repeating
     * tasks already store "HH:mm" and pass through unchanged.
     */
    private void loadTime() {
        String startTime, endTime;
        if (mCurrBean == null) {
            startTime = TimeUtils.getTime(new Date(), 1, "HH:mm", Calendar.MINUTE);
            endTime = TimeUtils.getTime(new Date(), 3, "HH:mm", Calendar.HOUR);
        } else {
            if (TimeUtils.isValidDate(mCurrBean.getTimeOn(), "yyyy-MM-dd HH:mm:ss")) {
                startTime = TimeUtils.stringFormat(mCurrBean.getTimeOn(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
            } else {
                startTime = mCurrBean.getTimeOn();
            }
            if (TimeUtils.isValidDate(mCurrBean.getTimeOff(), "yyyy-MM-dd HH:mm:ss")) {
                endTime = TimeUtils.stringFormat(mCurrBean.getTimeOff(), "yyyy-MM-dd HH:mm:ss", "HH:mm");
            } else {
                endTime = mCurrBean.getTimeOff();
            }
        }
        // Both arrays must have two parts, since later code indexes [0] and [1] and parses them as
        // integers. Example: "07:30" splits to {"07","30"}.
        mStartTime = startTime.split(":");
        mEndTime = endTime.split(":");
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        switch (v.getId()) {
            // Start and end share one hour/minute picker. Which field it edits is decided later
            // from the clicked view's id.
            case R.id.start_time:
            case R.id.end_time:
                showPickerView(v, mHourDatas, mMinuteDatas, null);
                break;
            case R.id.task_type:
                showTypeDialog();
                break;
            case R.id.task_repeat:
                showRepeatPop(v, false);
                break;
            case R.id.task_detail:
                if (TextUtils.isEmpty(mTaskCode)) {
                    Toast.makeText(this, getResources().getString(R.string.select_task_type), Toast.LENGTH_SHORT).show();
                } else {
                    // AC content uses three wheels: mode, speed and temperature. The other type
                    // uses only the middle speed wheel, which matches the air speed list the
                    // listener reads for wheel one.
                    if (TextUtils.equals(mTaskCode, "ac")) {
                        showPickerView(v, TxtUtils.transitionModeText(mModeDatas), TxtUtils.transitionSpeedText(mAcSpeedDatas), mTempDatas);
                    } else {
                        showPickerView(v, null, TxtUtils.transitionSpeedText(mAirSpeedDatas), null);
                    }
                }
                break;
            case R.id.task_save:
                saveTask();
                break;
            case R.id.task_delete:
                deleteTask();
                break;
        }
    }

    @Override
    protected void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        // A failure of the commit, status poll or fail request undoes the in-place list edit by
        // reloading storage, then reports a poor network.
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
            case "http://www.voice-server.example:8080/zhongkong/control/status":
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
                HandlerUtils.sendMessage(mMainHandler, MSG_NETWORK_ERROR);
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message ends the wait dialog shown by saveTask or deleteTask.
        dismissWaitDialog();
        switch (msg.what) {
            // A network error keeps the form open so the user can retry; the other two results
            // close the screen.
            case MSG_NETWORK_ERROR:
                Toast.makeText(this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
            case MSG_CONTROL_FAILED:
                Toast.makeText(this, getResources().getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case MSG_CONTROL_SUCCESS:
                Toast.makeText(this, getResources().getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String url, String result) {
        super.onHttpSuccess(url, result);
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
                Log.i("VOICE_Activity", "EditTimeTaskActivity: onSuccess: COMMIT_CMD " + result);
                try {
                    // Status 0 means the command was accepted. Polling of its status starts, and
                    // the break leaves the switch, skipping the failure lines below. Any other
                    // status, or a parse error, falls through to them.
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        mHttpTask.startPollCmdStatus(getTAG());
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A refused or unreadable answer drops the local change and reports the failure.
                VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
                HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("VOICE_Activity", "EditTimeTaskActivity: onSuccess: QUERY_STATUS " + result);
                    // Polling stops and the result is checked only when the outer status is 0 and
                    // data.status is also 0. Any other answer does nothing here.
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 0) {
                        status = json.getJSONObject("data").getInt("status");
                        if (status == 0) {
                            mHttpTask.cancelPollCmdStatus();
                            verifyTaskOperation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                // A reported command failure still re-reads the list, because the server's
                // modified stamp decides the outcome.
                verifyTaskOperation();
                break;
        }
    }

    /**
     * Fetches the current task list synchronously, replaces the shared list's contents with it and
     * saves it. Success is judged only by the modified stamp. Launched with "A", a reply stamped
     * "B" counts as success. A reply stamped "A", an empty data part or a parse error counts as
     * failure and reloads the stored list.
     */
    private void verifyTaskOperation() {
        String updateTime = "";
        String json = mHttpTask.syncQueryTimeTask();
        try {
            String taskData = ParseServerData.parseMixtureData(json);
            if (!TextUtils.isEmpty(taskData)) {
                JSONObject jsonObject = new JSONObject(taskData);
                updateTime = jsonObject.getString("modified");
                List<TimeTaskBean> tempDataBeans = ParseServerData.parseTimeTaskInfo(jsonObject.getString("info"));
                if (tempDataBeans != null) {
                    // clear followed by addAll keeps the same list object, so any holder of this
                    // reference sees the new tasks.
                    mTimeTaskBeans.clear();
                    mTimeTaskBeans.addAll(tempDataBeans);
                    VoiceApplication.writeTimeTask(mTimeTaskBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(updateTime) && !TextUtils.equals(mUpdateTime, updateTime)) {
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_SUCCESS);
        } else {
            VoiceApplication.setTimeTaskBeans(VoiceApplication.readTimeTask());
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
        }
    }

    private void saveTask() {
        // An AC task cannot be saved when no AC exists. The user only gets a toast, and nothing is
        // sent.
        if (!mIsAcExist && TextUtils.equals(mTaskCode, "ac")) {
            Toast.makeText(this, getResources().getString(R.string.ac_not_add), Toast.LENGTH_SHORT).show();
        } else {
            showWaitDialog(getResources().getString(R.string.commiting_plase_wait));
            if (mCurrBean == null) {
                // For an edit, the bean read from the intent is updated and later written back at
                // mPosition.
                mCurrBean = new TimeTaskBean();
            }
            mCurrBean.setName(mTaskCode);
            mCurrBean.setRepeat(mRepeat);

            StringBuilder startTime = new StringBuilder();
            StringBuilder endTime = new StringBuilder();
            // An empty repeat makes a one-shot task stored with full "yyyy-MM-dd HH:mm:ss" stamps.
            // A repeating task stores plain "HH:mm" with hasRepeat true, which is how loadTime and
            // this method tell the two forms apart later.
            if (TextUtils.isEmpty(mRepeat)) {
                Calendar startCalendar, endCalendar;
                // For a new one-shot task, a repeating one made one-shot (its stored times are
                // only "HH:mm"), or one whose times were picked anew, the picked times are turned
                // into the next future occurrences. Example: at 14:00, start 13:00 and end 12:00:
                // start is past, so both move to tomorrow; end is still not after start, so end
                // moves one more day, giving tomorrow 13:00 to the day after at 12:00.
                if (mPosition == -1 || mCurrBean.isHasRepeat() || mIsTimePicked) {
                    startCalendar = TimeUtils.getTime(Integer.parseInt(mStartTime[0]), Integer.parseInt(mStartTime[1]));
                    endCalendar = TimeUtils.getTime(Integer.parseInt(mEndTime[0]), Integer.parseInt(mEndTime[1]));
                    if (startCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() <= 0) {
                        startCalendar.add(Calendar.DATE, 1);
                        endCalendar.add(Calendar.DATE, 1);
                    }
                    if (endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() <= 0) {
                        endCalendar.add(Calendar.DATE, 1);
                    }
                } else {
                    // An existing one-shot task whose times were not picked keeps the full stamps
                    // already stored in the bean.
                    startCalendar = Calendar.getInstance();
                    startCalendar.setTime(TimeUtils.stringToDate(mCurrBean.getTimeOn(), "yyyy-MM-dd HH:mm:ss"));
                    endCalendar = Calendar.getInstance();
                    endCalendar.setTime(TimeUtils.stringToDate(mCurrBean.getTimeOff(), "yyyy-MM-dd HH:mm:ss"));
                }
                // Clearing hasRepeat marks the stamps as full dates, so a later edit that does not
                // pick new times takes the else branch above.
                mCurrBean.setHasRepeat(false);
                startTime.append(TimeUtils.dateToString(startCalendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                endTime.append(TimeUtils.dateToString(endCalendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
            } else {
                mCurrBean.setHasRepeat(true);
                // Example: start {"07","05"} and end {"08","30"} are stored as "07:05" and
                // "08:30".
                startTime.append(mStartTime[0]).append(":").append(mStartTime[1]);
                endTime.append(mEndTime[0]).append(":").append(mEndTime[1]);
            }
            mCurrBean.setTimeOn(startTime.toString());
            mCurrBean.setTimeOff(endTime.toString());

            // The existing map is reused when present, and all three keys are written every time.
            // An "af" task, whose setTaskName sets mode and temperature to null, therefore stores
            // null for them.
            Map<String, String> param = mCurrBean.getParam();
            if (param == null) {
                param = new HashMap<>();
            }
            param.put("speed", mSpeed);
            param.put("mode", mMode);
            param.put("temp", mTemp);
            mCurrBean.setParam(param);

            // -1 appends a new task; any other value replaces the task at that index.
            if (mPosition == -1) {
                mTimeTaskBeans.add(mCurrBean);
            } else {
                mTimeTaskBeans.set(mPosition, mCurrBean);
            }
            Log.i("VOICE_Activity", "EditClockActivity: saveTask: " + ParseServerData.transitionTimerTaskData(mTimeTaskBeans));
            // The whole list, not just this task, is serialized and sent as one timer update. The
            // reply arrives in onHttpSuccess or onHttpFailed.
            mHttpTask.aSyncCommitControlCmd(getTAG(), CmdFactory.updateTimer(ParseServerData.transitionTimerTaskData(mTimeTaskBeans)));
        }
    }

    private void showWaitDialog(String msg) {
        // A new wait dialog is created on every call and kept in mWaitDialog, which
        // dismissWaitDialog closes.
        mWaitDialog = DialogUtils.createWaitDialog(this, msg);
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    private void deleteTask() {
        // Confirm delete task dialog
        mWarningDialog = DialogUtils.makeCustomDialog(this, "", getResources().getString(R.string.comfrim_delete_question),
                getResources().getString(R.string.ok), getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWarningDialog();
                        showWaitDialog(getResources().getString(R.string.delete_ing));
                        // Only a task from the list can be removed. The list without it is
                        // committed like a save, and the same callbacks decide success. A new task
                        // (position -1) has nothing to remove, so the screen closes with a failure
                        // toast.
                        if (mPosition != -1) {
                            mTimeTaskBeans.remove(mPosition);
                            Log.i("VOICE_Activity", "EditClockActivity: deleteTask: " + ParseServerData.transitionTimerTaskData(mTimeTaskBeans));
                            mHttpTask.aSyncCommitControlCmd(getTAG(), CmdFactory.updateTimer(ParseServerData.transitionTimerTaskData(mTimeTaskBeans)));
                        } else {
                            dismissWaitDialog();
                            Toast.makeText(EditTimeTaskActivity.this, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWarningDialog();
                    }
                }).show();
    }

    private void dismissWarningDialog() {
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
        }
    }

    private View initRepeatView(final String[] repeatData, final boolean isRepeat) {
        // Builds one repeat list popup. With isRepeat false it lists repeat types, and the last
        // row opens the weekday list. With true it lists days, and the last row confirms the
        // choice. The adapter is stored so showRepeatPop can mark current selections.
        View repeatView = mInflater.inflate(R.layout.pop_listview, null);
        ListView listView = repeatView.findViewById(R.id.list_view);
        repeatView.findViewById(R.id.load_data).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        final EditClockActivity.RepeatAdapter adapter = new EditClockActivity.RepeatAdapter(this, repeatData, isRepeat);
        if (isRepeat) {
            mRepeatSecAdapter = adapter;
        } else {
            mRepeatFirstAdapter = adapter;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRepeat) {
                    // The last weekday row confirms: each selected index n becomes "W" + (n + 1).
                    // Example: rows 0 and 2 selected give "W1,W3". With nothing selected the
                    // string is empty, which saveTask treats as one-shot.
                    if (position == adapter.getCount() - 1) {
                        dismissPopupWindow();
                        StringBuilder sb = new StringBuilder();
                        for (String s : adapter.getRepeats()) {
                            sb.append("W").append(Integer.parseInt(s) + 1).append(",");
                        }
                        // Drops the trailing comma; skipped when nothing was appended.
                        if (sb.length() > 0) {
                            sb = sb.deleteCharAt(sb.length() - 1);
                        }
                        setRepeat(sb.toString());
                    } else {
                        // Any other row passes its index as a string to the adapter and redraws;
                        // the popup stays open.
                        adapter.setRepeatItem(position + "");
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    dismissPopupWindow();
                    // The last type row opens the weekday list over the same row. Any other row is
                    // converted by TxtUtils.transitionWeek into a repeat string.
                    if (position == adapter.getCount() - 1) {
                        showRepeatPop(view, true);
                    } else {
                        setRepeat(TxtUtils.transitionWeek(EditTimeTaskActivity.this, repeatData[position]));
                    }
                }
            }
        });
        return repeatView;
    }

    private void setTaskName(String taskCode, String taskName) {
        // A display name from the type dialog is converted to a code first; otherwise the code is
        // used as given.
        if (taskName != null) {
            this.mTaskCode = taskNameToCode(taskName);
            mTvTaskTypeValue.setText(taskCodeToName(mTaskCode));
        } else {
            this.mTaskCode = taskCode;
            mTvTaskTypeValue.setText(taskCodeToName(taskCode));
        }
        // Refills content with defaults for "ac" or "af", keeping mode, speed and temperature that
        // are already set. For "af", an "auto" speed, which the air list lacks, becomes the first
        // air speed. Example: switching from AC with speed "auto" gives "1".
        if (TextUtils.equals(mTaskCode, "ac")) {
            setTaskContent(mMode == null ? mModeDatas[0] : mMode, mSpeed == null ? mAcSpeedDatas[0] : mSpeed, mTemp == null ? mTempDatas[10] : mTemp);
        } else if (TextUtils.equals(mTaskCode, "af")) {
            setTaskContent(null, mSpeed == null || mSpeed.equals("auto") ? mAirSpeedDatas[0] : mSpeed, null);
        }
    }

    private void setTaskContent(String mode, String speed, String temp) {
        // Stores the raw values and rebuilds the summary as mode, speed and temperature text
        // joined by "、", skipping null parts.
        mMode = mode;
        mSpeed = speed;
        mTemp = temp;

        mTvTaskContentValue.setText("");
        if (mMode != null) {
            mTvTaskContentValue.append(DeviceInfoBean.AC_MODE_TXT_GROUP.get(mMode));
        }
        // Speed and temperature are also left out when the mode is the last entry of mModeDatas.
        // Example: "cold", "2", "26" shows three parts, while "auto" shows only the mode text.
        if (mSpeed != null && TxtUtils.getDataIndex(mModeDatas, mMode) != mModeDatas.length - 1) {
            // The speed label map follows the task code, because the AC list includes "auto" and
            // the air list does not.
            mTvTaskContentValue.append((mMode == null ? "" : "、") + (TextUtils.equals(mTaskCode, "ac") ? DeviceInfoBean.AC_SPEED_TXT_GROUP.get(mSpeed) : DeviceInfoBean.AIR_SPEED_TXT_GROUP.get(mSpeed)));
        }
        if (mTemp != null && TxtUtils.getDataIndex(mModeDatas, mMode) != mModeDatas.length - 1) {
            mTvTaskContentValue.append((mMode == null && mSpeed == null ? "" : "、") + mTemp + "℃");
        }
    }

    private String taskCodeToName(String taskCode) {
        String[] taskTypes = getResources().getStringArray(R.array.task_type);
        // Any code other than "af", including null, shows the first type name.
        return TextUtils.equals(taskCode, "ac") ? taskTypes[0] : TextUtils.equals(taskCode, "af") ? taskTypes[1] : taskTypes[0];
    }

    private String taskNameToCode(String taskName) {
        String[] taskTypes = getResources().getStringArray(R.array.task_type);
        int index = TxtUtils.getDataIndex(taskTypes, taskName);
        // A name not found in the type array maps to "ac", as the first name does. Every other
        // index maps to "af".
        return index == -1 || index == 0 ? "ac" : "af";
    }

    private void setRepeat(String repeat) {
        this.mRepeat = repeat;
        // mRepeat keeps the raw string; only the row shows its parsed text.
        mTvTaskRepeatValue.setText(TxtUtils.parseRepeat(this, this.mRepeat));
    }

    private void setTime(int resId) {
        switch (resId) {
            case R.id.start_time:
                mTvStartTime.setText(mStartTime[0] + ":" + mStartTime[1]);
                break;
            case R.id.end_time:
                mTvEndTime.setText(mEndTime[0] + ":" + mEndTime[1]);
                break;
            // -1, or any id other than the two time rows, refreshes both labels.
            default:
                mTvStartTime.setText(mStartTime[0] + ":" + mStartTime[1]);
                mTvEndTime.setText(mEndTime[0] + ":" + mEndTime[1]);
                break;
        }
    }

    private void showTimeDiff() {
        // Updates the hint telling how long until the task starts or ends. Each diff is the
        // calendar TimeUtils.getTime builds from the hour and minute, minus now.
        mStartTimeDiff = TimeUtils.getTime(Integer.parseInt(mStartTime[0]), Integer.parseInt(mStartTime[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        mEndTimeDiff = TimeUtils.getTime(Integer.parseInt(mEndTime[0]), Integer.parseInt(mEndTime[1])).getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (mPosition == -1 && TextUtils.isEmpty(mRepeat)) {
            if (mStartTimeDiff <= 0) {
                // A start that is not in the future is moved to tomorrow. Example: a diff of
                // -3,600,000 ms becomes 86,400,000 - 3,600,000 = 82,800,000 ms, that is 23 hours.
                mStartTimeDiff = 24 * 60 * 60 * 1000 - Math.abs(mStartTimeDiff);
            }
            mTimeDiffView.setText(String.format(getResources().getString(R.string.task_start_time_diff), TimeUtils.transitIntervalTime(mStartTimeDiff)));
        } else {
            // For an existing repeating task, the diffs come from the stored "HH:mm" times
            // compared with the current "HH:mm" instead.
            if (mPosition >= 0 && !TextUtils.isEmpty(mRepeat)) {
                mStartTimeDiff = TimeUtils.calcDateDiff("HH:mm", TimeUtils.dateToString(new Date(), "HH:mm"), mCurrBean.getTimeOn());
                mEndTimeDiff = TimeUtils.calcDateDiff("HH:mm", TimeUtils.dateToString(new Date(), "HH:mm"), mCurrBean.getTimeOff());
            }
            // If the start has passed but the end has not, the hint counts down to the end. If
            // both have passed, it counts to tomorrow's start; otherwise it counts to the start.
            if (mStartTimeDiff <= 0) {
                if (mEndTimeDiff <= 0) {
                    mStartTimeDiff = 24 * 60 * 60 * 1000 - Math.abs(mStartTimeDiff);
                    mTimeDiffView.setText(String.format(getResources().getString(R.string.task_start_time_diff), TimeUtils.transitIntervalTime(mStartTimeDiff)));
                } else {
                    mTimeDiffView.setText(String.format(getResources().getString(R.string.task_end_time_diff), TimeUtils.transitIntervalTime(mEndTimeDiff)));
                }
            } else {
                mTimeDiffView.setText(String.format(getResources().getString(R.string.task_start_time_diff), TimeUtils.transitIntervalTime(mStartTimeDiff)));
            }
        }
    }

    private void showRepeatPop(View touchView, boolean isRepeat) {
        View repeatView;
        // Shows either the weekday list, preselecting days parsed from mRepeat, or the repeat type
        // list. The type list preselects the row matching the current repeat text, or the last row
        // when none does.
        if (isRepeat) {
            repeatView = initRepeatView(getResources().getStringArray(R.array.repeat_list), true);
            for (String step : mRepeat.split(",")) {
                if (!TextUtils.isEmpty(step)) {
                    // Inverse of the builder in initRepeatView: "W3" becomes row index 2. A token
                    // that is not a number after stripping "W" is skipped.
                    step = step.replace("W", "");
                    try {
                        int position = Integer.parseInt(step);
                        mRepeatSecAdapter.setRepeatItem((position - 1) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            mRepeatSecAdapter.notifyDataSetChanged();
        } else {
            repeatView = initRepeatView(getResources().getStringArray(R.array.repeat_types), false);

            int selectItem = TxtUtils.getDataIndex(getResources().getStringArray(R.array.repeat_types), TxtUtils.parseRepeat(this, mRepeat));
            // -1 means a custom weekday set, shown by selecting the last row, the one that opens
            // the weekday list.
            mRepeatFirstAdapter.setSelectIndex(selectItem == -1 ? mRepeatFirstAdapter.getCount() - 1 : selectItem);
            mRepeatFirstAdapter.notifyDataSetChanged();
        }
        mPopupWindow = PopupWindowUtils.showPopupWindowOnBottom(this, mPopupWindow, repeatView, touchView, 0);
    }

    private void showTypeDialog() {
        // The type list view and adapter are built once and reused, and each call only moves the
        // selection to the current code's name. Picking a row closes the dialog and passes the
        // name to setTaskName, which converts it to a code.
        if (mTypeView == null) {
            mTypeView = mInflater.inflate(R.layout.pop_listview, null);
            mTypeAdapter = new EditClockActivity.RepeatAdapter(this, getResources().getStringArray(R.array.task_type), false);
            ListView listView = mTypeView.findViewById(R.id.list_view);
            listView.setVisibility(View.VISIBLE);
            mTypeView.findViewById(R.id.load_data).setVisibility(View.GONE);

            listView.setAdapter(mTypeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissDialog();
                    setTaskName(null, mTypeAdapter.getItem(position));
                }
            });
        }
        int selectItem = TxtUtils.getDataIndex(getResources().getStringArray(R.array.task_type), taskCodeToName(mTaskCode));
        mTypeAdapter.setSelectIndex(selectItem);
        mTypeAdapter.notifyDataSetChanged();
        showDialog(mTypeView);
    }

    private void showDialog(View view) {
        // One RelativeLayout container and one dialog are reused. The container's child is swapped
        // on every call, and the dialog is created on first use and reshown later.
        if (mDialogView == null) {
            mDialogView = new RelativeLayout(this);
        }
        mDialogView.removeAllViews();
        mDialogView.addView(view);
        if (mDialog == null) {
            mDialog = DialogUtils.makeCustomDialog(this, mDialogView).show();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showPickerView(View touchView, String[] pickerOneDatas, String[] pickerTwoDatas, String[] pickerThreeDatas) {
        // Views, wheel settings and listeners are set up on the first call and reused.
        // defaultWheel must therefore reset visibility and enabled state each time before a null
        // list hides its wheel.
        if (mPickerView == null) {
            mPickerView = mInflater.inflate(R.layout.pop_picker_view, null);
            mWheelViewZero = mPickerView.findViewById(R.id.wheel_view_zero);
            mWheelViewOne = mPickerView.findViewById(R.id.wheel_view_one);
            mWheelViewTwo = mPickerView.findViewById(R.id.wheel_view_two);
            mPopTitle = mPickerView.findViewById(R.id.tv_title);
            mPopCancel = mPickerView.findViewById(R.id.tv_cancel);
            mPopConfirm = mPickerView.findViewById(R.id.tv_confirm);

            mWheelViewZero.setVisibleItems(GlobalConfig.PICKER_CONFIG_SHOWITEM);
            mWheelViewZero.setCyclic(GlobalConfig.PICKER_CONFIG_CYCLIC);
            mWheelViewZero.setDrawShadows(GlobalConfig.PICKER_CONFIG_DRAW_SHADOWS);
            mWheelViewZero.setLineColorStr(GlobalConfig.PICKER_CONFIG_LINE_COLOR);
            mWheelViewZero.setLineWidth(GlobalConfig.PICKER_CONFIG_LINE_WIDTH);

            mWheelViewOne.setVisibleItems(GlobalConfig.PICKER_CONFIG_SHOWITEM);
            mWheelViewOne.setCyclic(GlobalConfig.PICKER_CONFIG_CYCLIC);
            mWheelViewOne.setDrawShadows(GlobalConfig.PICKER_CONFIG_DRAW_SHADOWS);
            mWheelViewOne.setLineColorStr(GlobalConfig.PICKER_CONFIG_LINE_COLOR);
            mWheelViewOne.setLineWidth(GlobalConfig.PICKER_CONFIG_LINE_WIDTH);


            mWheelViewTwo.setVisibleItems(GlobalConfig.PICKER_CONFIG_SHOWITEM);
            mWheelViewTwo.setCyclic(GlobalConfig.PICKER_CONFIG_CYCLIC);
            mWheelViewTwo.setDrawShadows(GlobalConfig.PICKER_CONFIG_DRAW_SHADOWS);
            mWheelViewTwo.setLineColorStr(GlobalConfig.PICKER_CONFIG_LINE_COLOR);
            mWheelViewTwo.setLineWidth(GlobalConfig.PICKER_CONFIG_LINE_WIDTH);


            mWheelViewZero.addChangingListener(mOnWheelChangedListener);
            mWheelViewOne.addChangingListener(mOnWheelChangedListener);
            mWheelViewTwo.addChangingListener(mOnWheelChangedListener);
            // The wheels already wrote their values into the fields while turning. Confirm only
            // refreshes the time labels and marks times as picked for saveTask, or rebuilds the
            // content summary. Cancel just closes the popup and leaves those written values in
            // place.
            mPopConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrOperationPopup.getId() == R.id.start_time || mCurrOperationPopup.getId() == R.id.end_time) {
                        setTime(-1);
                        mIsTimePicked = true;
                    } else {
                        setTaskContent(mMode, mSpeed, mTemp);
                    }
                    dismissPopupWindow();
                }
            });
            mPopCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupWindow();
                }
            });
        }
        setCurrPopupTitle(touchView);

        defaultWheel();
        int layout = R.layout.item_default_picker, resId = R.id.item_default_picker_text;
        if (pickerOneDatas == null) {
            mWheelViewZero.setVisibility(View.GONE);
        } else {
            mWheelViewZero.setViewAdapter(new ArrayWheelAdapter<String>(this, pickerOneDatas, layout, resId));
        }
        if (pickerTwoDatas == null) {
            mWheelViewOne.setVisibility(View.GONE);
        } else {
            mWheelViewOne.setViewAdapter(new ArrayWheelAdapter<String>(this, pickerTwoDatas, layout, resId));
        }
        if (pickerThreeDatas == null) {
            mWheelViewTwo.setVisibility(View.GONE);
        } else {
            mWheelViewTwo.setViewAdapter(new ArrayWheelAdapter<String>(this, pickerThreeDatas, layout, resId));
        }

        // Preselects the wheels with the stored values. Example: start {"07","05"} selects the
        // rows where mHourDatas holds "07" and mMinuteDatas holds "05".
        if (touchView.getId() == R.id.start_time) {
            mWheelViewZero.setCurrentItem(TxtUtils.getDataIndex(pickerOneDatas, mStartTime[0]));
            mWheelViewOne.setCurrentItem(TxtUtils.getDataIndex(pickerTwoDatas, mStartTime[1]));
        } else if (touchView.getId() == R.id.end_time) {
            mWheelViewZero.setCurrentItem(TxtUtils.getDataIndex(pickerOneDatas, mEndTime[0]));
            mWheelViewOne.setCurrentItem(TxtUtils.getDataIndex(pickerTwoDatas, mEndTime[1]));
        } else {
            int index = 0;
            if (TextUtils.equals(mTaskCode, "ac")) {
                // Values missing from their list fall back to row 0. When mMode is set, index
                // holds its position for the check below, so the last mode disables speed and
                // temperature from the start.
                mWheelViewZero.setCurrentItem(mMode == null ? 0 : ((index = TxtUtils.getDataIndex(mModeDatas, mMode)) == -1 ? 0 : index));
                // The last mode has no speed or temperature settings
                if (index == mWheelViewZero.getViewAdapter().getItemsCount() - 1) {
                    disableWheel(mWheelViewOne, mWheelViewTwo);
                }
                mWheelViewOne.setCurrentItem(mSpeed == null ? 0 : ((index = TxtUtils.getDataIndex(mAcSpeedDatas, mSpeed)) == -1 ? 0 : index));
                mWheelViewTwo.setCurrentItem(mTemp == null ? 0 : ((index = TxtUtils.getDataIndex(mTempDatas, mTemp)) == -1 ? 0 : index));
            } else if (TextUtils.equals(mTaskCode, "af")) {
                // Only the speed wheel is shown for "af", and its rows come from mAirSpeedDatas.
                mWheelViewOne.setCurrentItem(mSpeed == null ? 0 : ((index = TxtUtils.getDataIndex(mAirSpeedDatas, mSpeed)) == -1 ? 0 : index));
            }
        }
        // The returned window replaces mPopupWindow, so dismissPopupWindow closes the one just
        // shown.
        mPopupWindow = PopupWindowUtils.showPopupWindowOnBottom(this, mPopupWindow, mPickerView, touchView, 0);
    }

    /**
     * Default wheel status
     */
    private void defaultWheel() {
        // Makes every wheel visible, enabled and fully opaque; callers hide or dim wheels
        // afterwards.
        mWheelViewZero.setVisibility(View.VISIBLE);
        mWheelViewOne.setVisibility(View.VISIBLE);
        mWheelViewTwo.setVisibility(View.VISIBLE);
        mWheelViewZero.setEnabled(true);
        mWheelViewZero.setAlpha(1f);
        mWheelViewOne.setEnabled(true);
        mWheelViewOne.setAlpha(1f);
        mWheelViewTwo.setEnabled(true);
        mWheelViewTwo.setAlpha(1f);
    }

    /**
     * Disables the given wheels and dims them
     */
    private void disableWheel(WheelView... wheels) {
        // The wheels stay visible; only input and alpha change, and defaultWheel undoes it.
        for (WheelView wheel : wheels) {
            wheel.setEnabled(false);
            wheel.setAlpha(0.3f);
        }
    }

    private void setCurrPopupTitle(View clickedView) {
        // Records the view that opened the picker, which confirm and the wheel listener read, and
        // uses its tag as the title. A view without a tag leaves the previous title.
        this.mCurrOperationPopup = clickedView;
        if (clickedView.getTag() != null) {
            mPopTitle.setText((String) clickedView.getTag());
        }
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Writes each wheel's new row straight into the matching field, chosen by which wheel moved
     * and which view opened the picker. Wheel zero sets the hour or the AC mode, wheel one the
     * minute or the speed, and wheel two the temperature.
     */
    private OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == mWheelViewZero) {
                if (mCurrOperationPopup != null) {
                    if (mCurrOperationPopup.getId() == R.id.start_time) {
                        mStartTime[0] = mHourDatas[newValue];
                    } else if (mCurrOperationPopup.getId() == R.id.end_time) {
                        mEndTime[0] = mHourDatas[newValue];
                    } else {
                        // Selecting the last mode dims speed and temperature. Any other mode
                        // brings them back through defaultWheel, which also makes all three wheels
                        // visible.
                        if (newValue == wheel.getViewAdapter().getItemsCount() - 1) {
                            disableWheel(mWheelViewOne, mWheelViewTwo);
                        } else {
                            defaultWheel();
                        }
                        mMode = mModeDatas[newValue];
                    }
                }
            } else if (wheel == mWheelViewOne) {
                if (mCurrOperationPopup != null) {
                    if (mCurrOperationPopup.getId() == R.id.start_time) {
                        mStartTime[1] = mMinuteDatas[newValue];
                    } else if (mCurrOperationPopup.getId() == R.id.end_time) {
                        mEndTime[1] = mMinuteDatas[newValue];
                    } else {
                        // The speed list follows the task code, matching the list the wheel was
                        // built from in btnClick.
                        mSpeed = TextUtils.equals(mTaskCode, "ac") ? mAcSpeedDatas[newValue] : mAirSpeedDatas[newValue];
                    }
                }
            } else if (wheel == mWheelViewTwo) {
                if (mCurrOperationPopup != null) {
                    mTemp = mTempDatas[newValue];
                }
            }
            // Runs on every change, including content wheels, so the hint tracks the times as they
            // turn.
            showTimeDiff();
        }
    };


    /**
     * Starts the editor. Pass position -1 and a null bean to create a task of the given type;
     * otherwise position indexes the shared task list. updateTime is the list's modified stamp,
     * compared after a commit to tell whether the server changed the list.
     */
    public static void actionStart(BaseActivity context, int position, TimeTaskBean bean, String updateTime, String type) {
        Intent intent = new Intent(context, EditTimeTaskActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("bean", bean);
        intent.putExtra("update_time", updateTime);
        intent.putExtra("task_type", type);
        context.startActivity(intent);
    }
}
