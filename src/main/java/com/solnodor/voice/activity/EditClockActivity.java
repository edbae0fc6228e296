/*
 * Edits or creates one alarm clock in the app's alarm list. The user sets the hour and minute on
 * two wheels, a label through an input dialog, and a repeat pattern through two list popups; then
 * the whole list is uploaded as one control command. parseIntent fills mCurrClockBean, mIndex and
 * mTime before the views are built, and initData needs loadTime before showTimeDiff because both
 * read mSelectTime. After an upload, the HTTP callbacks poll the command status and call
 * verifyAlarmOperation. Its verdict reaches handleMsg through mMainHandler, which finishes the
 * screen on success or on a failed operation. A time-tick receiver, registered between onStart and
 * onStop, refreshes the countdown text every minute.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.AlarmClockBean;
import com.solnodor.voice.config.GlobalConfig;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PopupWindowUtils;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.solnodor.voice.utils.TxtUtils;
import com.google.gson.Gson;
import com.lljjcoder.style.citypickerview.widget.wheel.OnWheelChangedListener;
import com.lljjcoder.style.citypickerview.widget.wheel.WheelView;
import com.lljjcoder.style.citypickerview.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClockActivity extends TitleActivity {
    /**
     * Message codes posted to mMainHandler by the HTTP callbacks; handleMsg turns each into a
     * toast, and only the failed and success codes close the screen.
     */
    private static final int MSG_NETWORK_ERROR = 100;
    private static final int MSG_CONTROL_FAILED = 101;
    private static final int MSG_CONTROL_SUCCESS = 102;

    private Intent mIntent;
    private WheelView mIdHour, mIdMinute;// 时分
    private View mClockTag, mClockRepeat; //标签，重复
    private TextView mClockTagValue, mClockRepeatValue, mTimeDiffView; //时间差值
    private Button mClockSave, mClockDelete; //保存，删除
    /**
     * Null means a new alarm is being created; otherwise it holds the "bean" extra and is edited
     * in place.
     */
    private AlarmClockBean mCurrClockBean;
    /**
     * The list from VoiceApplication.getAlarmClockBeans. Save and delete change it before the
     * upload, and every failure path resets the application's list from readAlarmClock().
     */
    private List<AlarmClockBean> mAlarmClockBeans;
    private String[] mHourDatas, mMinuteDatas; //时/分
    private ArrayWheelAdapter<String> mHourAdapter, mMinuteAdapter;
    private String mTag; //标签
    /**
     * Comma-separated week codes such as "W1,W3", built in the weekday popup; an empty value makes
     * saveAlarmClock store a one-shot alarm.
     */
    private String mRepeat; //重复星期
    private PopupWindow mRepeatFirstPopupWindow, mRepeatSecPopupWindow;
    private View mInputView;
    private EditText mInput;
    private Dialog mInputDialog;
    private RepeatAdapter mRepeatFirstAdapter, mRepeatSecAdapter;
    private String[] mRepeatWeek, mRepeatTypes;
    /**
     * Position of the edited alarm in mAlarmClockBeans; -1 means a new entry, which save appends
     * and delete ignores.
     */
    private int mIndex;
    private Dialog mWaitDialog;
    /**
     * Two strings, hour then minute, from splitting an "HH:mm" value; the wheel listener
     * overwrites them as the wheels turn.
     */
    private String[] mSelectTime;
    private Gson mGson;
    /**
     * The "modified" value handed in by the caller. verifyAlarmOperation counts a different server
     * value as proof that the update landed.
     */
    private String mTime;
    private boolean mIsRepeat;
    /**
     * Milliseconds until the alarm next fires, always in the range 1 ms to 24 h after showTimeDiff
     * runs.
     */
    private long mTimeDiff;

    /**
     * Recomputes the countdown on each minute tick. It is live only between onStart and onStop.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                showTimeDiff();
            }
        }
    };


    @Override
    protected void btnClick(View v) {
        // The base class gets the click first; only the four alarm rows are handled here.
        super.btnClick(v);
        switch (v.getId()) {
            case R.id.clock_tag:
                showInputDialog();
                break;
            case R.id.clock_repeat:
                showRepeatFirstPopupWindow(v);
                break;
            case R.id.clock_save:
                saveAlarmClock();
                break;
            case R.id.clock_delete:
                deleteAlarmClock();
                break;
        }

    }

    /**
     * The dialog is created once with the first text passed in, so later calls with other text
     * reuse that first text.
     */
    private void showWaitDialog(String text) {
        if (mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(this, text);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Copies the label and repeat into the bean, builds its time string and uploads the whole
     * list. One-shot alarms store an absolute "yyyy-MM-dd HH:mm:ss" for the next occurrence, while
     * repeating alarms store only "HH:mm".
     */
    private void saveAlarmClock() {
        if (mCurrClockBean == null) {
            mCurrClockBean = new AlarmClockBean();
        }
        mCurrClockBean.setExpired(false);
        mCurrClockBean.setContent(mTag);
        mCurrClockBean.setRepeat(mRepeat);
        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(mRepeat)) {
            mCurrClockBean.setHasRepeat(false);
            //没有重复时间,就是有效过期设置
            Calendar calendar = TimeUtils.getTime(Integer.parseInt(mSelectTime[0]),
                    Integer.parseInt(mSelectTime[1]));
            long timeDiff = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            // Example: at 14:30, with 09:15 picked and a calendar for today, timeDiff is negative,
            // so the stored time becomes tomorrow at 09:15. An exact match (0) also moves to the
            // next day.
            if (timeDiff <= 0) {
                //手机当前时间在设置的时间之后,设置时间加一天
                calendar.add(Calendar.DATE, 1);
            }
            String format = "yyyy-MM-dd HH:mm:ss";
            String execTime = TimeUtils.dateToString(calendar.getTime(), format);
            builder.append(execTime);
        } else {
            mCurrClockBean.setHasRepeat(true);
            builder.append(mSelectTime[0]).append(":").append(mSelectTime[1]);
        }
        mCurrClockBean.setTime(builder.toString());
        // New alarms are appended at the end; existing ones replace their slot so the list order
        // stays stable.
        if (mIndex == -1) {
            mAlarmClockBeans.add(mCurrClockBean);
        } else {
            mAlarmClockBeans.set(mIndex, mCurrClockBean);
        }
        showWaitDialog(getResources().getString(R.string.commiting_plase_wait));
        Log.i("VOICE_Activity", "EditClockActivity: saveAlarmClock: " + mGson.toJson(mAlarmClockBeans));
        // The full list goes out as JSON, not just this alarm; the server reply comes back through
        // onHttpSuccess or onHttpFailed.
        mHttpTask.aSyncCommitControlCmd(getTAG(), CmdFactory.updateAlarm(mGson.toJson(mAlarmClockBeans)));
    }

    private void deleteAlarmClock() {
        // The entry is removed locally before the server confirms; if the command fails, the
        // failure paths restore the application's list from readAlarmClock().
        if (mIndex != -1) {
            mAlarmClockBeans.remove(mIndex);
            showWaitDialog(getResources().getString(R.string.delete_ing));
            Log.i("VOICE_Activity", "EditClockActivity: deleteAlarmClock: " + mGson.toJson(mAlarmClockBeans));
            mHttpTask.aSyncCommitControlCmd(getTAG(), CmdFactory.updateAlarm(mGson.toJson(mAlarmClockBeans)));
        }
    }

    /**
     * 星期
     */
    private void showRepeatFirstPopupWindow(View v) {
        // The popup and its adapter are built once; later calls only refresh which row is marked.
        if (mRepeatFirstPopupWindow == null) {
            mRepeatFirstPopupWindow = initRepeatPopupWindow(mRepeatTypes, false);
        }
        //显示当前重复一次,周一,...
        String currRepeat = TxtUtils.parseRepeat(this, mRepeat);
        // A custom weekday set has no matching label, so -1 is returned. The last row is the one
        // that opens the weekday picker, which is why it gets the mark.
        int index = TxtUtils.getDataIndex(mRepeatTypes, currRepeat);
        //找不到时选中最后一个
        mRepeatFirstAdapter.setSelectIndex(index == -1 ? mRepeatFirstAdapter.getCount() - 1 : index);
        mRepeatFirstAdapter.notifyDataSetChanged();
        mRepeatFirstPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the screen behind the popup; both dismiss methods undo this with lightOn.
        ScreenUtils.lightOff(this);
    }


    @Override
    protected void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        // Only the three control URLs are handled here. A network error leaves the screen open
        // instead of finishing it.
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
            case "http://www.voice-server.example:8080/zhongkong/control/status":
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                //无论操作是否成功，都要同步闹钟
                VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
                HandlerUtils.sendMessage(mMainHandler, MSG_NETWORK_ERROR);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String url, String result) {
        super.onHttpSuccess(url, result);
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/control/add":
                Log.i("VOICE_Activity", "EditClockActivity: onSuccess: COMMIT_CMD " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Only status 0 starts polling. Any other value, or a JSON error, drops the
                    // local edit and reports the failure.
                    if (status == 0) {
                        // This break leaves the switch, so the failure handling below runs only
                        // for a nonzero status or a JSON error.
                        mHttpTask.startPollCmdStatus(getTAG());
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Drops the local edit by reloading the stored alarms before reporting failure.
                VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
                HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("VOICE_Activity", "EditClockActivity: onSuccess: QUERY_STATUS " + result);
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    //请求成功
                    if (status == 0) {
                        // The outer status reports the request itself; the inner data.status tells
                        // whether the command has finished. Any other inner value leaves polling
                        // running for the next reply.
                        status = object.getJSONObject("data").getInt("status");
                        if (status == 0) {
                            mHttpTask.cancelPollCmdStatus();
                            verifyAlarmOperation();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                // A reply from the fail URL still goes through verification, so the outcome is
                // decided by the alarm list the server holds rather than by this reply alone.
                verifyAlarmOperation();
                break;
        }
    }

    /**
     * 验证闹钟是否修改成功
     */
    private void verifyAlarmOperation() {
        // Fetches the server's alarm data synchronously and, when it parses, replaces and persists
        // the local list. It then posts success or failure to the main handler.
        boolean isSuccess = false;
        String modifiedTime = "";
        String alarmResult = mHttpTask.syncQueryAlarmClock();
        try {
            String data = ParseServerData.parseMixtureData(alarmResult);
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataObj = new JSONObject(data);
                modifiedTime = dataObj.getString("modified");
                List<AlarmClockBean> beans = ParseServerData.parseAlarmClockInfo(dataObj.getString("info"));
                // The local list is only replaced and written when parsing produced a list, so a
                // bad reply leaves it untouched.
                if (beans != null) {
                    mAlarmClockBeans.clear();
                    mAlarmClockBeans.addAll(beans);
                    VoiceApplication.writeAlarmClock(mAlarmClockBeans);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success needs a non-empty "modified" value that differs from mTime. A JSON error leaves
        // modifiedTime empty, and an unchanged value means the server did not apply the edit; both
        // count as failure.
        isSuccess = !TextUtils.isEmpty(modifiedTime) && !TextUtils.equals(mTime, modifiedTime);
        if (isSuccess) {
            //操作成功
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_SUCCESS);
        } else {
            VoiceApplication.setAlarmClockBeans(VoiceApplication.readAlarmClock());
            HandlerUtils.sendMessage(mMainHandler, MSG_CONTROL_FAILED);
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message closes the wait dialog, including codes this class does not handle.
        dismissWaitDialog();
        switch (msg.what) {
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

    /**
     * 周重复
     */
    private void showRepeatSecPopupWindow(View v) {
        // Built once, but the ticks are rebuilt from mRepeat on each opening, so toggles that were
        // never confirmed are discarded.
        if (mRepeatSecPopupWindow == null) {
            mRepeatSecPopupWindow = initRepeatPopupWindow(mRepeatWeek, true);
        }
        mRepeatSecAdapter.clearRepeats();
        String[] repeats = mRepeat.split(",");
        for (String repeat : repeats) {
            if (!TextUtils.isEmpty(repeat)) {
                try {
                    // Turns a code into a 0-based row index: "W1,W3" marks rows "0" and "2". A
                    // malformed token is logged and skipped.
                    int index = Integer.parseInt(repeat.replace("W", ""));
                    mRepeatSecAdapter.setRepeatItem("" + (index - 1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        mRepeatSecAdapter.notifyDataSetChanged();
        mRepeatSecPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        ScreenUtils.lightOff(this);
    }

    /**
     * 关闭第一个
     */
    private void dismissRepeatFirstPopupWindow() {
        if (mRepeatFirstPopupWindow != null && mRepeatFirstPopupWindow.isShowing()) {
            mRepeatFirstPopupWindow.dismiss();
            ScreenUtils.lightOn(this);
        }
    }

    /**
     * 关闭第二个
     */
    private void dismissRepeatSecPopupWindow() {
        if (mRepeatSecPopupWindow != null && mRepeatSecPopupWindow.isShowing()) {
            mRepeatSecPopupWindow.dismiss();
            ScreenUtils.lightOn(this);
        }
    }

    /**
     * 初始化重复的popupWindow
     */
    private PopupWindow initRepeatPopupWindow(final String[] datas, final boolean isRepeat) {
        // Builds either popup. With isRepeat false it is a single-choice list of repeat types;
        // with isRepeat true it is a multi-choice weekday list plus a confirm row. As a side
        // effect it stores the adapter in mRepeatFirstAdapter or mRepeatSecAdapter, which the
        // callers use right after it returns.
        View view = mInflater.inflate(R.layout.pop_listview, null);
        ListView repeatList = view.findViewById(R.id.list_view);
        View loadData = view.findViewById(R.id.load_data);
        //显示列表,隐藏无数据视图
        loadData.setVisibility(View.GONE);
        repeatList.setVisibility(View.VISIBLE);
        final RepeatAdapter adapter = new RepeatAdapter(this, datas, isRepeat);
        if (isRepeat) {
            mRepeatSecAdapter = adapter;
        } else {
            mRepeatFirstAdapter = adapter;
        }
        repeatList.setAdapter(adapter);
        repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRepeat) {
                    // The last position is the extra confirm row that getCount adds in weekday
                    // mode.
                    if (position == adapter.getCount() - 1) {
                        dismissRepeatSecPopupWindow();
                        //确认
                        StringBuilder builder = new StringBuilder();
                        List<String> repeats = adapter.getRepeats();
                        for (String each : repeats) {
                            // Rows come back sorted, so the selection ["4","0"] becomes "W1,W5".
                            // Confirming with nothing ticked yields an empty string, which saves
                            // as a one-shot alarm.
                            builder.append("W").append(Integer.parseInt(each) + 1).append(",");
                        }
                        if (builder.length() > 0) {
                            builder = builder.deleteCharAt(builder.length() - 1);
                        }
                        setRepeat(builder.toString());
                    } else {
                        adapter.setRepeatItem("" + position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    dismissRepeatFirstPopupWindow();
                    //显示第二个
                    if (position == adapter.getCount() - 1) {
                        showRepeatSecPopupWindow(view);
                    } else {
                        setRepeat(TxtUtils.transitionWeek(EditClockActivity.this, mRepeatTypes[position]));
                    }
                }
            }
        });
        PopupWindow popupWindow = PopupWindowUtils.makePopupWindow(this, view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        return popupWindow;
    }

    /**
     * Adapter for both popups. In weekday mode it keeps a set of ticked rows and adds a confirm
     * row; in type mode it marks a single selectIndex.
     */
    public static class RepeatAdapter extends BaseAdapter {
        class ViewHolder {
            TextView textView, confirm;
            ImageView imageView;
        }

        private boolean isRepeat;
        private String[] datas;
        private Context context;
        /**
         * Ticked rows as 0-based index strings; used only in weekday mode.
         */
        private List<String> repeats;
        /**
         * -1 means no row is marked in single-choice mode.
         */
        private int selectIndex = -1;

        public RepeatAdapter(Context context, String[] datas, boolean isRepeat) {
            this.context = context;
            this.datas = datas;
            this.isRepeat = isRepeat;
            repeats = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Weekday mode has one extra position for the confirm row, which has no entry in
            // datas.
            return isRepeat ? datas.length + 1 : datas.length;
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        public void clearRepeats() {
            repeats.clear();
        }

        public List<String> getRepeats() {
            // Sorts in place. String order matches numeric order here because every weekday index
            // is a single digit.
            Collections.sort(repeats);
            return repeats;
        }

        /**
         * Toggles a row: it is added if absent, removed if present, and the method returns true
         * only when the row was added.
         */
        public boolean setRepeatItem(String index) {
            boolean result = false;
            if (repeats.contains(index)) {
                repeats.remove(index);
            } else {
                repeats.add(index);
                result = true;
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.repeat_item, parent, false);
                holder.textView = convertView.findViewById(R.id.item_text_view);
                holder.imageView = convertView.findViewById(R.id.item_image_view);
                holder.confirm = convertView.findViewById(R.id.item_confirm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset on every bind because recycled views keep the state of the row
            // they showed before.
            holder.confirm.setVisibility(View.INVISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            if (position == getCount() - 1 && isRepeat) {
                holder.confirm.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.INVISIBLE);
            } else {
                holder.textView.setText(datas[position]);
                // Unticked weekday rows use INVISIBLE so that the row keeps its width; unselected
                // type rows use GONE.
                holder.imageView.setVisibility(isRepeat ? (repeats.contains("" + position) ? View.VISIBLE : View.INVISIBLE) :
                        (selectIndex == position ? View.VISIBLE : View.GONE));
            }
            return convertView;
        }
    }

    /**
     * 标签
     */
    private void showInputDialog() {
        // The dialog and its listeners are created only on the first call; later calls just show
        // it again.
        if (mInputDialog == null) {
            mInputView = mInflater.inflate(R.layout.dialog_input, null);
            initInputView();
            mInputDialog = DialogUtils.makeCustomDialog(this, mInputView).show();
        }
        if (!mInputDialog.isShowing()) {
            mInputDialog.show();
        }
    }

    private void dismissInputDialog() {
        if (mInputDialog != null && mInputDialog.isShowing()) {
            mInputDialog.dismiss();
        }
    }

    private void initInputView() {
        mInput = mInputView.findViewById(R.id.et_input);
        mInput.setHint(R.string.input_tag);
        mInputView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInputDialog();
            }
        });

        mInputView.findViewById(R.id.tv_confim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInputDialog();
                // An empty entry closes the dialog but keeps the previous tag.
                if (!TextUtils.isEmpty(mInput.getText().toString())) {
                    setTag(mInput.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_clock);
        mTitleName.setText(R.string.alarm_clock_edit);
        // parseIntent must run first, since initData branches on mCurrClockBean; initView must run
        // before initPicker and initData, which use its views.
        parseIntent();
        initView();
        initPicker();
        initData();
    }

    private void initView() {
        mIdHour = findViewById(R.id.id_hour);
        mIdMinute = findViewById(R.id.id_minute);
        //标签
        mClockTag = findViewById(R.id.clock_tag);
        mClockTagValue = mClockTag.findViewById(R.id.setting_value);
        //重复
        mClockRepeat = findViewById(R.id.clock_repeat);
        mClockRepeatValue = mClockRepeat.findViewById(R.id.setting_value);

        mClockSave = findViewById(R.id.clock_save);
        mClockDelete = findViewById(R.id.clock_delete);

        mTimeDiffView = findViewById(R.id.time_diff);
    }

    private void initPicker() {
        mIdHour.setVisibleItems(GlobalConfig.PICKER_CONFIG_SHOWITEM);  // Number of items
        mIdHour.setCyclic(GlobalConfig.PICKER_CONFIG_CYCLIC);
        //阴影不用
        mIdHour.setDrawShadows(GlobalConfig.PICKER_CONFIG_DRAW_SHADOWS);
        //线条颜色
        mIdHour.setLineColorStr(GlobalConfig.PICKER_CONFIG_LINE_COLOR);
        mIdHour.setLineWidth(GlobalConfig.PICKER_CONFIG_LINE_WIDTH);

        mIdMinute.setVisibleItems(GlobalConfig.PICKER_CONFIG_SHOWITEM);  // Number of items
        mIdMinute.setCyclic(GlobalConfig.PICKER_CONFIG_CYCLIC);
        mIdMinute.setDrawShadows(GlobalConfig.PICKER_CONFIG_DRAW_SHADOWS);
        mIdMinute.setLineColorStr(GlobalConfig.PICKER_CONFIG_LINE_COLOR);
        mIdMinute.setLineWidth(GlobalConfig.PICKER_CONFIG_LINE_WIDTH);

        // One listener serves both wheels and tells them apart by reference.
        mIdHour.addChangingListener(mOnWheelChangedListener);
        mIdMinute.addChangingListener(mOnWheelChangedListener);
    }

    private void initData() {
        //去缓存中读取报警列表
        mGson = VoiceApplication.getGson();
        // Gson and the alarm list come from the application object, not from the intent.
        mAlarmClockBeans = VoiceApplication.getAlarmClockBeans();
        mHourAdapter = new ArrayWheelAdapter<>(this, mHourDatas = TxtUtils.loadHourData());
        mMinuteAdapter = new ArrayWheelAdapter<>(this, mMinuteDatas = TxtUtils.loadMinuteData());
        mIdHour.setViewAdapter(mHourAdapter);
        mIdMinute.setViewAdapter(mMinuteAdapter);
        ((TextView) mClockTag.findViewById(R.id.setting_key)).setText(R.string.tag);
        ((TextView) mClockRepeat.findViewById(R.id.setting_key)).setText(R.string.repeat);
        mClockRepeat.findViewById(R.id.line).setVisibility(View.GONE);
        //初始化滚轮开始时间(精确到小时和分钟)
        loadTime();
        showTimeDiff();

        mRepeatWeek = getResources().getStringArray(R.array.repeat_list);
        //不重复，周一，周二......
        mRepeatTypes = getResources().getStringArray(R.array.repeat_types);
        // A new alarm starts with the default reminder label, a one-shot repeat and no delete
        // button.
        if (mCurrClockBean == null) {
            setTag(getResources().getString(R.string.remind));
            setRepeat(TxtUtils.transitionWeek(this, getResources().getString(R.string.one_only)));
            mClockDelete.setVisibility(View.INVISIBLE);
        } else {
            mClockDelete.setVisibility(View.VISIBLE);
            setTag(mCurrClockBean.getContent());
            setRepeat(mCurrClockBean.getRepeat());
            mIsRepeat = mCurrClockBean.isHasRepeat();
        }
        //滚轮时间数据
        int hourIndex = TxtUtils.getDataIndex(mHourDatas, mSelectTime[0]);
        // An hour not found in the wheel data falls back to the first item.
        mIdHour.setCurrentItem(hourIndex == -1 ? 0 : hourIndex);
        mIdMinute.setCurrentItem(TxtUtils.getDataIndex(mMinuteDatas, mSelectTime[1]));
    }

    private void setTag(String tag) {
        mTag = tag;
        mClockTagValue.setText(mTag);
    }

    /**
     * Stores the raw week codes while the row shows their readable form from parseRepeat.
     */
    private void setRepeat(String repeat) {
        mRepeat = repeat;
        mClockRepeatValue.setText(TxtUtils.parseRepeat(this, mRepeat));
    }

    /**
     * Example: at 14:30, with 09:15 picked and a calendar for today, the raw difference is -5h15m,
     * so the view shows 24h - 5h15m = 18h45m. An exact match shows a full 24 hours.
     */
    private void showTimeDiff() {
        Calendar calendar = TimeUtils.getTime(Integer.parseInt(mSelectTime[0]), Integer.parseInt(mSelectTime[1]));
        mTimeDiff = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        if (mTimeDiff <= 0) {
            //手机当前时间在设置的时间之后,按第二天计算时间差
            mTimeDiff = 24 * 60 * 60 * 1000 - Math.abs(mTimeDiff);
        }
        mTimeDiffView.setText(String.format(getResources().getString(R.string.clock_time_diff),
                TimeUtils.transitIntervalTime(mTimeDiff)));
    }

    private OnWheelChangedListener mOnWheelChangedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            Log.i("VOICE_Activity", "EditClockActivity: onChanged: oldValue = " + oldValue +
                    "  newValue = " + newValue);
            // Guards against a change event arriving before initData has loaded the time.
            if (mSelectTime == null) {
                loadTime();
            }
            if (wheel == mIdHour) {
                mIdHour.setCurrentItem(newValue);
                // The wheel position is mapped back to its label, so mSelectTime always holds
                // strings from the wheel data.
                mSelectTime[0] = mHourDatas[newValue];
            } else if (wheel == mIdMinute) {
                mIdMinute.setCurrentItem(newValue);
                mSelectTime[1] = mMinuteDatas[newValue];
            }
            showTimeDiff();
        }
    };

    /**
     * Produces "HH:mm" and splits it into mSelectTime. New alarms get a time derived from the
     * current date through TimeUtils. Saved one-shot alarms hold a full timestamp, which is cut
     * down to hours and minutes; repeating ones already hold "HH:mm".
     */
    private void loadTime() {
        String savedTime = "";
        if (mCurrClockBean == null) {
            savedTime = TimeUtils.getTime(new Date(), 1, "HH:mm", Calendar.MINUTE);
        } else {
            savedTime = mCurrClockBean.getTime();
            if (TimeUtils.isValidDate(savedTime, "yyyy-MM-dd HH:mm:ss")) {
                String format = "yyyy-MM-dd HH:mm:ss";
                savedTime = TimeUtils.stringFormat(savedTime, format, "HH:mm");
            }
        }
        //09:23
        mSelectTime = savedTime.split(":");
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mReceiver, filter);
        showTimeDiff();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart so that the receiver is never registered twice.
        unregisterReceiver(mReceiver);
    }

    private void parseIntent() {
        mIntent = getIntent();
        // A missing "index" extra gives -1, which marks a new alarm; a missing "bean" leaves
        // mCurrClockBean null.
        mCurrClockBean = mIntent.getParcelableExtra("bean");
        mIndex = mIntent.getIntExtra("index", -1);
        mTime = mIntent.getStringExtra("time");
    }

    /**
     * The extra keys must match those read in parseIntent; a null bean together with index -1
     * opens the screen for a new alarm.
     */
    public static void actionStart(BaseActivity fromActivity, AlarmClockBean bean, int index, String time) {
        Intent intent = new Intent(fromActivity, EditClockActivity.class);
        intent.putExtra("bean", bean);
        intent.putExtra("index", index);
        intent.putExtra("time", time);
        fromActivity.startActivity(intent);
    }
}
