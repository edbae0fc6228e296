/*
 * Lets the user type the sentence the assistant should speak and stores it as the "qa" parameter
 * of an AICmdBean kept in the fragment's params bundle. On creation it sends a "get_data" command
 * to the host callback, reads "bean" from the params and fills the input from an existing "qa"
 * entry. Saving writes the text into the bean, puts the bean back into the params and sends
 * "set_data"; one button then sends "save_data", the other goes back.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;

import java.util.HashMap;
import java.util.Map;

public class XiaoYingSpeakFragment extends BaseFragment {
    private AICmdBean mAICmdBean;

    /** 对应app界面上"你想要小英对你说：" */
    private TextView mInputTip;
    /** "完成"和“保存退出”按钮 */
    private View mButtonGroup;
    /** 输入框 */
    private EditText mWordInput;

   @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.xiaoying_speak);
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()){
            case R.id.focus_button://完成
                // The text is saved before "save_data" is sent, and "save_data" goes out even when
                // the input is empty and nothing was written.
                saveInputData();
                mFragmentCallback.execFunction(this, new HashMap<String, Object>(){
                    {
                        put("exec_cmd", "save_data");
                    }
                });
                break;
            case R.id.white_button://保存退出
                saveInputData();
                // The text is written into the params before leaving, so the stored bean already
                // holds it when the fragment is left.
                mActivity.onBackPressed();
                break;
            default:break;
        }
    }

    private void saveInputData() {
        String words = mWordInput.getText().toString();
        // Empty input leaves the bean untouched, so an earlier "qa" value is kept.
        if(!TextUtils.isEmpty(words)){
            Map<String, AICmdBean.Param> map = mAICmdBean.getParams();
            // A bean without params gets a new map, which setParams attaches below.
            if(map == null){
                map = new HashMap<>();
            }
            AICmdBean.Param param = new AICmdBean.Param();
            param.setAiType("qa");
            param.setStrParam(words);
            param.setHasUsed(true);
            // The single "qa" key is overwritten on every save rather than added to.
            map.put("qa", param);
            mAICmdBean.setParams(map);
            // The bean is put back into the params before "set_data" is sent, so it is in the
            // bundle when the command goes out.
            getParams().putParcelable("bean", mAICmdBean);
            mFragmentCallback.execFunction(this, new HashMap<String, Object>(){
                {
                    put("exec_cmd", "set_data");
                }
            });
        }
    }

    /** 日志打印tag */
    protected static final String TAG = "XiaoYingSpeakFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = mInflater.inflate(R.layout.fragment_input_ai_cmd, null);
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        mInputTip = mRootView.findViewById(R.id.word_input_tip);
        mButtonGroup = mRootView.findViewById(R.id.button_group);
        mWordInput = mRootView.findViewById(R.id.word_input);
    }

    private void initData() {
        mFragmentCallback.execFunction(this, new HashMap<String, Object>(){
            {
                put("exec_cmd", "get_data");
            }
        });
        // showAlreadyData dereferences this bean without a null check, so "bean" must be in the
        // params once the get_data call returns.
        mAICmdBean = getParams().getParcelable("bean");
        showAlreadyData();
        mInputTip.setText(Html.fromHtml("你想要小英对你说："));
        ((Button)mButtonGroup.findViewById(R.id.focus_button)).setText(R.string.complete);
        ((Button)mButtonGroup.findViewById(R.id.white_button)).setText(R.string.save_back);
    }

    /** 显示已经设置好的数据 */
    private void showAlreadyData() {
        if(mAICmdBean.getParams() != null){
            // Only the "qa" entry is shown in the input; other parameters in the map are left
            // alone.
            for(Map.Entry<String, AICmdBean.Param> entry : mAICmdBean.getParams().entrySet()){
                if(TextUtils.equals(entry.getKey(), "qa")){
                    mWordInput.setText(entry.getValue().getStrParam());
                }
            }
        }
    }
}
