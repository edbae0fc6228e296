/*
 * Lets the user choose which devices a command controls and with what settings, and keeps each
 * choice as a JSON string in mDeviceParams. On start, initData copies the bean's "homedevice" map
 * and seeds mNames with "空气净化器". It then adds aliases from the cached "酒店" device group, fetching
 * that group over HTTP when the cache yields none; the reply is parsed into VoiceApplication, and
 * a handler message runs loadName and refreshView. refreshView inflates one row per name, and each
 * row's listeners call a refresh method that rewrites or removes that device's key on every
 * change. saveData drops keys whose device is no longer listed, validates the input, stores the
 * map in the bean as its "homedevice" param and sends "set_data" through the fragment callback.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.bean.HomeDeviceBean;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.TxtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the "homedevice" parameters of an AICmdBean. In mDeviceParams a device is selected exactly when
 * its key is present. The keys are "af", "ac", "tv" or "switch,<alias>", and each value is a JSON
 * string holding that device's settings.
 */
public class HomeControlFragment extends BaseFragment {
    protected static final String TAG = HomeControlFragment.class.getSimpleName();
    /**
     * Message code posted after the device list arrives; handleMsg reacts to it by appending the
     * fetched names and rebuilding the rows.
     */
    private static final int MSG_LOAD_DATA_SUCCESS = 100;

    private View mButtonGroup;
    private LinearLayout mCheckBoxGroup;

    private AICmdBean mAICmdBean;
    /**
     * Guards initData so that the bean is read and the names are built once per view; initView
     * resets it to false whenever onCreateView runs again.
     */
    private boolean mHasLoaded = false;
    private Map<String, String> mDeviceParams;
    /**
     * Row labels in display order: index 0 is the "空气净化器" added in initData and the rest are
     * aliases appended by loadName. A row's label decides its layout and key, so "空调" gets the AC
     * row and "电视" the "tv" key.
     */
    private List<String> mNames;

    /**
     * Views of the current AC row, reassigned by every refreshView; refreshAc and saveData read
     * their state, so they always describe the row built most recently.
     */
    private SwitchCompat mAcSwitch;
    private View mAcOperation;
    private Spinner mAcModeSelect;
    private Spinner mAcSpeedSelect;
    private TextView mAcTempView;

    private Spinner mAfSpeedSelect;

