/*
 * Shows the user's submitted feedback questions with their answers, switching among four views:
 * loading, load failure, no messages, and the list. loadData shows the loading view and starts an
 * asynchronous query for the stored account. The HTTP callbacks match the request by its key,
 * refill the list the adapter shares, and post a message code to mMainHandler. handleMsg turns
 * that code into a call to switchView, which shows exactly one of the four views. Tapping the
 * failure view runs loadData again.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AnswerQuestionBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理界面
 */
//继承自TitleActivity
//消息公告界面: 处理加载不同界面的逻辑

public class MessageManagerActivity extends TitleActivity {

    private static final String TAG = "MessageManagerActivity";
    /**
     * State names understood by switchView; any other string leaves all four views hidden.
     */
    private static final String NOT_MESSAGE = "not_message";
    private static final String LOADING = "loading";
    private static final String LOAD_FAIL = "load_fail";
    private static final String LOAD_SUCCESS = "load_success";
    /**
     * Codes posted by the HTTP callbacks to mMainHandler and turned back into view states in
     * handleMsg.
     */
    private static final int MSG_LOAD_DATA_SUCCESS = 100;
    private static final int MSG_LOAD_DATA_FAILED = 101;
    private static final int MSG_NOT_MESSAGE = 102;

    private ImageView mLoadingView ;
    private View mLoadFailView, mNotMessageView;
    private RecyclerView mRecyclerView;

    /**
     * Created once in initData and passed to the adapter; onHttpSuccess refills it in place rather
     * than replacing it.
     */
    private List<AnswerQuestionBean> mQuestionBeans;
    private QuestionAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private AnimationDrawable mLoadAnimation;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        initView();
        initData();
    }


    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_LOAD_DATA_SUCCESS://当从服务器获取到数据时
                switchView(LOAD_SUCCESS);
                break;
            case MSG_LOAD_DATA_FAILED: //当网络不好或者服务器出错
                switchView(LOAD_FAIL);
                break;

            // An empty result shows the no-message view instead of a list with zero rows.
            case MSG_NOT_MESSAGE:
                switchView(NOT_MESSAGE);
                break;


        }
    }

    @Override
    protected void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
        // Only a failure of the answer query, matched by its request address, shows the failure
        // view; other keys are ignored here.
        switch (key) {
            case "http://api.feedback-service.example:8080/zhongkong/feedback/getAnswer":
                HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DATA_FAILED);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String key, String body) {
        super.onHttpSuccess(key, body);
        switch (key) {
            case "http://api.feedback-service.example:8080/zhongkong/feedback/getAnswer":
                // Clearing and refilling keeps the same list object; when the body parses to zero
                // items the size check sends MSG_NOT_MESSAGE instead of the success code.
                mQuestionBeans.clear();
                mQuestionBeans.addAll(ParseServerData.parseQuestionMessage(body));
                if (mQuestionBeans != null && mQuestionBeans.size() > 0) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_DATA_SUCCESS);
                } else {
                    HandlerUtils.sendMessage(mMainHandler, MSG_NOT_MESSAGE);
                }
                break;
        }
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        switch (v.getId()) {
            // The failure view acts as a retry button and returns the screen to the loading state.
            case R.id.layout_load_fail://重新从服务端请求数据
                loadData();
                break;
        }
    }

    private void initView() {
        mTitleName.setText(R.string.message_notification);
        mNotMessageView = findViewById(R.id.layout_no_message);
        mLoadFailView = findViewById(R.id.layout_load_fail);
        mLoadingView = findViewById(R.id.image_loading);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws
        // during onCreate.
        mLoadAnimation = (AnimationDrawable) mLoadingView.getDrawable();
        mRecyclerView = findViewById(R.id.recycler_view);
    }
    //加载读取切换界面逻辑
    private void switchView(String state) {
        // Everything is hidden and the animation stopped first, so after each call at most one
        // view is visible and the animation runs only in the loading state.
        mNotMessageView.setVisibility(View.GONE);
        mLoadFailView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mLoadAnimation.stop();
        switch (state) {
            case NOT_MESSAGE:
                mNotMessageView.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mLoadAnimation.start();
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case LOAD_FAIL:
                mLoadFailView.setVisibility(View.VISIBLE);
                break;
            case LOAD_SUCCESS:
                if (mAdapter != null) {
                    mAdapter.setBodyData(mQuestionBeans);
                    // Scrolls to the last row, for example position 4 when the list holds 5 items.
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * The list must exist before the adapter that wraps it, and the adapter must be attached
     * before loadData, whose success path passes the data to mAdapter.
     */
    private void initData() {
        mQuestionBeans = new ArrayList<AnswerQuestionBean>();
        mAdapter = new QuestionAdapter(this, mQuestionBeans, R.layout.answer_question_item);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        loadData();
    }

    /**
     * Loading is shown before the request goes out, so a retry immediately replaces the failure
     * view; the result comes back through onHttpSuccess or onHttpFailed.
     */
    private void loadData() {
        switchView(LOADING);
        mHttpTask.aSyncQueryBackMessage(getTAG(),
                SharedPreferenceUtils.getString(this, null,
                        "account_uuid"));

    }


    /**
     * Binds one row per entry of the shared question list, inflated from the layout id given to
     * the constructor.
     */
    private class QuestionAdapter extends BaseRecyclerAdapter<AnswerQuestionBean, String, String> {

        public QuestionAdapter(Context context, List<AnswerQuestionBean> datas, int bodyLayoutId) {
            super(context, datas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            return new QuestionViewHolder(inflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder bodyVH, AnswerQuestionBean bodyMessage, int position) {
            QuestionViewHolder itemViewHolder = (QuestionViewHolder) bodyVH;
            itemViewHolder.tvDate.setText(bodyMessage.getDate());
            // A newline is added only when a question exists: question "A" with content "B" gives
            // "A\nB", an empty question gives just "B".
            String question = TextUtils.isEmpty(bodyMessage.getQuestion()) ?
                    "" : bodyMessage.getQuestion() + "\n";
            String content = TextUtils.isEmpty(bodyMessage.getContentStr()) ?
                    "" : bodyMessage.getContentStr();
            itemViewHolder.tvQuestion.setText(question + content);
                        // An empty answer shows a fixed waiting notice instead of a blank field.
                        String answer = TextUtils.isEmpty(bodyMessage.getAnswer()) ?
                    "系统已经收到您反馈的问题,不过还没有回答,请耐心等待" : bodyMessage.getAnswer();
            itemViewHolder.tvAnswer.setText( answer);
            return false;
        }
    }

    /**
     * Looks up the three text views once per inflated row, so convertBody only sets their text.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvQuestion, tvAnswer;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvQuestion = itemView.findViewById(R.id.tv_question);
            tvAnswer = itemView.findViewById(R.id.tv_answer);
        }
    }

}
