/*
 * Lets the user build one saved audio command: a play_music entry chosen by genre, song, singer or
 * song plus singer, or a play_xmly entry chosen by album or category, with one radio button per
 * mode. onCreateView inflates the layout, initView binds the views and listeners, and initData
 * reads the AICmdBean from the fragment's params bundle so showAlreadyData can restore the radio
 * choice and fields from it. Touching a spinner or focusing a text field checks the radio button
 * that input belongs to, so the checked button names the input that gets read. Either bottom
 * button runs saveSelectData, which turns the checked input into a parameter map, stores it in the
 * bean under one kind's key while dropping the other, puts the bean back into params and signals
 * the host through mFragmentCallback.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.custom.CustomRadioGroup;
import com.solnodor.voice.utils.TxtUtils;

import java.util.HashMap;
import java.util.Map;

/*
    播放音乐类型 \
                \ 播放歌曲 \
                             播放歌曲
                / 播放歌手 /
                /
        喜马拉雅 / 有声书 /
                \         \
                  \         子类型
                    \
                      \ 相声 \
                               专辑
                      / 儿歌 /
                     /
 */
public class PlayAudioFragment extends BaseFragment {

    protected static final String TAG = "PlayAudioFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        // The display name comes from a string resource, so it follows the device locale.
        return getResources().getString(R.string.play_audio_content);
    }

    private View mButtonGroup;
    /**
     * Its checked id is what saveSelectData switches on to decide which fields to save.
     */
    private CustomRadioGroup mRadioGroup;

    private AppCompatSpinner mMusicTypeSelect;
    private TextView mMusicName;
    private TextView mSingerName;
    private TextView mMusicSingerName;
    private TextView mMusicNameSinger;

    private TextView mXmlyName;
    private AppCompatSpinner mXmlyTypeSelect;

    /**
     * Filled at indexes 0 to 5 in initView as music genre, song, singer, song plus singer, xmly
     * album and xmly category; both listeners refer to the buttons by these indexes.
     */
    private AppCompatRadioButton[] mRadioButtons;

    /**
     * showAlreadyData looks a stored type string up in this array through TxtUtils.getDataIndex to
     * reselect the spinner position.
     */
    private String[] mMusicTypes = new String[]{"新歌", "热歌", "流行", "经典", "网络", "摇滚", "民谣"};
    private String[] mXmlyTypes = new String[]{"有声书", "相声", "儿歌", "故事"};

    @Override
    @android.support.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {

        // Inflates with no parent using the inherited mInflater; the result becomes the fragment's
        // root view.
        mRootView = mInflater.inflate(R.layout.fragment_audio_content,null);

        // initView must run first because initData fills the spinners and showAlreadyData writes
        // into the views found here.
        initView();

        initData();

        return mRootView;
    }

    private void initView() {
        mButtonGroup = mRootView.findViewById(R.id.button_group);
        mRadioGroup = mRootView.findViewById(R.id.radio_group);

        mMusicTypeSelect = mRootView.findViewById(R.id.music_type_select);
        mMusicName = mRootView.findViewById(R.id.music_name);
        mSingerName = mRootView.findViewById(R.id.singer_name);
        mMusicSingerName = mRootView.findViewById(R.id.music_singer_name);
        mMusicNameSinger = mRootView.findViewById(R.id.music_name_singer);

        mXmlyName = mRootView.findViewById(R.id.xmly_name);
        mXmlyTypeSelect = mRootView.findViewById(R.id.xmly_type_select);

        // The array is sized from the group's child count but filled at indexes 0 to 5, so the
        // group needs at least six children or the assignments throw
        // ArrayIndexOutOfBoundsException.
        mRadioButtons = new AppCompatRadioButton[mRadioGroup.getChildCount()];
        mRadioButtons[0] = mRootView.findViewById(R.id.music_type_radio);
        mRadioButtons[1] = mRootView.findViewById(R.id.music_radio);
        mRadioButtons[2] = mRootView.findViewById(R.id.singer_radio);
        mRadioButtons[3] = mRootView.findViewById(R.id.music_singer_radio);
        mRadioButtons[4] = mRootView.findViewById(R.id.xmly_radio);
        mRadioButtons[5] = mRootView.findViewById(R.id.xmly_type_radio);

        // With state saving off, Android does not restore old checked states after recreation,
        // which could otherwise leave a different button checked than the default or the one set
        // from the bean.
        for (AppCompatRadioButton button : mRadioButtons){
            button.setSaveEnabled(false);//在每个RadioButton设置此属性
        }

        // Spinners get a touch listener and text fields a focus listener; both only check the
        // matching radio button.
        mMusicTypeSelect.setOnTouchListener(mTouchListener);
        mXmlyTypeSelect.setOnTouchListener(mTouchListener);

        mMusicName.setOnFocusChangeListener(mFocusChangedListener);
        mSingerName.setOnFocusChangeListener(mFocusChangedListener);
        mMusicSingerName.setOnFocusChangeListener(mFocusChangedListener);
        mMusicNameSinger.setOnFocusChangeListener(mFocusChangedListener);
        mXmlyName.setOnFocusChangeListener(mFocusChangedListener);

        // showAlreadyData may later check another button from saved data.
        mRadioButtons[0].setChecked(true);//默认设置第一个RadioButton选中
    }


    /**
     * Set in initData from the params bundle; saveSelectData reads and writes it without a null
     * check, so it must be present before either button is used.
     */
    private AICmdBean mAICmdBean;
    /**
     * Sends get_data to the host before reading the bean, sets both spinner adapters, relabels the
     * shared button bar as complete and save-and-back, and only then restores saved choices, since
     * showAlreadyData calls setSelection on the spinners and needs their adapters in place.
     */
    private void initData() {
        //获取已经保存了的数据
        mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
            {
                put("exec_cmd", "get_data");
            }
        });

        mAICmdBean = getParams().getParcelable("bean");

        mMusicTypeSelect.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_spinner_dropdown_item, mMusicTypes));
        mXmlyTypeSelect.setAdapter(new ArrayAdapter(mActivity, android.R.layout.simple_spinner_dropdown_item, mXmlyTypes));


        ((Button) mButtonGroup.findViewById(R.id.focus_button)).setText(R.string.complete);
        ((Button) mButtonGroup.findViewById(R.id.white_button)).setText(R.string.save_back);

        showAlreadyData();
    }

    private View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {

        // Runs on both gaining and losing focus because hasFocus is not checked; the two
        // song-plus-singer fields both select index 3.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.music_name:
                    mRadioButtons[1].setChecked(true);
                    break;
                case R.id.singer_name:
                    mRadioButtons[2].setChecked(true);
                    break;
                case R.id.music_singer_name:
                    mRadioButtons[3].setChecked(true);
                    break;
                case R.id.music_name_singer:
                    mRadioButtons[3].setChecked(true);
                    break;
                case R.id.xmly_name:
                    mRadioButtons[4].setChecked(true);
                    break;
            }
        }
    };

    //触摸下拉框时选中对应的RadioButton
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.music_type_select:
                    mRadioButtons[0].setChecked(true);
                    break;
                case R.id.xmly_type_select:
                    mRadioButtons[5].setChecked(true);
                    break;
            }
            // Returning false leaves the event unconsumed, so the spinner still handles the touch
            // and opens its dropdown.
            return false;
        }
    };


    @Override
    public void btnClick(View view) {
        super.btnClick(view);

        switch (view.getId()) {
            //完成
            case R.id.focus_button:
                // On success the host receives save_data; otherwise nothing is sent and a toast
                // asks for input.
                if (saveSelectData()) {
                    mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
                        {
                            put("exec_cmd", "save_data");
                        }
                    });
                }else {
                    Toast.makeText(mActivity, getResources().getString(R.string.please_input_content), Toast.LENGTH_SHORT).show();
                }
                break;
            //保存返回
            case R.id.white_button:
                // Goes back only after a successful save; empty input keeps the user on this
                // screen.
                if (saveSelectData()){
                    mActivity.onBackPressed();
                }else {
                    Toast.makeText(mActivity, getResources().getString(R.string.please_input_content), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * The xmly entry is handled first and the music entry second, so when both keys are present
     * the music radio ends up checked. Within each entry a non-empty type wins over the other
     * fields.
     */
    private void showAlreadyData() {
        if (mAICmdBean != null) {
            Log.i("INFINEON_Fragment", "PlayAudioFragment: showAlreadyData: " + mAICmdBean.toString());
            Map<String, AICmdBean.Param> params = mAICmdBean.getParams();

            if (params != null) {//因为是map数据类型，所以要判空

                AICmdBean.Param xmlyParam = params.get("play_xmly");

                if (xmlyParam != null) {

                    Map<String, String> xmlyMap = xmlyParam.getMapParam();
                    if (xmlyMap != null) {
                        if (!TextUtils.isEmpty(xmlyMap.get("type"))) {
                            (((RadioButton) mRootView.findViewById(R.id.xmly_type_radio))).setChecked(true);
                            mXmlyTypeSelect.setSelection(TxtUtils.getDataIndex(mXmlyTypes, xmlyMap.get("type")));
                        } else if (!TextUtils.isEmpty(xmlyMap.get("album"))) {
                            (((RadioButton) mRootView.findViewById(R.id.xmly_radio))).setChecked(true);
                            mXmlyName.setText(xmlyMap.get("album"));
                        }
                    }
                }

                AICmdBean.Param musicParam = params.get("play_music");
                if (musicParam != null) {

                    Map<String, String> musicMap = musicParam.getMapParam();
                    if (musicMap != null) {
                        if (!TextUtils.isEmpty(musicMap.get("type"))) {
                            (((RadioButton) mRootView.findViewById(R.id.music_type_radio))).setChecked(true);
                            mMusicTypeSelect.setSelection(TxtUtils.getDataIndex(mMusicTypes, musicMap.get("type")));
                        } else if (!TextUtils.isEmpty(musicMap.get("song"))) {
                            // A song with an artist restores the combined mode and a song alone
                            // restores song mode; for example {type empty, song A, artist empty}
                            // checks music_radio and puts A in mMusicName.
                            if (!TextUtils.isEmpty(musicMap.get("artist"))) {
                                (((RadioButton) mRootView.findViewById(R.id.music_singer_radio))).setChecked(true);
                                mMusicSingerName.setText(musicMap.get("artist"));
                                mMusicNameSinger.setText(musicMap.get("song"));
                            } else {
                                (((RadioButton) mRootView.findViewById(R.id.music_radio))).setChecked(true);
                                mMusicName.setText(musicMap.get("song"));
                            }
                        } else if (!TextUtils.isEmpty(musicMap.get("artist"))) {
                            (((RadioButton) mRootView.findViewById(R.id.singer_radio))).setChecked(true);
                            mSingerName.setText(musicMap.get("artist"));
                        }
                    }

                }

            }
        }
    }

    /**
     * Reads the input behind the checked radio; if it is non-empty, stores it in the bean and
     * returns true, otherwise returns false and leaves the bean untouched.
     */
    private boolean saveSelectData() {
        boolean isSuccess = false;
        // 0 routes the map to play_music and 1 to play_xmly, as chosen by the switch below.
        int savePos = -1;//表示没有保存成功
        String selectedType = null;
        int selectRadioID = -1;
        // Reuses the bean's existing map so entries under other keys survive the save.
        Map<String, AICmdBean.Param> saveMap = mAICmdBean.getParams();

        if (saveMap == null) {//初始为空，从未保存过数据
            saveMap = new HashMap<>();
        }

        AICmdBean.Param musicParam = new AICmdBean.Param();
        AICmdBean.Param xmlyParam = new AICmdBean.Param();
        Map<String, String> paramMap = new HashMap<>();

        selectRadioID = mRadioGroup.getCheckedRadioButtonId();

        // Each case writes its unused keys as empty strings, so every saved map carries the full
        // key set and showAlreadyData treats the empty ones as unset. For example, singer X gives
        // {artist X, type empty, song empty}, which restores as singer mode.
        switch (selectRadioID) {
            case R.id.music_type_radio:
                // The cast holds because both spinners are backed by String arrays.
                selectedType = (String) mMusicTypeSelect.getSelectedItem();
                if (TextUtils.isEmpty(selectedType)) {
                    break;
                }
                paramMap.put("type", selectedType);
                paramMap.put("song", "");
                paramMap.put("artist", "");
                savePos = 0;
                break;

            case R.id.music_radio:
                String name = mMusicName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    break;
                }
                paramMap.put("song", name);
                paramMap.put("artist", "");
                paramMap.put("type", "");
                savePos = 0;
                break;

            case R.id.singer_radio:
                String singerName = mSingerName.getText().toString();
                if (TextUtils.isEmpty(singerName)) {
                    break;
                }
                paramMap.put("artist", singerName);
                paramMap.put("type", "");
                paramMap.put("song", "");
                savePos = 0;
                break;

            // Keys are written before the emptiness check, but if both fields are empty savePos
            // stays -1 and the map is discarded. With one field filled it is saved; song A with no
            // artist is stored as {type empty, song A, artist empty}, which showAlreadyData
            // restores as song-only mode.
            case R.id.music_singer_radio: {
                String singerName2 = mMusicSingerName.getText().toString();
                String musicName2 = mMusicNameSinger.getText().toString();
                paramMap.put("type", "");
                paramMap.put("song", TextUtils.isEmpty(musicName2) ? "" : musicName2);
                paramMap.put("artist", TextUtils.isEmpty(singerName2) ? "" : singerName2);
                if (TextUtils.isEmpty(musicName2) && TextUtils.isEmpty(singerName2)) {
                    break;
                }
                savePos = 0;
                break;
            }

            case R.id.xmly_type_radio:
                selectedType = (String) mXmlyTypeSelect.getSelectedItem();
                if (TextUtils.isEmpty(selectedType)) {
                    break;
                }
                paramMap.put("type", selectedType);
                paramMap.put("album", "");
                // 1 sends this map to the play_xmly key.
                savePos = 1;
                break;

            case R.id.xmly_radio:
                String album = mXmlyName.getText().toString();
                if (TextUtils.isEmpty(album)) {
                    break;
                }
                paramMap.put("album", album);
                paramMap.put("type", "");
                savePos = 1;
                break;
        }

        //没选中，未保存数据
        if (savePos == -1) {
            isSuccess = false;
        } else {
            // Storing one kind removes the other key, so after a save the bean holds at most one
            // of play_music and play_xmly.
            if (savePos == 0 && paramMap.size() > 0) {
                //必须设置 aiType, HasUsed, parms，不然保存的数据不完整
                musicParam.setAiType("play_music");
                musicParam.setHasUsed(true);
                musicParam.setMapParam(paramMap);
                saveMap.put("play_music", musicParam);
                saveMap.remove("play_xmly");

            } else if (savePos == 1 && paramMap.size() > 0) {
                xmlyParam.setAiType("play_xmly");
                xmlyParam.setHasUsed(true);
                xmlyParam.setMapParam(paramMap);
                saveMap.put("play_xmly", xmlyParam);
                saveMap.remove("play_music");
            }

            // Writes the map back in case it was newly created above.
            mAICmdBean.setParams(saveMap);

            // The bean goes back into params before set_data is sent, so the bundle already holds
            // the updated bean when the host is signalled.
            getParams().putParcelable("bean", mAICmdBean);
            //执行下面这条语句，为Activity 保存Bundle的数据
            mFragmentCallback.execFunction(this, new HashMap<String, Object>() {
                {
                    put("exec_cmd", "set_data");
                }
            });
            isSuccess = true;
        }

        return isSuccess;
    }

}
