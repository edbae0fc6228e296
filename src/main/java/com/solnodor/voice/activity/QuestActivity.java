/*
 * Collects user feedback: problem categories from a string-array resource are shown as checkable
 * rows, the user types a description and an optional contact, and submit sends them through
 * mHttpTask together with the stored account id and bound-device id. Clicking a row flips its
 * checkbox and adds or removes that row's text in mChecks, which submit joins with "&". The HTTP
 * callbacks only post messages to mMainHandler, so the dialogs and toasts are all changed in
 * handleMsg. initView must run before initData, because initData attaches listeners to the views
 * that initView looks up.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomLinearLayoutManager;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestActivity extends TitleActivity {
    private static final String TAG = "QuestActivity";
    /**
     * Local message codes, read in handleMsg after the base handleMsg has seen the same message.
     */
    private static final int MSG_NOT_DEVICE = 100;
    private static final int MSG_COMMIT_SUCCESS = 101;
    private static final int MSG_COMMIT_FAILED = 102;
    /**
     * Fixed-size list wrapping the resource array, so index i here is adapter position i.
     */
    private List<String> mQuestions;
    /**
     * Selected category texts in the order they were ticked. Only the click listener changes it
     * and only submit reads it, so the checkboxes themselves are never read back.
     */
    private List<String> mChecks;
    private RecyclerView mRecyclerView;
    private EditText mEdQuestion;
    private EditText mEdContact;
    private Button mBtnSubmit;
    private CustomLinearLayoutManager mLayoutManager;
    private QuestAdapter mAdapter;
    private View mSuccessView;
    private Dialog mSuccessDialog;
    private Dialog mWaitDialog;
    /**
     * Shows how many characters are left, as a coloured number followed by the tip string.
     */
    private TextView mTvMountMax;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or its findViewById calls find nothing.
        setContentView(R.layout.activity_quest);
        mTitleName.setText(getResources().getString(R.string.feeaback_contant_title));
        initView();
        initData();

    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()){
            case R.id.bt_submit:
                // A missing or empty bound-device id stops the submit before the wait dialog
                // opens.
                String device_uuid = SharedPreferenceUtils.getString(this, null, "bind_device_uuid");
                if (TextUtils.isEmpty(device_uuid)){
                    // handleMsg still calls dismissWaitDialog for this message, which does nothing
                    // because the dialog was never shown.
                    HandlerUtils.sendMessage(mMainHandler,MSG_NOT_DEVICE);
                    return;
                }
                showWaitDialog();
                String content = mEdQuestion.getText().toString();
                //问题种类
                StringBuilder requestion = new StringBuilder();
                // Joins the selections with '&' and then drops the trailing separator, so
                // ["A","B"] gives "A&B"; with nothing selected the builder stays empty and "" is
                // sent.
                Iterator<String> iterator = mChecks.iterator();
                while (iterator.hasNext()){
                    String item = iterator.next();
                    requestion.append(item+"&");
                }
                if (requestion.length()>0){
                    requestion.delete(requestion.length()-1, requestion.length());
                }
                // The contact is sent exactly as typed and may be empty.
                String contact = mEdContact.getText().toString();
                // The reply comes back through onHttpSuccess or onHttpFailed, with the feedback
                // endpoint as keyurl.
                mHttpTask.aSyncQuestBack(getTAG(),
                        SharedPreferenceUtils.getString(QuestActivity.this,null, "account_uuid"),
                        device_uuid,
                        contact,
                        requestion.toString(),
                        content);
                //tag, account_uuid, device_uuid, contact, requestion, content
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Every message closes the wait dialog, whichever request or check posted it.
        dismissWaitDialog();
        switch (msg.what){
            case MSG_NOT_DEVICE:
                Toast.makeText(this, getResources().getString(R.string.not_device_tip), Toast.LENGTH_SHORT).show();
                break;
            case MSG_COMMIT_SUCCESS:
                showSuccessDialog();
                break;
            case MSG_COMMIT_FAILED:
                Toast.makeText(this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String keyurl, String result) {
        super.onHttpSuccess(keyurl, result);
        // Only the feedback endpoint is handled here; replies for any other keyurl are ignored.
        switch (keyurl){
            case "http://www.voice-server.example:8080/zhongkong/feedback/add":
                // state starts false, so malformed JSON or a missing "state" key counts as a
                // failed commit instead of throwing.
                boolean state = false;
                try{
                    JSONObject json = new JSONObject(result);
                    state = json.getBoolean("state");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (state){
                    HandlerUtils.sendMessage(mMainHandler, MSG_COMMIT_SUCCESS);
                }else {
                    HandlerUtils.sendMessage(mMainHandler, MSG_COMMIT_FAILED);
                }
                break;
        }
    }

    @Override
    protected void onHttpFailed(String keyurl, Exception e) {
        super.onHttpFailed(keyurl, e);
        switch (keyurl){
            case "http://www.voice-server.example:8080/zhongkong/feedback/add":
                HandlerUtils.sendMessage(mMainHandler, MSG_COMMIT_FAILED);
                break;
        }
    }

    private void showSuccessDialog(){
        // The success view is inflated once and reused, and its button only dismisses the dialog.
        if (mSuccessView == null){
            mSuccessView = mInflater.inflate(R.layout.dialog_feeaback, null);
            mSuccessView.findViewById(R.id.btn_feeaback_ensure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissSuccessDialog();
                }
            });
        }
        if (mSuccessDialog == null){
            // On the first call the dialog is built and shown, and the returned Dialog is kept;
            // later calls show it again only if it is hidden.
            mSuccessDialog = DialogUtils.makeCustomDialog(this, mSuccessView).show();
        }else if (!mSuccessDialog.isShowing()){
            mSuccessDialog.show();
        }
    }

    private void dismissSuccessDialog(){
        if (mSuccessDialog!=null && mSuccessDialog.isShowing()){
            mSuccessDialog.dismiss();
        }
    }

    private void showWaitDialog(){
        // Created lazily once, and show is skipped while the dialog is visible, so repeated
        // submits do not stack dialogs.
        if (mWaitDialog == null){
            mWaitDialog = DialogUtils.createWaitDialog(this, getResources().getString(R.string.commiting_plase_wait));
        }
        if (!mWaitDialog.isShowing()){
            mWaitDialog.show();
        }
    }

    private void dismissWaitDialog(){
        if (mWaitDialog !=null && mWaitDialog.isShowing()){
            mWaitDialog.dismiss();
        }
    }

    private void initData() {
        //最多能输入的字符
        final int mountMax = 300;
        // The counter starts at the full 300 in the first colour and is rebuilt by
        // afterTextChanged on every edit.
        mTvMountMax.setText(Html.fromHtml("<font color="+"#646464"+">"+mountMax+"</font>"
                +getResources().getString(R.string.quest_text_tip)));
        //bug种类
        String [] questions = getResources().getStringArray(R.array.quest_array);
        // Arrays.asList keeps the resource order, so a click position maps directly to a category
        // text.
        mQuestions = Arrays.asList(questions);
        mAdapter = new QuestAdapter(this, mQuestions, R.layout.content_feeaback_item);
        mLayoutManager = new CustomLinearLayoutManager(mRecyclerView);
        mLayoutManager.setNeedScroll(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // mChecks must exist before the click listener below can fire.
        mChecks = new ArrayList<>();
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击的是选中的就删除，没有选中的就添加
                if (mChecks.contains(mQuestions.get(position))){
                    mChecks.remove(mQuestions.get(position));
                }else {
                    mChecks.add(mQuestions.get(position));
                }
            }
        });

        mEdQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //字符长度
                int length = s.length();
                // Submit is enabled only while the description is non-empty. The counter then
                // shows mountMax minus length in the second colour, so 12 characters give 288;
                // clearing the text returns to the disabled button and the full 300.
                if (length>0){
                    //可点击
                    mBtnSubmit.setEnabled(true);
                    mBtnSubmit.setBackgroundResource(R.drawable.config_btn_shape);
                    mTvMountMax.setText(Html.fromHtml("<font color="+"#ff5555"+">"+(mountMax-length) + "</font>"
                            +getResources().getString(R.string.quest_text_tip)));
                }else {
                    //不可点击
                    mBtnSubmit.setEnabled(false);
                    mBtnSubmit.setBackgroundResource(R.drawable.btn_default_shaple);
                    mTvMountMax.setText(Html.fromHtml("<font color="+"#646464"+">"+mountMax+"</font>"
                            +getResources().getString(R.string.quest_text_tip)));
                }

            }
        });
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mEdQuestion = findViewById(R.id.et_question);
        mEdContact = findViewById(R.id.et_contact);
        mBtnSubmit = findViewById(R.id.bt_submit);
        // The button stays disabled until afterTextChanged first sees text.
        mBtnSubmit.setEnabled(false);
        mBtnSubmit.setBackgroundResource(R.drawable.btn_default_shaple);
        mTvMountMax = findViewById(R.id.tv_mount_max);
    }

    /**
     * Binds each category string to a body row holding a label and a checkbox.
     */
    private class QuestAdapter extends BaseRecyclerAdapter<String,String,String>{
        public QuestAdapter(Context mContext, List<String> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            return new QuestViewHolder(inflater.inflate(layoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, String data, final int position) {
            final QuestViewHolder itemViewHolder = (QuestViewHolder) holder;
            itemViewHolder.mTvQuestion.setText(data);
            // 如果设置了回调，则设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The visible tick is flipped just before the listener updates mChecks, so
                        // both change on the same click.
                        itemViewHolder.mCbCheck.setChecked(!itemViewHolder.mCbCheck.isChecked());
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

            return false;
        }
    }

    /**
     * Caches the label and checkbox views of a row so binding does not look them up again.
     */
    class QuestViewHolder extends RecyclerView.ViewHolder{
        TextView mTvQuestion;
        AppCompatCheckBox mCbCheck;
        public QuestViewHolder(View itemView) {
            super(itemView);
            mTvQuestion = itemView.findViewById(R.id.tv_question);
            mCbCheck = itemView.findViewById(R.id.cb_check);
        }
    }
}
