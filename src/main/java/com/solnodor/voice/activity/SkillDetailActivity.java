/*
 * Shows one skill passed in as a Parcelable extra: its image, name, sort name and description,
 * plus example voice commands and an interactive exchange. actionStart packs the bean under
 * "skill_bean", and parseIntent reads it back. initView looks up the views and hides every command
 * section, then initData fills the fields. It builds one TextView per command and shows a section
 * only when its array is non-null and non-empty.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.SkillBean;

public class SkillDetailActivity extends TitleActivity {
	
	/**
	 * Read from the "skill_bean" extra; it stays null if the activity was started without that
	 * extra.
	 */
	private SkillBean mSkillBean;
	private ImageView mSkillImage;
	private TextView mTvSkillName;
	private TextView mTvSkillCompare;
	private TextView mTvEgTextSkill;
	private Intent mIntent;
	private TextView mFolderTextView;
	private LinearLayout mVoiceCommand;
	private LinearLayout mInteractionVoiceCommand;
	private View mVoiceTip;
	private View mInteractionTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_detail);
		parseIntent();
		// mTitleName is inherited from TitleActivity; the title is set after setContentView has
		// built the views.
		mTitleName.setText(R.string.used_detail);
		initView();
		// Must run after parseIntent and initView. It needs mSkillBean, which is null if the
		// activity was not started with the extra.
		initData();
	}

	private void initView() {
		// The tv_sortName and image_next views in this layout are not used on this screen.
		findViewById(R.id.tv_sortName).setVisibility(View.GONE);
		findViewById(R.id.image_next).setVisibility(View.GONE);
		mSkillImage = findViewById(R.id.skill_image);
		mTvSkillName = findViewById(R.id.tv_skill_name);
		mTvSkillCompare = findViewById(R.id.tv_skill_compare);
		mTvEgTextSkill = findViewById(R.id.tv_eg_text_skill);
		mFolderTextView = findViewById(R.id.folder_text_view);
		mInteractionTip = findViewById(R.id.interaction_tip);
		mVoiceCommand = findViewById(R.id.voice_command);
		mInteractionVoiceCommand = findViewById(R.id.interaction_voice_command);
		mVoiceTip = findViewById(R.id.voice_tip);
		// All four command views start hidden; initData makes visible only the sections that have
		// data.
		mVoiceTip.setVisibility(View.GONE);
		mInteractionTip.setVisibility(View.GONE);
		mVoiceCommand.setVisibility(View.GONE);
		mInteractionVoiceCommand.setVisibility(View.GONE);
	}


	private void initData() {
		mSkillImage.setImageResource(mSkillBean.getImageId());
		mTvSkillName.setText(mSkillBean.getSkillName());
		mTvEgTextSkill.setText(mSkillBean.getSortName());
		mFolderTextView.setText(mSkillBean.getDescribe());
		// Existing children are removed so the command list is rebuilt from mSkillBean alone.
		mVoiceCommand.removeAllViews();
		// One LayoutParams instance, with height zt100 and margins of zt25 by zt13, is reused for
		// every command TextView in both sections.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.zt100));
		layoutParams.setMargins((int) getResources().getDimension(R.dimen.zt25),
				(int) getResources().getDimension(R.dimen.zt13), (int) getResources().getDimension(R.dimen.zt25),
				(int) getResources().getDimension(R.dimen.zt13));
		if (mSkillBean.getExample() != null && mSkillBean.getExample().length > 0) {
			mVoiceCommand.setVisibility(View.VISIBLE);
			mVoiceTip.setVisibility(View.VISIBLE);
			for (String example : mSkillBean.getExample()) {
				TextView tempTextView = createTextView();
				tempTextView.setLayoutParams(layoutParams);
				tempTextView.setBackgroundResource(R.mipmap.bg_command_word);
				tempTextView.setText(example);
				mVoiceCommand.addView(tempTextView);
			}
		}

		mInteractionVoiceCommand.removeAllViews();
		if (mSkillBean.getInteractive() != null && mSkillBean.getInteractive().length > 0) {
			mInteractionTip.setVisibility(View.VISIBLE);
			mInteractionVoiceCommand.setVisibility(View.VISIBLE);
			// An index loop is used because the background depends on position: i 0 keeps
			// bg_command_word, then i 1 gets outgoing, i 2 incoming, i 3 outgoing, and so on.
			for (int i = 0; i < mSkillBean.getInteractive().length; i++) {
				String interactive = mSkillBean.getInteractive()[i];
				TextView tempTextView = createTextView();
				tempTextView.setLayoutParams(layoutParams);
				tempTextView.setBackgroundResource(R.mipmap.bg_command_word);
				if (i > 0) {
					tempTextView.setBackgroundResource(i % 2 == 0 ? R.mipmap.incoming : R.mipmap.outgoing);
				}
				tempTextView.setText(interactive);
				mInteractionVoiceCommand.addView(tempTextView);
			}
		}

	}

	/**
	 * Builds a centred TextView whose zt25 by zt13 padding matches the margins in initData.
	 */
	private TextView createTextView() {
		TextView tempTextView;
		tempTextView = new TextView(SkillDetailActivity.this);
		tempTextView.setGravity(Gravity.CENTER);
		tempTextView.setPadding((int) getResources().getDimension(R.dimen.zt25),
				(int) getResources().getDimension(R.dimen.zt13), (int) getResources().getDimension(R.dimen.zt25),
				(int) getResources().getDimension(R.dimen.zt13));
		return tempTextView;
	}


	/*
	* 解析Intent
	* */
	private void parseIntent(){
		mIntent = getIntent();
		mSkillBean = mIntent.getParcelableExtra("skill_bean");
	}

	/*
	* 启动SkillDetailActivity
	* activity 启动类中的activity
	* skillBean 数据
	* */
	public static void actionStart(BaseActivity activity, SkillBean skillBean){
		// The "skill_bean" key must match the one parseIntent reads.
		Intent intent = new Intent(activity,SkillDetailActivity.class);
		intent.putExtra("skill_bean",skillBean);
		activity.startActivity(intent);
	}
}
