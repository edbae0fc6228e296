/*
 * Shows four AI command rows (speak, weather, home devices, audio), each with an icon, a summary
 * text and a checkbox, so the user can switch each command on or off or open a row for editing.
 * refreshData asks the host for data with a get_data command, then reads an AICmdBean from the
 * shared params Bundle under "bean". showAlreadyData copies each param's text and used flag into
 * the rows. Checkbox changes write the flag straight back into mAICmdBean, and the complete button
 * then sends save_data to the host.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面描述：自定义AI命令，默认显示4个命令
 */

public class SelectAIControlFragment extends BaseFragment {
    protected static final String TAG = "SelectAIControlFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.select_ai_control);
    }

    /**
     * Row clicks store an operation name in the shared params and ask the host to advance. These
     * names ("speak", "weather", "home", "song") are not the bean keys the checkboxes use ("qa",
     * "weather", "homedevice", "play_music"/"play_xmly"). Ids outside the five cases get only the
     * base handling.
     */
    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.xiaoying_speak:
                //小影说
                getParams().putString("operation", "speak");
                mFragmentCallback.nextFragment(this);
                break;
            case R.id.query_weather:
                //天气查询
                getParams().putString("operation", "weather");
                mFragmentCallback.nextFragment(this);
                break;
            case R.id.home_control:
                //家居控制
                getParams().putString("operation", "home");
                mFragmentCallback.nextFragment(this);
                break;
            case R.id.play_song:
                //歌曲播放
                getParams().putString("operation", "song");
                mFragmentCallback.nextFragment(this);
                break;
            // The relabelled complete button sends only the save command; it neither reads
            // mAICmdBean nor leaves the screen here.
            case R.id.focus_button:
                //保存
                mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
                    {
                        put("exec_cmd", "save_data");
                    }
                });
                break;
        }
    }

    /**
     * Row containers; the checkbox listener compares their ids to tell which row a change came
     * from.
     */
    private View mButtonGroup;
    private View mXiaoyingSpeak;
    private View mQueryWeather;
    private View mHomeControl;
    private View mPlaySong;

    /**
     * Read from params in refreshData; while it is null the checkbox listener ignores every
     * change.
     */
    private AICmdBean mAICmdBean;
    private Button mCompleteBtn;
    private TextView mSpeakText;
    private TextView mWeatherText;
    private TextView mHomeText;
    private TextView mAudioText;

    private AppCompatCheckBox mSpeakCheck;
    private AppCompatCheckBox mWeatherCheck;
    private AppCompatCheckBox mHomeCheck;
    private AppCompatCheckBox mAudioCheck;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the views are set up here; filling the rows is left to onStart and onHiddenChanged,
        // which both run refreshData.
        mRootView = setContentView(R.layout.fragment_select_ai_control);
        initView();
        return mRootView;
    }

    /**
     * A fragment started while hidden does not load here and waits for onHiddenChanged instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden()) {
            initData();
        }
    }


    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * One listener serves all four checkboxes and finds the row from the id of the checkbox's
     * direct parent, so each item_check must sit directly inside its row view for a change to be
     * recorded. It also fires when showAlreadyData calls setChecked, which just writes back the
     * flag that was read.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mAICmdBean != null) {
                AICmdBean.Param param = null;
                String key = null;

                if (((View) buttonView.getParent()).getId() == mXiaoyingSpeak.getId()) {
                    //小影说
                    key = "qa";
                    Log.i("INFINEON_Fragment", TAG + ": onCheckedChanged: mSpeakCheck click " + isChecked);
                }
                if (((View) buttonView.getParent()).getId() == mQueryWeather.getId()) {
                    //天气查询
                    key = "weather";
                    Log.i("INFINEON_Fragment", TAG + ": onCheckedChanged: mWeatherCheck click " + isChecked);
                }
                if (((View) buttonView.getParent()).getId() == mHomeControl.getId()) {
                    //家居控制
                    key = "homedevice";
                    Log.i("INFINEON_Fragment", TAG + ": onCheckedChanged: mHomeCheck click " + isChecked);
                }
                // The song row looks up "play_music" and falls back to "play_xmly", the two keys
                // that fill that row; key stays null.
                if (((View) buttonView.getParent()).getId() == mPlaySong.getId()) {
                    //歌曲播放
                    param = AICmdBean.getAICmdParam(mAICmdBean, "play_music");
                    if (param == null) {
                        param = AICmdBean.getAICmdParam(mAICmdBean, "play_xmly");
                    }
                    Log.i("INFINEON_Fragment", TAG + ": onCheckedChanged: mAudioCheck click " + isChecked);
                }
                // For the first three rows param is still null here, so the key picks the entry; a
                // key missing from the bean leaves param null and the change is only logged.
                if (param == null)
                    param = key == null ? null : AICmdBean.getAICmdParam(mAICmdBean, key);
                if (param != null) {
                    // Only the used flag changes; the param's text or device map stays as it was.
                    param.setHasUsed(isChecked);
                }
                Log.i("INFINEON_Fragment", TAG + ": onCheckedChanged: " + mAICmdBean.toString());
            }
        }
    };

    /**
     * All four rows use the same item layout, so every lookup is scoped to its row view to reach
     * that row's own icon, text, value and checkbox.
     */
    private void initView() {
        //底部按钮组
        mButtonGroup = mRootView.findViewById(R.id.button_group);
        // The button group keeps only the focus button, relabelled as the complete button that
        // btnClick maps to save_data.
        mButtonGroup.findViewById(R.id.white_button).setVisibility(View.GONE);
        mCompleteBtn = mButtonGroup.findViewById(R.id.focus_button);
        mCompleteBtn.setText(R.string.complete);
        //小影说
        mXiaoyingSpeak = mRootView.findViewById(R.id.xiaoying_speak);
        //天气查询
        mQueryWeather = mRootView.findViewById(R.id.query_weather);
        //家居控制
        mHomeControl = mRootView.findViewById(R.id.home_control);
        //歌曲播放
        mPlaySong = mRootView.findViewById(R.id.play_song);

        mSpeakText = mXiaoyingSpeak.findViewById(R.id.item_value);
        mWeatherText = mQueryWeather.findViewById(R.id.item_value);
        mHomeText = mHomeControl.findViewById(R.id.item_value);
        mAudioText = mPlaySong.findViewById(R.id.item_value);

        mSpeakCheck = mXiaoyingSpeak.findViewById(R.id.item_check);
        mWeatherCheck = mQueryWeather.findViewById(R.id.item_check);
        mHomeCheck = mHomeControl.findViewById(R.id.item_check);
        mAudioCheck = mPlaySong.findViewById(R.id.item_check);

        ((ImageView) mXiaoyingSpeak.findViewById(R.id.item_icon)).setImageResource(R.mipmap.ai_cmd_speak_icon);
        ((TextView) mXiaoyingSpeak.findViewById(R.id.item_text)).setText(R.string.xiaoying_speak);
        ((ImageView) mQueryWeather.findViewById(R.id.item_icon)).setImageResource(R.mipmap.ai_cmd_weather_icon);
        ((TextView) mQueryWeather.findViewById(R.id.item_text)).setText(R.string.weather_query);
        ((ImageView) mHomeControl.findViewById(R.id.item_icon)).setImageResource(R.mipmap.ai_cmd_ac_icon);
        ((TextView) mHomeControl.findViewById(R.id.item_text)).setText(R.string.home_device_control);
        ((ImageView) mPlaySong.findViewById(R.id.item_icon)).setImageResource(R.mipmap.ai_cmd_music_icon);
        ((TextView) mPlaySong.findViewById(R.id.item_text)).setText(R.string.play_audio_content);

        // With state saving off, the framework does not restore the checkboxes when the view is
        // recreated, so their state comes only from the bean.
        mSpeakCheck.setSaveEnabled(false);
        mWeatherCheck.setSaveEnabled(false);
        mHomeCheck.setSaveEnabled(false);
        mAudioCheck.setSaveEnabled(false);
        mSpeakCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mWeatherCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mHomeCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mAudioCheck.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void initData() {
        refreshData();
    }

    /**
     * Runs on both hide and show; when hiding, isHidden() is true inside refreshData, so it only
     * hides the complete button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshData();
    }

    /**
     * Reads "bean" only after the get_data request, so it sees whatever the host has put in params
     * by the time execFunction returns. Rows are filled only when the fragment is visible and the
     * bean's params map exists. Otherwise the complete button is hidden and the rows keep their
     * previous contents.
     */
    private void refreshData() {
        if (mFragmentCallback != null)
            mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
                {
                    put("exec_cmd", "get_data");
                }
            });
        if (getParams() != null) {
            mAICmdBean = getParams().getParcelable("bean");
            Log.i("INFINEON_Fragment", TAG + ": refreshData: " + String.valueOf(mAICmdBean));
        }
        if (isHidden() || mCompleteBtn == null || mAICmdBean == null ||
                mAICmdBean.getParams() == null) {
            if (mCompleteBtn != null) {
                mCompleteBtn.setVisibility(View.GONE);
            }
        } else {
            showAlreadyData();
            mCompleteBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示之前已设置的数据
     */
    private void showAlreadyData() {
        Log.i("INFINEON_Fragment", TAG + ": showAlreadyData: " + mAICmdBean.toString());
        if (mAICmdBean.getParams() != null) {
            // Each known key fills one row and unknown keys are ignored; a row whose key is absent
            // keeps its current text and check state.
            for (Map.Entry<String, AICmdBean.Param> entry : mAICmdBean.getParams().entrySet()) {
                AICmdBean.Param parma = entry.getValue();
                switch (entry.getKey()) {
                    case "qa":
                        Log.e(TAG, "showAlreadyData: qa");
                        // An empty text unchecks the row but leaves the old text on screen.
                        if (parma != null && !TextUtils.isEmpty(parma.getStrParam())) {
                            mSpeakText.setText(parma.getStrParam());
                            mSpeakCheck.setChecked(parma.isHasUsed());
                        } else mSpeakCheck.setChecked(false);
                        break;
                    case "weather":
                        Log.e(TAG, "showAlreadyData: weather");
                        if (parma != null && !TextUtils.isEmpty(parma.getStrParam())) {
                            mWeatherText.setText(parma.getStrParam());
                            mWeatherCheck.setChecked(parma.isHasUsed());
                        } else mWeatherCheck.setChecked(false);
                        break;
                    case "homedevice":
                        Log.e(TAG, "showAlreadyData: homedevice");
                        // The row text comes from the map keys: "ac", "af" and "tv" become fixed
                        // appliance names, and keys starting with "switch," contribute the rest of
                        // the key, each followed by "、". Keys "tv" and "switch,Lamp" give
                        // "电视、Lamp、", then "电视、Lamp" once the trailing separator is cut. Order
                        // follows the map's iteration, other keys add nothing, and no matching
                        // keys clears the text.
                        if (parma != null && parma.getMapParam() != null) {
                            StringBuilder sb = new StringBuilder();
                            for (Map.Entry<String, String> stringEntry : parma.getMapParam().entrySet()) {
                                switch (stringEntry.getKey()) {
                                    case "ac":
                                        sb.append("空调、");
                                        break;
                                    case "af":
                                        sb.append("空气净化器、");
                                        break;
                                    case "tv":
                                        sb.append("电视、");
                                        break;
                                }
                                if (stringEntry.getKey().startsWith("switch,")) {
                                    sb.append(stringEntry.getKey().substring("switch,".length(), stringEntry.getKey().length())).append("、");
                                }
                            }
                            if (sb.length() > 0)
                                sb.deleteCharAt(sb.length() - 1);
                            mHomeText.setText(sb.toString());
                            mHomeCheck.setChecked(parma.isHasUsed());
                        } else mHomeCheck.setChecked(false);
                        break;
                    // Both audio keys fill the same row; if a bean holds both, the one iterated
                    // last decides the text and check. The text joins the non-empty values with
                    // spaces: values "A", "" and "B" give "A B " and then "A B".
                    case "play_music":
                    case "play_xmly":
                        Log.e(TAG, "showAlreadyData: play_music");
                        if (parma != null && parma.getMapParam() != null) {
                            StringBuilder sb = new StringBuilder();
                            for (Map.Entry<String, String> stringEntry : parma.getMapParam().entrySet()) {
                                if (!TextUtils.isEmpty(stringEntry.getValue()))
                                    sb.append(stringEntry.getValue() + " ");
                            }
                            if (sb.length() > 0)
                                sb.deleteCharAt(sb.length() - 1);
                            mAudioText.setText(sb.toString());
                            mAudioCheck.setChecked(parma.isHasUsed());
                        } else mAudioCheck.setChecked(false);
                        break;
                }
            }
        }
    }
}