    /**
     * Order matters: refreshView finds a mode's label in this array to select it, and refreshAc
     * maps the selected label back to "auto", "cold" or "heat".
     */
    private String[] mAcModes = new String[]{"自动", "制冷", "制热"};
    /**
     * The selected position, not the label, is stored as "speed"; choosing "二挡" stores "2", and
     * index 0 of mAfSpeeds is "关".
     */
    private String[] mAcSpeeds = new String[]{"自动", "一档", "二挡", "三挡"};
    private String[] mAfSpeeds = new String[]{"关", "一档", "二挡", "三挡"};

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.home_device_control);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_LOAD_DATA_SUCCESS:
                loadName();
                refreshView();
                break;
        }
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.focus_button:
                if (saveData()) {
                    mFragmentCallback.execFunction(HomeControlFragment.this, new HashMap<String, Object>() {
                        {
                            put("exec_cmd", "save_data");
                        }
                    });
                }
                break;
            case R.id.white_button:
                if (saveData()) {
                    mActivity.onBackPressed();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; refreshView later adds the device rows into checkbox_group.
        mRootView = mInflater.inflate(R.layout.fragment_home_control, null);
        initView();
        return mRootView;
    }

    private void initView() {
        mHasLoaded = false;
        mButtonGroup = mRootView.findViewById(R.id.button_group);
        mCheckBoxGroup = mRootView.findViewById(R.id.checkbox_group);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHttpSuccess(String key, String result) {
        super.onHttpSuccess(key, result);
        switch (key) {
            case "http://api.voice.example:8080/zhongkong/home/listHouseDevice":
                Log.i(TagDefine.FRAGMENT_TAG, TAG + ": onHttpSuccess: " + result);
                // An empty reply leaves the cached device map as it was, but the message below is
                // still sent, so the rows are rebuilt either way.
                if (!TextUtils.isEmpty(result)) {
                    VoiceApplication.setHomeDeviceBeans(ParseServerData.parseHomeSmartDevice(result));
                }
                // View updates are left to handleMsg through mMainHandler rather than made in this
                // callback.
                HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DATA_SUCCESS);
                break;
        }
    }

    private void initData() {
        if (!mHasLoaded) {
            mFragmentCallback.execFunction(HomeControlFragment.this, new HashMap<String, Object>() {
                {
                    put("exec_cmd", "get_data");
                }
            });

            mAICmdBean = getParams().getParcelable("bean");

            ((Button) mButtonGroup.findViewById(R.id.focus_button)).setText(R.string.complete);
            ((Button) mButtonGroup.findViewById(R.id.white_button)).setText(R.string.save_back);

            // When the bean has no "homedevice" param, mDeviceParams keeps its previous value and
            // the null check below gives it an empty map.
            AICmdBean.Param param = AICmdBean.getAICmdParam(mAICmdBean, "homedevice");
            if (param != null) {
                // The map is copied, so edits made on this page reach the bean only when saveData
                // stores mDeviceParams.
                mDeviceParams = new HashMap<>(param.getMapParam());
            }
            if (mDeviceParams == null) {
                mDeviceParams = new HashMap<>();
            }

            // "空气净化器" is the only fixed entry, and every other row comes from loadName, so without
            // aliases the page shows a single row.
            mNames = new ArrayList<String>();
            mNames.add("空气净化器");

            // When the cache holds no "酒店" aliases, the list is fetched; onHttpSuccess then fills
            // the cache and handleMsg calls loadName again.
            if (!loadName()) {
                mHttpTask.aSyncGetHouseSmartDevice(mActivity.getTAG());
            }

            mHasLoaded = true;
        }
        // Runs on every onStart, not only the first one, so returning to the page rebuilds the
        // rows from the current mDeviceParams.
        refreshView();
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    /**
     * Rebuilds every row from mDeviceParams. The mAf and mAc view fields end up pointing at the views of
     * the rows just inflated.
     */
    private synchronized void refreshView() {
        Map<String, String> params = mDeviceParams;
        mCheckBoxGroup.removeAllViews();

        for (int i = 0; i < mNames.size(); i++) {
            View itemView = null;
            // A copy of i that the listeners below capture, since the loop variable keeps
            // changing.
            int currentPosition = i;
            // Stays null unless this row's device has a stored entry; a non-null value marks the
            // row as selected when it is built.
            String text = null;
            if (TextUtils.equals(mNames.get(i), "空气净化器")) {
                int speed = 0;
                if (params != null) {
                    text = params.get("af");
                    if (text != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(text);
                            // A missing "speed" throws JSONException and leaves speed at 0; for
                            // example {"speed":"2"} selects position 2.
                            String speedValue = json.getString("speed");
                            if (!TextUtils.isEmpty(speedValue)) {
                                speed = Integer.parseInt(speedValue);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                itemView = mInflater.inflate(R.layout.item_home_control_air, null);
                mAfSpeedSelect = itemView.findViewById(R.id.item_select);
                mAfSpeedSelect.setAdapter(new ArrayAdapter<>(mActivity, R.layout.item_spinner_text, mAfSpeeds));

                final CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
                // State is restored before the listeners are attached, so these setChecked calls
                // do not write back into mDeviceParams.
                checkBox.setChecked(false);
                if (text != null) {
                    checkBox.setChecked(true);
                    mAfSpeedSelect.setSelection(speed);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        refreshAf(isChecked);
                    }
                });

                // Choosing a speed also selects the device. The spinner's report of the selection
                // it was built with is not a choice, so it is skipped.
                mAfSpeedSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Holds the last position handled, so a repeated report of the same position
                    // is ignored as well.
                    private int mShown = mAfSpeedSelect.getSelectedItemPosition();

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == mShown) {
                            return;
                        }
                        mShown = position;
                        checkBox.setChecked(true);
                        refreshAf(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else if (TextUtils.equals(mNames.get(i), "空调")) {
                // Defaults for a missing "ac" entry or field: getString throws on the first absent
                // key, and every field after it keeps the value set here.
                boolean power = false;
                int speed = 0;
                String mode = "自动";
                int temp = 26;
                if (params != null) {
                    text = params.get("ac");
                    if (text != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(text);
                            String value = json.getString("power");
                            if (TextUtils.equals(value, "on")) {
                                power = true;
                            }
                            // refreshAc writes empty strings while the AC is off, so an entry such
                            // as {"power":"off","speed":"","mode":"","temp":""} keeps speed 0 and
                            // temp 26 here.
                            String speedValue = json.getString("speed");
                            if (!TextUtils.isEmpty(speedValue)) {
                                speed = Integer.parseInt(speedValue);
                            }
                            value = json.getString("mode");
                            // Reverse of refreshAc's mapping; "auto" and any value other than
                            // "heat" or "cold" become "自动".
                            if (TextUtils.equals(value, "heat")) {
                                mode = "制热";
                            } else if (TextUtils.equals(value, "cold")) {
                                mode = "制冷";
                            } else {
                                mode = "自动";
                            }

                            value = json.getString("temp");
                            if (!TextUtils.isEmpty(value)) {
                                temp = Integer.parseInt(value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                itemView = mInflater.inflate(R.layout.item_home_control_ac, null);
                mAcSwitch = itemView.findViewById(R.id.item_switch);
                mAcOperation = itemView.findViewById(R.id.item_operation);
                // Uses the switch state as inflated; it is overridden below only when an "ac"
                // entry exists.
                mAcOperation.setVisibility(mAcSwitch.isChecked() ? View.VISIBLE : View.GONE);

                mAcModeSelect = itemView.findViewById(R.id.item_mode_select);
                mAcSpeedSelect = itemView.findViewById(R.id.item_speed_select);
                mAcTempView = itemView.findViewById(R.id.item_temp_text);

                mAcModeSelect.setAdapter(new ArrayAdapter<>(mActivity, R.layout.item_spinner_text, mAcModes));
                mAcSpeedSelect.setAdapter(new ArrayAdapter<>(mActivity, R.layout.item_spinner_text, mAcSpeeds));

                final CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
                checkBox.setChecked(false);
                if (text != null) {
                    checkBox.setChecked(true);
                    mAcSwitch.setChecked(power);
                    mAcOperation.setVisibility(power ? View.VISIBLE : View.GONE);
                    // Mode, speed and temperature are restored only when the stored power is on,
                    // because refreshAc leaves them empty otherwise.
                    if (power) {
                        // Turns the stored mode label into its index in mAcModes so the spinner
                        // can select it.
                        mAcModeSelect.setSelection(TxtUtils.getDataIndex(mAcModes, mode));
                        mAcSpeedSelect.setSelection(speed);
                        mAcTempView.setText(temp + "");
                    }
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        refreshAc(isChecked);
                    }
                });

                // Switching power on or off also selects the AC and rewrites its entry, which
                // carries empty speed, mode and temp when the power is off.
                mAcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mAcOperation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        checkBox.setChecked(true);
                        refreshAc(true);
                    }
                });

                mAcModeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    private int mShown = mAcModeSelect.getSelectedItemPosition();

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == mShown) {
                            return;
                        }
                        mShown = position;
                        checkBox.setChecked(true);
                        refreshAc(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                mAcSpeedSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    private int mShown = mAcSpeedSelect.getSelectedItemPosition();

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == mShown) {
                            return;
                        }
                        mShown = position;
                        checkBox.setChecked(true);
                        refreshAc(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Every edit to the temperature rewrites the "ac" entry, so mDeviceParams always holds
                // the text currently shown.
                mAcTempView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        checkBox.setChecked(true);
                        refreshAc(true);
                    }
                });
            } else {
                // Every name other than "空气净化器" and "空调" gets an on/off row.
                boolean power = false;
                if (params != null) {
                    // The assignment inside the condition sets text to the "tv" value; a "电视" row
                    // with no "tv" entry fails the test and falls through to a lookup of
                    // "switch,电视".
                    if (TextUtils.equals(mNames.get(i), "电视") && (text = params.get("tv")) != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(text);
                            String powerValue = json.getString("power");
                            if (TextUtils.equals(powerValue, "on")) {
                                power = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other switch devices are stored under "switch,<alias>"
                        String key = "switch," + mNames.get(i);
                        text = params.get(key);
                        if (text != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(text);
                                String powerValue = json.getString("power");
                                if (TextUtils.equals(powerValue, "on")) {
                                    power = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                itemView = mInflater.inflate(R.layout.item_home_control_normal, null);
                final SwitchCompat aSwitch = itemView.findViewById(R.id.item_switch);
                CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
                checkBox.setChecked(false);
                if (text != null) {
                    checkBox.setChecked(true);
                    aSwitch.setChecked(power);
                }

                // Unchecking removes the entry, and checking stores the switch's current power;
                // checking an unpowered row writes {"power":"off"}.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (TextUtils.equals(mNames.get(currentPosition), "电视")) {
                            refreshTv(isChecked, aSwitch.isChecked());
                        } else {
                            refreshOther(isChecked, aSwitch.isChecked(), mNames.get(currentPosition));
                        }
                    }
                });

                // Flipping power marks the device as wanted: checking the box fires its own
                // listener, which writes the entry, and the call below writes it again with the
                // same new power.
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkBox.setChecked(true);
                        if (TextUtils.equals(mNames.get(currentPosition), "电视")) {
                            refreshTv(true, isChecked);
                        } else {
                            refreshOther(true, isChecked, mNames.get(currentPosition));
                        }
                    }
                });
            }

            itemView.setTag(mNames.get(i));
            ((TextView) itemView.findViewById(R.id.item_name)).setText(mNames.get(i));
            mCheckBoxGroup.addView(itemView);
        }
    }

    /**
     * Writes {"speed":"<position>"} under "af" when the device is selected and removes the key
     * otherwise; position 3 gives {"speed":"3"}. The length check skips the write only when put
     * failed and the object stayed empty.
     */
    private void refreshAf(boolean isChecked) {
        if (isChecked) {
            JSONObject json = new JSONObject();
            try {
                json.put("speed", mAfSpeedSelect.getSelectedItemPosition() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.length() > 0) {
                mDeviceParams.put("af", json.toString());
            }
        } else {
            mDeviceParams.remove("af");
        }
    }

    /**
     * Stores power plus speed, mode and temp read from the current row, and the last three are
     * empty strings when the power is off. Power on, "制冷", position 1 and text "24" give
     * {"power":"on","speed":"1","mode":"cold","temp":"24"}.
     */
    private void refreshAc(boolean isChecked) {
        if (isChecked) {
            JSONObject json = new JSONObject();
            try {
                json.put("power", mAcSwitch.isChecked() ? "on" : "off");
                json.put("speed", mAcSwitch.isChecked() ? mAcSpeedSelect.getSelectedItemPosition() + "" : "");
                String mode = mAcModeSelect.getSelectedItem().toString();
                String storedMode;
                if (TextUtils.equals(mode, "自动")) {
                    storedMode = "auto";
                } else if (TextUtils.equals(mode, "制冷")) {
                    storedMode = "cold";
                } else {
                    storedMode = "heat";
                }
                json.put("mode", mAcSwitch.isChecked() ? storedMode : "");
                json.put("temp", mAcSwitch.isChecked() ? mAcTempView.getText().toString() : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.length() > 0) {
                mDeviceParams.put("ac", json.toString());
            }
        } else {
            mDeviceParams.remove("ac");
        }
    }

    /**
     * Same scheme as refreshAf, with a single "power" field of "on" or "off" stored under "tv".
     */
    private void refreshTv(boolean isChecked, boolean power) {
        if (isChecked) {
            JSONObject json = new JSONObject();
            try {
                json.put("power", power ? "on" : "off");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.length() > 0) {
                mDeviceParams.put("tv", json.toString());
            }
        } else {
            mDeviceParams.remove("tv");
        }
    }

    /**
     * Like refreshTv, but keyed by "switch," plus the row label, which matches the key refreshView
     * reads for that label.
     */
    private void refreshOther(boolean isChecked, boolean power, String name) {
        if (isChecked) {
            JSONObject json = new JSONObject();
            try {
                json.put("power", power ? "on" : "off");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json.length() > 0) {
                mDeviceParams.put("switch," + name, json.toString());
            }
        } else {
            mDeviceParams.remove("switch," + name);
        }
    }

    /**
     * Removes selections for devices missing from mNames, such as "switch,X" when no alias X is
     * listed or "ac" when there is no "空调" row. Keys are collected first and removed after the
     * loop, because removing from the map while iterating its keySet would throw
     * ConcurrentModificationException.
     */
    private void cleanNotExistDevice() {
        List<String> unnecessary = new ArrayList<>();
        Log.i(TagDefine.FRAGMENT_TAG, TAG + ": saveData: mDeviceParams = " + mDeviceParams.toString());
        Log.i(TagDefine.FRAGMENT_TAG, TAG + ": saveData: mNames = " + mNames.toString());
        for (String key : mDeviceParams.keySet()) {
            if (TextUtils.equals(key, "ac") && !mNames.contains("空调")) {
                unnecessary.add("ac");
            }
            if (TextUtils.equals(key, "af") && !mNames.contains("空气净化器")) {
                unnecessary.add("af");
            }
            if (TextUtils.equals(key, "tv") && !mNames.contains("电视")) {
                unnecessary.add("tv");
            }
            if (key.startsWith("switch,")) {
                // The alias is the part after "switch,", so "switch,X" yields "X".
                if (!mNames.contains(key.substring("switch,".length(), key.length()))) {
                    unnecessary.add(key);
                }
            }
        }
        Log.i(TagDefine.FRAGMENT_TAG, TAG + ": saveData: unnecessary = " + unnecessary.toString());
        for (String key : unnecessary) {
            mDeviceParams.remove(key);
        }
    }

    /**
     * Returns false after a toast on bad input so that callers stop; on success it replaces the
     * bean's "homedevice" param, sends "set_data" and returns true.
     */
    private boolean saveData() {
        Log.i(TagDefine.FRAGMENT_TAG, TAG + ": saveData: " + mDeviceParams.toString());
        // Cleaning runs first so that the empty-map check below counts only devices that are still
        // listed.
        cleanNotExistDevice();
        // Temperature is checked only when the AC is selected and powered on, which is when
        // refreshAc stores it.
        if (mDeviceParams.get("ac") != null && mAcSwitch.isChecked()) {
            if (TextUtils.isEmpty(mAcTempView.getText().toString())) {
                Toast.makeText(mActivity, getResources().getString(R.string.please_input_temp), Toast.LENGTH_SHORT).show();
                return false;
            }
            // The accepted range is 16 to 30 inclusive: "16" and "30" pass, while "15" and "31"
            // are rejected.
            if ((Integer.parseInt(mAcTempView.getText().toString()) > 30) ||
                    (Integer.parseInt(mAcTempView.getText().toString()) < 16)) {
                Toast.makeText(mActivity, getResources().getString(R.string.input_temp_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (mDeviceParams.size() <= 0) {
            Toast.makeText(mActivity, getResources().getString(R.string.please_select_control_device), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The bean's other params are kept, and only its "homedevice" entry is replaced.
        Map<String, AICmdBean.Param> cmdParams = mAICmdBean.getParams();
        if (cmdParams == null) {
            cmdParams = new HashMap<>();
        }


        AICmdBean.Param p = new AICmdBean.Param();
        p.setAiType("homedevice");
        p.setMapParam(mDeviceParams);
        p.setHasUsed(true);

        cmdParams.put("homedevice", p);

        mAICmdBean.setParams(cmdParams);
        // The updated bean goes back into the fragment's params before "set_data" is sent.
        getParams().putParcelable("bean", mAICmdBean);
        mFragmentCallback.execFunction(HomeControlFragment.this, new HashMap<String, Object>() {
            {
                put("exec_cmd", "set_data");
            }
        });

        return true;
    }

    /**
     * Appends the alias of each device in the cached "酒店" group to mNames and returns true when at
     * least one was added. A missing map, a missing group or an empty group returns false, and
     * initData then requests the list.
     */
    private boolean loadName() {
        boolean result = false;
        Map<String, List<HomeDeviceBean>> maps = VoiceApplication.getHomeDeviceBeans();
        if (maps != null && maps.size() > 0) {
            List<HomeDeviceBean> beans = maps.get("酒店");
            if (beans != null && beans.size() > 0) {
                for (HomeDeviceBean bean : beans) {
                    mNames.add(bean.getAlias());
                    result = true;
                }
            }
        }
        return result;
    }
}
