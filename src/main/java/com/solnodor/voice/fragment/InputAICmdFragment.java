/*
 * Collects the spoken command word for an AICmdBean and passes it on to the next step. initData
 * sends "get_data", reads the bean from getParams(), labels the single visible button "next",
 * shows a tip with highlighted example phrases and pre-fills any stored word. Pressing that button
 * rejects an empty entry with a toast. Otherwise it creates a bean if none exists, stores the
 * word, puts the bean back into the params, sends "set_data" and moves to the next fragment.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;

import java.util.HashMap;

public class InputAICmdFragment extends BaseFragment {
	protected static final String TAG = InputAICmdFragment.class.getSimpleName();
	private EditText mWordInput;
	private TextView mWordInputTip;
	private View mButtonGroup;

	/**
	 * Null until initData finds a bean in the params; btnClick creates a new one in that case so
	 * the word can still be stored.
	 */
	private AICmdBean mAICmdBean;
	
	@Override
	public String getTAG() {
		return TAG;
	}
	
	@Override
	public String getNAME() {
		return getResources().getString(R.string.input_ai_word);
	}
	
	@Override
	public void btnClick(View view) {
		super.btnClick(view);
		switch (view.getId()) {
			case R.id.focus_button:
				String input = mWordInput.getText().toString();
				if(TextUtils.isEmpty(input)) {
					Toast.makeText(mActivity, getResources().getString(R.string.plase_input_corrent_cmd), Toast.LENGTH_SHORT).show();
					break;
				}
				if (mAICmdBean == null) {
					mAICmdBean = new AICmdBean();
				}
				mFragmentCallback.execFunction(InputAICmdFragment.this, new HashMap<String, Object>(){
					{
						put("exec_cmd","get_data");
					}
				});
				mAICmdBean.setCmdWord(input);
				getParams().putParcelable("bean", mAICmdBean);
				mFragmentCallback.execFunction(InputAICmdFragment.this, new HashMap<String, Object>(){
					{
						put("exec_cmd","set_data");
					}
				});
				mFragmentCallback.nextFragment(InputAICmdFragment.this);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = setContentView(R.layout.fragment_input_ai_cmd);
		initView();
		initData();
		return mRootView;
	}

	private void initView() {
		mWordInputTip = mRootView.findViewById(R.id.word_input_tip);
		mWordInput = mRootView.findViewById(R.id.word_input);
		mButtonGroup = mRootView.findViewById(R.id.button_group);
		// Only the focus button is used on this page, so the white button is hidden.
		mButtonGroup.findViewById(R.id.white_button).setVisibility(View.GONE);
	}

	private void initData() {
		mFragmentCallback.execFunction(InputAICmdFragment.this, new HashMap<String, Object>(){
			{
				put("exec_cmd","get_data");
			}
		});
		mAICmdBean = getParams().getParcelable("bean");

		((TextView) mButtonGroup.findViewById(R.id.focus_button)).setText(R.string.next);

		// fromHtml renders the <br /> as a line break and the font tags as coloured example
		// phrases.
		mWordInputTip.setText(Html.fromHtml("Tip：输入的口令可以简单一些，避免小英听错 <br /> 比如 <font color=#FF5555>叫爸爸</font>、" +
				"<font color=#FF5555>拜拜</font>、" +
				"<font color=#FF5555>晚安</font>、" +
				"<font color=#FF5555>早上好</font>"));

		if (mAICmdBean != null) {
			mWordInput.setText(mAICmdBean.getCmdWord());
		}
	}
}
