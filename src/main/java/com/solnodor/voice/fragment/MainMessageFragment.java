/*
 * Shows the bound device's conversation history in a pull-to-refresh list and keeps it current
 * with a background loop that fetches page 1 once a second while the fragment is visible. At view
 * creation, readMessagerCache seeds the shared mMessageBeans list. After that, the poll loop and
 * onHttpSuccess parse server JSON, place a device-update tip through addUpdateTip, and either
 * replace or prepend entries in the shared list. They then post a code to mMainHandler, and
 * handleMsg pushes the list into the adapter on the main thread. Pulling the header loads the next
 * older page, and pulling the footer reloads page 1. Tapping a voice icon asks for storage
 * permission first, then plays the cached audio file or downloads it before playing. The feedback
 * buttons open a dialog that submits an error report. mIsPollMessage keeps the loop alive, and
 * mMessagePollThread holds its Future until the loop clears it on exit.
 */
package com.solnodor.voice.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.bean.MessageBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CircleImageView;
import com.solnodor.voice.custom.CustomPlayer;
import com.solnodor.voice.custom.OnChildViewClickListener;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;
import com.solnodor.voice.utils.PtrFrameLayoutUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主信息界面
 */
public class MainMessageFragment extends BaseFragment {

  protected static final String TAG = "MainMessageFragment";
  
  /**
   * Message codes read by handleMsg; worker-side code (poll loop, HTTP callbacks, download
   * callback) posts these so that every adapter and dialog change happens on the main handler.
   */
  private static final int MSG_POLL_NOTIFY = 100;
  private static final int MSG_DOWNLOAD_VOICE_SUCCESS = 101;
  private static final int MSG_DOWNLOAD_VOICE_FAILED = 102;
  private static final int MSG_GET_MORE_MESSAGE_SUCCESS = 103;
  private static final int MSG_NET_WORK_ERROR = 104;
  private static final int MSG_FEED_BACK_SUCCESS = 105;
  private static final int MSG_CHECK_POLL = 106;
  private static final int MSG_SHOW_LINE_OFF = 107;

  private PtrClassicFrameLayout mPtrClassicFrameLayout;
  private RecyclerView mMessageRecyclerView;

  private LinearLayoutManager mLayoutManager;
  private MessageAdapter mAdapter;
  /**
   * Shared by the poll thread, the HTTP callbacks and the adapter; workers clear, refill or
   * prepend to it in place and then post a code so handleMsg hands it to the adapter.
   */
  private volatile List<MessageBean> mMessageBeans;
  private CustomPlayer mCustomPlayer;

  /**
   * Page 1 is the newest page. mCurPage is the oldest page loaded so far and mTotalPage is the
   * server's page count; pulling the header requests mCurPage + 1 until the two are equal.
   */
  private int mCurPage = 1;
  private int mPageSize = 20;
  private int mTotalPage;
  /**
   * True only when scrolling is idle and the last row is fully visible; the poll loop and
   * MSG_POLL_NOTIFY apply new data only while it is true, so a user reading older rows is not
   * pulled away.
   */
  private boolean mIsBottom = true;

  /**
   * Future of the running poll loop, or null when none is running; the loop nulls it as it exits
   * so a new loop can be submitted.
   */
  private Future mMessagePollThread;
  /**
   * Loop condition of mMessagePollRunnable; it is written on the main thread and read by the
   * worker, hence volatile.
   */
  private volatile boolean mIsPollMessage;

  private View mFeedBackLayout;
  private Dialog mFeedBackDialog;
  private EditText mEtOperation;
  private TextView mFeedBackCancel;
  private TextView mFeedBackConfirm;
  /**
   * 0 when the question-error button opened the dialog, 1 for the answer-error button; the confirm
   * listener sends this value with the report.
   */
  private int mFeedBackType;
  private Dialog mWaitDialog;
  private Dialog mOfflineDialog;

  /**
   * Records whether insertUpdateTip placed the tip in the last list it handled; pages after the
   * first retry placement only while this is false.
   */
  private boolean mIsAdded;
  /**
   * Set by setPolling when the bound device uuid differs from the stored one, so the next poll
   * result replaces the list even when the user is not at the bottom.
   */
  private boolean isForceRefresh;
  private Gson mGson;
  private Dialog enterSettingDialog;

  @Override
  public String getTAG() {
    return TAG;
  }

  @Override
  public String getNAME() {
    return getResources().getString(R.string.message_fragment_title);
  }

  @Override
  public void handleMsg(Message msg) {
    super.handleMsg(msg);
    // Runs on the main thread; each case consumes one of the MSG_ codes posted from background
    // callbacks.
    switch (msg.what) {
      case MSG_POLL_NOTIFY: // 轮询执行完成,刷新
        Log.i("INFINEON_Fragment", "MainMessageFragment: handleMsg: MSG_POLL_NOTIFY "+ isForceRefresh+" mAdapter = "+mAdapter +"  mIsBottom = "+ mIsBottom);
        // arg1 and arg2 carry the current and total page of a page-1 result; a forced refresh
        // applies even when the list is not at the bottom.
        if((mAdapter != null && mIsBottom) || isForceRefresh){
          Log.i("INFINEON_Fragment", "MainMessageFragment: handleMsg: MSG_POLL_NOTIFY");
          mCurPage = msg.arg1;
          mTotalPage = msg.arg2;
          mAdapter.setBodyData(mMessageBeans);
          // Page 1 holds the newest messages at the end of the list, so scrolling to the last
          // index shows the latest exchange.
          mLayoutManager.scrollToPosition(mAdapter.getItemCount() - 1);
          // A device change forces one refresh only.
          isForceRefresh = false;
        }
        // Runs whether or not the data was applied, so a footer pull that triggered a page-1 load
        // always stops its indicator.
        mPtrClassicFrameLayout.refreshComplete();
        break;

      case MSG_DOWNLOAD_VOICE_SUCCESS:
        if (msg.obj != null) {
          playVoice((String) msg.obj);
        }
        break;
      case MSG_DOWNLOAD_VOICE_FAILED:
        Toast.makeText(mActivity, getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT)
            .show();
        break;

      case MSG_GET_MORE_MESSAGE_SUCCESS: // 更多历史记录
        mAdapter.setBodyData(mMessageBeans);
        // arg1 is the number of rows just prepended, so scrolling there keeps the previously first
        // row at the top; e.g. 20 older rows added puts old row 0 at index 20, and the view stays
        // on it.
        mLayoutManager.scrollToPositionWithOffset(msg.arg1, 0);
        mPtrClassicFrameLayout.refreshComplete();
        break;

      case MSG_NET_WORK_ERROR:
        dismissWaitDialog();
        Toast.makeText(mActivity, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT)
            .show();
        mPtrClassicFrameLayout.refreshComplete();
        break;

      case MSG_FEED_BACK_SUCCESS: // 反馈成功
        dismissWaitDialog();
        mAdapter.feedBackSuccess();
        Toast.makeText(mActivity, getResources().getString(R.string.quest_back_dialog_title),
            Toast.LENGTH_SHORT).show();
        break;

      case MSG_CHECK_POLL:
        // Posted one second after polling starts. If a stop and start raced and the old loop
        // exited after setPolling saw a non-null Future, this submits a fresh loop while polling
        // is still wanted.
        if (mIsPollMessage && mMessagePollThread == null) {
          mMessagePollThread = mCachedThreadPool.submit(mMessagePollRunnable);
        }
        break;

      case MSG_SHOW_LINE_OFF:
        showDeviceOffLineDialog();
        break;
    }

  }

  @Override
  public void btnClick(View v) {
    super.btnClick(v);
    switch (v.getId()) {
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Order matters: initView builds the adapter and layout manager that initData uses, and
    // mIsViewCreated is set last so setPolling cannot start the loop before the views exist.
    mIsShowTitle = true;
    mRootView = setContentView(R.layout.fragment_message_main);
    mGson = VoiceApplication.getGson();
    initView();
    initData();
    initPtr();
    mIsViewCreated = true;
    return mRootView;
  }

  private void initData() {
    // The cache is null when no file exists for the bound device; the scroll then targets 0
    // instead of computing a last index.
    mMessageBeans = readMessagerCache();
    mAdapter.setBodyData(mMessageBeans);
    mLayoutManager.scrollToPosition(mAdapter.getContentItemCount() > 0 ? mAdapter.getItemCount() - 1 : 0);
  }

  /**
   * The header pull loads older history and the footer pull reloads page 1; both responses arrive
   * in onHttpSuccess, and handleMsg ends the pull.
   */
  private void initPtr() {
    // 初始化PtrFrameLayout并设置
    PtrFrameLayoutUtils.initPtrAndSetHeader(mActivity, mPtrClassicFrameLayout);

    // 添加上拉加载的footer
    PtrFrameLayoutUtils.addFooter(mActivity, mPtrClassicFrameLayout);

    mPtrClassicFrameLayout.setPtrHandler(new PtrHandler2() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler2.checkContentCanBePulledDown(frame, mMessageRecyclerView, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // With mCurPage 2 and mTotalPage 3, page 3 is requested; once mCurPage reaches mTotalPage,
        // only a "no more" toast is shown and the header closes.
        if (mCurPage < mTotalPage) {
          mHttpTask.aSyncGetMessage(mActivity.getTAG(), mCurPage + 1, mPageSize);
          // Closes the header after 10 seconds if no response has ended the pull.
          mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
              mPtrClassicFrameLayout.refreshComplete();
            }
          }, 10 * 1000);
        } else {
          Toast.makeText(mActivity, getResources().getString(R.string.not_more), Toast.LENGTH_SHORT)
              .show();
          mPtrClassicFrameLayout.refreshComplete();
        }
      }

      @Override
      public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return PtrDefaultHandler2.checkContentCanBePulledUp(frame, mMessageRecyclerView, footer);
      }

      @Override
      public void onLoadMoreBegin(PtrFrameLayout frame) {
        // Resetting to 1 also makes onHttpSuccess accept the response, because it always takes
        // results while mCurPage is 1.
        mCurPage = 1;
        mHttpTask.aSyncGetMessage(mActivity.getTAG(), mCurPage, mPageSize);
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
          @Override
          public void run() {
            mPtrClassicFrameLayout.refreshComplete();
          }
        }, 10 * 1000);
      }
    });
  }

  private void initView() {
    mPtrClassicFrameLayout = mRootView
        .findViewById(R.id.ptr_classic_frame_layout);
    mMessageRecyclerView = mRootView.findViewById(R.id.message_recycler_view);
    // mMessageBeans is still null on first creation, so the adapter starts with an empty list
    // until initData loads the cache.
    if (mMessageBeans == null) {
      mMessageBeans = new ArrayList<>();
    }
    mAdapter = new MessageAdapter(mActivity, mMessageBeans, R.layout.message_adapter_item);
    // Exceptions thrown during a layout pass are logged and swallowed here instead of propagating.
    mLayoutManager = new LinearLayoutManager(mActivity) {
      @Override
      public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
          super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
          Log.e("INFINEON_Activity",
              "CustomLinearLayoutManager: onLayoutChildren: RecyclerView error !!!!!!!!!!!!!!");
          e.printStackTrace();
        }
      }
    };

    mMessageRecyclerView.setAdapter(mAdapter);
    mMessageRecyclerView.setLayoutManager(mLayoutManager);

    // Before this runs, the adapter's own click listener has already stored the tapped voice path
    // or message id, which later steps read back through getCurrVoicePath and getCurrMessageId.
    mAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
      @Override
      public void onChildClick(View view, int position) {
        switch (view.getId()) {
          case R.id.image_message_voice:
            // Request code 1 routes the result to grantPermissionSuccess or grantPermissionFail
            // through PermissionUtil.
            PermissionUtil.needPermission(MainMessageFragment.this, 1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            break;
          case R.id.question_error_tv:
            showFeedBackDialog(0);
            break;
          case R.id.answer_error_tv:
            showFeedBackDialog(1);
            break;
        }
      }
    });

    // Any drag or settle state clears mIsBottom; it becomes true again only when scrolling stops
    // with the last adapter position fully visible.
    mMessageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 停止滑动
          // 判断最后一个完全显示的item是否为最后一项
          int lastItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
          if (lastItem == mAdapter.getItemCount() - 1) {
            mIsBottom = true;
          } else {
            mIsBottom = false;
          }
        } else {
          mIsBottom = false;
        }
      }
    });
  }

  private void playVoice(String filePath) {
      // The cache path is derived from the same key that downloadMsgVoice used when writing the
      // file, so downloaded and already-cached audio resolve to the same place.
      mCustomPlayer.playUrl(FileUtils.getCacheFileAbsolutePath(mActivity, filePath));
      // The player callbacks drive the adapter's icon animation: it starts when playback is
      // prepared and resets to its first frame on completion.
      mCustomPlayer.setOnPlayStateListener(new CustomPlayer.OnPlayStateListener() {
        @Override
        public void onCompletion() {
          mAdapter.stopPlay();
        }

        @Override
        public void onPrepared() {
          mAdapter.startPlay();
        }
      });
  }

  // 弹出反馈对话框
  private void showFeedBackDialog(final int backType) {
    // The dialog and its listeners are built only once, with the first backType. The type is
    // stored in a field on every call so the confirm listener reports the button tapped this time.
    mFeedBackType = backType;
    if (mFeedBackDialog == null) {
      mFeedBackLayout = mInflater.inflate(R.layout.dialog_input, null);
      initFeedBackDialog(backType);
      // show() returns the dialog already visible, so the isShowing check below skips a second
      // show on first use.
      mFeedBackDialog = DialogUtils.makeCustomDialog(mActivity, mFeedBackLayout).show();
    }
    if (!mFeedBackDialog.isShowing()) {
      mFeedBackDialog.show();
    }
  }

  // 隐藏反馈对话框
  private void dismissFeedBackDialog() {
    if (mFeedBackDialog != null && mFeedBackDialog.isShowing()) {
      // Clears the input so the next report starts empty; nothing happens if the dialog is not
      // showing.
      mEtOperation.setText("");
      mFeedBackDialog.dismiss();
    }
  }

  // 初始化反馈对话框
  private void initFeedBackDialog(final int backType) {
    mEtOperation = mFeedBackLayout.findViewById(R.id.et_input);
    mEtOperation.setHint(R.string.question_describe);
    mFeedBackCancel = mFeedBackLayout.findViewById(R.id.tv_cancel);
    mFeedBackConfirm = mFeedBackLayout.findViewById(R.id.tv_confim);
    mFeedBackCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissFeedBackDialog();
      }
    });

    mFeedBackConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The text is read before dismissFeedBackDialog because that call clears the input field.
        String explain = mEtOperation.getText().toString();
        dismissFeedBackDialog();
        showWaitDialog();
        // The message id is the one stored by the adapter when a feedback button was last tapped.
        // onHttpSuccess or onHttpFailed later closes the wait dialog.
        mHttpTask.aSyncFeedbackError(mActivity.getTAG(), mFeedBackType, mAdapter.getCurrMessageId(), explain);
      }
    });
  }

  private void showWaitDialog() {
    // Created once on first use and reused for every later submission.
    if (mWaitDialog == null) {
      mWaitDialog = DialogUtils.createWaitDialog(mActivity,
          getResources().getString(R.string.commiting_plase_wait));
    }
    if (!mWaitDialog.isShowing()) {
      mWaitDialog.show();
    }
  }

  public void dismissWaitDialog() {
    if (mWaitDialog != null && mWaitDialog.isShowing()) {
      mWaitDialog.dismiss();
    }
  }

  private void downloadMsgVoice(final String url) {

    // The url serves both as the download key and as the cache key. On success, the stream is
    // written to the cache and the url is posted, so handleMsg can play it through playVoice.
    mOSSTask.aSyncDownload(url, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
      @Override
      public void onSuccess(GetObjectRequest request, GetObjectResult result) {
        InputStream is = result.getObjectContent();
        // When the object has no content stream, nothing is posted, so neither playback nor the
        // failure toast happens.
        if (is != null) {
          String absolutePath = FileUtils
              .writeFileCache(mActivity.getApplicationContext(), url, is);
          Log.i("INFINEON_Fragment",
              "MessageAdapter: mOSSTask.aSyncDownload onSuccess: absolutePath = " + absolutePath);

          HandlerUtils.sendMessage(mMainHandler, MSG_DOWNLOAD_VOICE_SUCCESS, url);
        }
      }

      @Override
      public void onFailure(GetObjectRequest request, ClientException clientException,
          ServiceException serviceException) {
        // Both exception kinds are logged when present, and the failure toast is posted in every
        // case.
        if (clientException != null) {
          clientException.printStackTrace();
        }

        if (serviceException != null) {
          // 服务异常
          Log.e("INFINEON_Fragment", "MessageAdapter: downloadMsgVoice: run: error"
              + " \nRequestId = " + serviceException.getRequestId()
              + "\nErrorCode = " + serviceException.getErrorCode()
              + "\nHostId = " + serviceException.getHostId()
              + "\nRawMessage = " + serviceException.getRawMessage());
        }
        HandlerUtils.sendMessage(mMainHandler, MSG_DOWNLOAD_VOICE_FAILED);
      }
    });
  }

  /**
   * PermissionUtil calls this for request code 1 once storage permission is granted. The voice
   * path was stored by the adapter's click before the request was made.
   */
  @PermissionSuccess(requestCode = 1)
  private void grantPermissionSuccess() {
    Log.i("INFINEON_Fragment", "UseContent1: grantPermissionSuccess: call phone permissions get success");
    String filePath = mAdapter.getCurrVoicePath();
    if (FileUtils.isExistCache(mActivity, filePath)) {
      playVoice(filePath);
    } else {
      downloadMsgVoice(filePath);
    }
  }

  @PermissionFail(requestCode = 1)
  private void grantPermissionFail() {
    Log.i("INFINEON_Fragment", "UseContent1: grantPermissionFail: call phone permissions get failed");
    AlertDialog.Builder builder;
    // An existing settings prompt is reused, and one already on screen is dismissed and shown
    // again. When the builder comes back null, no prompt appears.
    if (enterSettingDialog != null) {
      if (enterSettingDialog.isShowing()) {
        enterSettingDialog.dismiss();
      }
      enterSettingDialog.show();
    } else {
      builder = DialogUtils
          .enterPermissionSetting(mActivity, enterPermission, "获取定位信息", "为了联网功能能正常使用，请您获取权限");
      if (builder != null) {
        enterSettingDialog = builder.show();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Each permission result is logged and then forwarded to PermissionUtil, which calls the
    // method annotated for that request code.
    for (int i = 0; i < grantResults.length; i++) {
      Log.i("INFINEON_Fragment", "UseContent1: onRequestPermissionsResult: is authorization "
          + permissions[i] + " = " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
    }
    PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  private void addUpdateTip(List<MessageBean> list, int page) {
    // Page 1 always tries to place the tip. An older page tries only if no earlier list placed it,
    // so the tip lands on the page whose time range contains the update.
    if (page == 1) {
      insertUpdateTip(list);
    } else {
      if (!mIsAdded) {
        insertUpdateTip(list);
      }
    }
  }

  private void insertUpdateTip(List<MessageBean> list) {
    // This waits for the synchronous update-log request before placing anything. Without a
    // version, the list is left untouched.
    String deviceVersion = getDeviceUpdateLogVersion();
    if (!TextUtils.isEmpty(deviceVersion)) {
      MessageBean tempMsginfo = getDeviceUpdateLog();
      // The first time a version is seen, the stored time is 0: the current time is recorded under
      // that version and the tip is appended as the newest row.
      long deviceVersionUpdateTime = SharedPreferenceUtils
          .getLong(mActivity, null, deviceVersion);
      if (deviceVersionUpdateTime != 0) {
        int addIndex = -1;
        // Finds the first message newer than the update. At index i > 0 the tip goes before it;
        // e.g. times 10:00, 11:00, 12:00 with the update at 11:30 gives index 2. At index 0, every
        // message is newer, so the tip belongs on an older page and addIndex stays -1.
        for (int i = 0; i < list.size(); i++) {
          if (TimeUtils.stringToMillis(list.get(i).getMessageTime(), "yyyy-MM-dd HH:mm:ss")
              > deviceVersionUpdateTime) {
            if (i > 0) {
              addIndex = i;
            }
            break;
          }

        }
        // An update newer than the last message appends the tip at the end. An empty list takes
        // the tip at index 0.
        if (list.size() > 0) {
          if (deviceVersionUpdateTime >
              TimeUtils.stringToMillis(list.get(list.size() - 1).getMessageTime(), "yyyy-MM-dd HH:mm:ss")) {
            addIndex = list.size();
          }
        } else {
          addIndex = 0;
        }

        if (addIndex != -1) {
          mIsAdded = true;
          list.add(addIndex, tempMsginfo);
        } else {
          mIsAdded = false;
        }
      } else {
        SharedPreferenceUtils.setLong(mActivity, null, deviceVersion, System.currentTimeMillis());
        list.add(tempMsginfo);
      }
    }
  }

  private MessageBean getDeviceUpdateLog() {
    // Reads the JSON cached by getDeviceUpdateLogVersion under "<Uuid>.log". Each array entry
    // overwrites msgInfo, so the last entry wins, and null is returned when the log is empty.
    String updateLog = FileUtils.readFileCache(mActivity,
        SharedPreferenceUtils.getString(mActivity, null, "Uuid") + ".log");
    MessageBean msgInfo = null;
    Log.i("INFINEON_Fragment", "LoadDataImpl: run: updateLog = " + updateLog);
    if (!TextUtils.isEmpty(updateLog)) {
      JSONArray jsonArray;
      try {
        jsonArray = new JSONArray(updateLog);
        for (int j = 0; j < jsonArray.length(); j++) {
          JSONObject logEntry = jsonArray.getJSONObject(j);
          String msgType = logEntry.getString("type");
          String msgQuestion = logEntry.getString("question");
          String msgQueVoice = logEntry.getString("que_voice");
          String msgAnswer = logEntry.getString("answer");
          String msgCover = logEntry.getString("cover");
          String msgTime = logEntry.getString("time");
          String tempText = logEntry.getString("detail");
          // Each "&" in the detail text becomes a line break, and that text fills the tip row in
          // convertBody.
          tempText = tempText.replace("&", "\n");
          msgInfo = new MessageBean();
          // Id -1 marks an entry built locally rather than received as a server message.
          msgInfo.setMessageId(-1);
          msgInfo.setMessageType(msgType);
          msgInfo.setMessageTime(msgTime);
          msgInfo.setMessageText(msgQuestion);
          msgInfo.setMessageVoice(msgQueVoice);
          msgInfo.setMessageAnswer(msgAnswer);
          msgInfo.setMessageImagePath(msgCover);
          msgInfo.setMessageSongName(null);
          msgInfo.setMessageSingerName(null);
          msgInfo.setQuestionIsMishear(0);
          msgInfo.setAnswerIsMistake(0);
          msgInfo.setTempText(tempText);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return msgInfo;
  }

  private String getDeviceUpdateLogVersion() {
    String deviceVersion = null;
    String result = mHttpTask.syncGetDeviceUpdateFunction();
    Log.i("INFINEON_Fragment", "LoadDataImpl: run: response = " + result);
    if (!TextUtils.isEmpty(result)) {
      JSONArray updateLog;
      // The raw response is cached before parsing so getDeviceUpdateLog reads the same data. The
      // loop keeps the last device_version, and the result stays null for an empty response.
      FileUtils.writeFileCache(mActivity, SharedPreferenceUtils.getString(mActivity, null, "Uuid") + ".log",
          result);
      try {
        updateLog = new JSONArray(result);
        for (int j = 0; j < updateLog.length(); j++) {
          deviceVersion = updateLog.getJSONObject(j).getString("device_version");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return deviceVersion;
  }


  private List<MessageBean> getFirstUsedTip() {
    List<MessageBean> list = null;
    JSONArray jsonArray;
    try {
      // Builds entries from the bundled first_used.json asset. On a parse error, the method
      // returns the entries built so far, or null if the array itself failed to parse.
      jsonArray = new JSONArray(FileUtils.readAssetsTxt(mActivity, "first_used.json"));
      list = new ArrayList<>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject firstMsg = jsonArray.getJSONObject(i);
        String msgType = firstMsg.getString("type");
        String msgQuestion = firstMsg.getString("question");
        String msgQueVoice = firstMsg.getString("que_voice");
        String msgAnswer = firstMsg.getString("answer");
        String msgCover = firstMsg.getString("cover");
        String msgTime = firstMsg.getString("time");
        String tempImg = firstMsg.getString("img_path");
        MessageBean msgInfo = new MessageBean();
        msgInfo.setMessageId(-1);
        msgInfo.setMessageType(msgType);
        msgInfo.setMessageTime(msgTime);
        msgInfo.setMessageText(msgQuestion);
        msgInfo.setMessageVoice(msgQueVoice);
        msgInfo.setMessageAnswer(msgAnswer);
        msgInfo.setMessageImagePath(msgCover);
        msgInfo.setMessageSongName(null);
        msgInfo.setMessageSingerName(null);
        msgInfo.setQuestionIsMishear(0);
        msgInfo.setAnswerIsMistake(0);
        msgInfo.setTempImgPath(tempImg);
        list.add(msgInfo);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  private void showDeviceOffLineDialog() {
    // Built once with a confirm button whose listener only dismisses the dialog; later calls just
    // show it again.
    if (mOfflineDialog == null) {
      mOfflineDialog = DialogUtils.makeCustomDialog(mActivity, "", "主人，您当前使用的设备已经离线了", "确认", "", mConfirmListener, null).show();
    }
    if (!mOfflineDialog.isShowing()) {
      mOfflineDialog.show();
    }
  }

  private void dismissDeviceOffLineDialog() {
    if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
      mOfflineDialog.dismiss();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // 首次延迟加载最后一页数据
   mPtrClassicFrameLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        mPtrClassicFrameLayout.autoLoadMore();
      }
    }, 100);
    setPolling(getUserVisibleHint()); // 尝试启动轮询
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Only clears the flag; the loop exits after its current sleep and then clears the Future.
    setPolling(false);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // This can run before the view exists; setPolling ignores a start until mIsViewCreated is
    // true.
    setPolling(isVisibleToUser);
  }

  private void setPolling(boolean isStart) {
    if (isStart && mIsViewCreated) {
      Log.i("INFINEON_Fragment", "MainMessageFragment: setPolling: start ...");
  
      //判断是否更换设备，如果更换设备，则强制刷新
      String deviceUuid = SharedPreferenceUtils.getString(mActivity, null, "bind_device_uuid");
      String oldDeviceUuid = SharedPreferenceUtils.getString(mActivity, null, "old_bind_device");
      // The uuid of the previous binding is stored here, so a mismatch forces exactly one refresh
      // and the new uuid becomes the baseline.
      if (!TextUtils.equals(deviceUuid, oldDeviceUuid)){
        Log.i("INFINEON_Fragment","MainMessageFragment: setPolling: new != old");
        isForceRefresh = true;
        SharedPreferenceUtils.setString(mActivity, null, "old_bind_device",deviceUuid);
      }

      Log.i("INFINEON_Fragment", "MainMessageFragment: setPolling: "+mIsPollMessage);
      if (!mIsPollMessage) {
        mIsPollMessage = true;
      }
      Log.i("INFINEON_Fragment", "MainMessageFragment: setPolling: "+mMessagePollThread);
      if (mMessagePollThread == null) {
        mMessagePollThread = mCachedThreadPool.submit(mMessagePollRunnable);
      }

      // Checks one second later that a loop is really running, for the case where a dying loop
      // cleared its Future after the check above.
      HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_CHECK_POLL, 1000);
    } else {
      Log.i("INFINEON_Fragment", "MainMessageFragment: setPolling: stop ...");
      // Stopping does not cancel the Future; the loop sees the cleared flag on its next check.
      mIsPollMessage = false;
    }
  }

  // 轮询任务
  private Runnable mMessagePollRunnable = new Runnable() {
    @Override
    public void run() {
      // Each pass fetches page 1 only while attached and sleeps one second either way. A result
      // with state 0 is ignored.
      while (mIsPollMessage) {
        if (mIsAttached) {
          String messageData = mHttpTask.syncGetMessage(1, mPageSize);
          Log.i("INFINEON_Fragment", "MainMessageFragment: run: "+messageData);
          try {
            JSONObject jsonObject = new JSONObject(messageData);
            int currPage = jsonObject.getInt("currentPage");
            int totalPage = jsonObject.getInt("totalPage");
            int state = jsonObject.getInt("state");
            Log.i("INFINEON_Fragment", "MainMessageFragment: run: "+ state);

            if (state != 0) {
              List<MessageBean> messageBeans = ParseServerData
                  .parseMessageList(mActivity, jsonObject.getString("conversations"));
              
              // Replacing the list drops any older pages loaded by pulling the header, and
              // handleMsg then resets mCurPage to the page just received.
              if (mIsBottom || isForceRefresh) {
                addUpdateTip(messageBeans, 1);
                if (mMessageBeans == null) {
                  mMessageBeans = new ArrayList<>();
                }
                // 更新界面
                mMessageBeans.clear();
                mMessageBeans.addAll(messageBeans);
                // 更新缓存
                writeMessagerCache(messageBeans);
                HandlerUtils.sendMessage(mMainHandler, MSG_POLL_NOTIFY, currPage, totalPage);
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
            Log.i("INFINEON_Fragment", "MainMessageFragment: run: "+e.getMessage());
          }
        }

        try {
          Thread.sleep(1000); // 休眠一段时间再执行
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // Clearing the future on exit lets setPolling or MSG_CHECK_POLL submit a fresh loop.
      mMessagePollThread = null;
    }
  };

  @Override
  protected void lazyLoadData() {
    super.lazyLoadData();
    // playVoice relies on this player.
    mCustomPlayer = new CustomPlayer(null);
  }

  @Override
  public void onHttpSuccess(String key, String response) {
    super.onHttpSuccess(key, response);
    if (mIsAttached) {
      int type = -1;
      // The request key identifies the endpoint: the history list maps to 0 and the error report
      // maps to 1. Other keys are ignored.
      switch (key) {
        case "http://www.infineon-echo.online:8080/zhongkong/conversation/getList": // 历史聊天记录
          type = 0;
          break;
        case "http://www.infineon-echo.online:8080/zhongkong/conversation/error": // 纠错
          type = 1;
          break;
      }

      switch (type) {
        case 0:
          try {
            JSONObject jsonObject = new JSONObject(response);

            Log.i("INFINEON_Fragment", "MainMessageFragment: onHttpSuccess: str = " + response);
            int currPage = jsonObject.getInt("currentPage");
            // Page 1 is always accepted. Other pages are accepted only when they differ from
            // mCurPage, so a repeated response for the page just loaded (e.g. two page-3 replies
            // with mCurPage 3) is dropped.
            if (mCurPage == 1 || mCurPage != currPage) {
              int totalPage = jsonObject.getInt("totalPage");

              int state = jsonObject.getInt("state");
              if (state != 0) {
                mCurPage = currPage;
                mTotalPage = totalPage;
                // State 2 shows the offline dialog but still loads the returned list.
                if (state == 2) {// 设备不在线或未绑定
                  HandlerUtils.sendMessage(mMainHandler, MSG_SHOW_LINE_OFF);
                }
                List<MessageBean> messageBeans = ParseServerData
                    .parseMessageList(mActivity, jsonObject.getString("conversations"));
                addUpdateTip(messageBeans, currPage);

                if (mMessageBeans == null) {
                  mMessageBeans = new ArrayList<>();
                }
                // Page 1 replaces the list and the cache. Older pages are prepended, and the count
                // lets handleMsg hold the scroll position.
                if (currPage == 1) {// 更新界面
                  mMessageBeans.clear();
                  mMessageBeans.addAll(messageBeans);
                  // 更新缓存
                  writeMessagerCache(messageBeans);
                  HandlerUtils.sendMessage(mMainHandler, MSG_POLL_NOTIFY, currPage, totalPage);
                } else { // 更新界面
                  mMessageBeans.addAll(0, messageBeans);
                  HandlerUtils.sendMessage(mMainHandler, MSG_GET_MORE_MESSAGE_SUCCESS, messageBeans.size());
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;

        case 1:
          HandlerUtils.sendMessage(mMainHandler, MSG_FEED_BACK_SUCCESS);
          break;
      }
    }
  }

  @Override
  public void onHttpFailed(String url, Exception e) {
    super.onHttpFailed(url, e);

    // A failure on either endpoint dismisses the wait dialog, ends any pull and shows the network
    // toast.
    switch (url) {
      case "http://www.infineon-echo.online:8080/zhongkong/conversation/getList":
      case "http://www.infineon-echo.online:8080/zhongkong/conversation/error":
        HandlerUtils.sendMessage(mMainHandler, MSG_NET_WORK_ERROR);
        break;
    }
  }

  private void writeMessagerCache(List<MessageBean> messageBeans) {
    // The cache file lives under the bound device uuid, so each device keeps its own history.
    FileUtils.writeFileCache(mActivity, SharedPreferenceUtils.getString(mActivity, null, "bind_device_uuid") + "/message_cache.json", mGson.toJson(messageBeans));
  }

  private List<MessageBean> readMessagerCache() {
    List<MessageBean> messageBeans = null;
    String messageJson = FileUtils.readFileCache(mActivity, SharedPreferenceUtils.getString(mActivity, null, "bind_device_uuid") + "/message_cache.json");
    // An empty or missing cache yields null rather than an empty list.
    if (!TextUtils.isEmpty(messageJson)) {
      messageBeans = mGson.fromJson(messageJson, new TypeToken<List<MessageBean>>() {
      }.getType());
    }
    return messageBeans;
  }
  /**
   * Holds the views of message_adapter_item. Each row shows either a tip container or the
   * question, answer and media card.
   */
  class MessageItemViewHolder extends RecyclerView.ViewHolder{

    View messageDetail;
    TextView tvMessageTime;
    ImageView imageMessageVoice;
    TextView tvMessageText;
    TextView questionErrorTv;
    TextView tvMessageAnswer;
    CircleImageView songImgIcon;
    TextView tvSongName;
    TextView tvSongSinger;
    TextView answerErrorTv;
    RelativeLayout songContent;
    LinearLayout questionLayout;
    RelativeLayout answerLayout;
    LinearLayout functionTip;

    public MessageItemViewHolder(View itemView) {
      super(itemView);
      messageDetail = itemView.findViewById(R.id.message_detail);
      tvMessageTime = itemView.findViewById(R.id.tv_message_time);
      imageMessageVoice = itemView.findViewById(R.id.image_message_voice);
      tvMessageText = itemView.findViewById(R.id.tv_message_text);
      questionErrorTv = itemView.findViewById(R.id.question_error_tv);
      tvMessageAnswer = itemView.findViewById(R.id.tv_message_answer);
      songImgIcon = itemView.findViewById(R.id.song_img_icon);
      tvSongName = itemView.findViewById(R.id.tv_song_name);
      tvSongSinger = itemView.findViewById(R.id.tv_song_singer);
      answerErrorTv = itemView.findViewById(R.id.answer_error_tv);
      songContent = itemView.findViewById(R.id.song_content);
      questionLayout = itemView.findViewById(R.id.question_layout);
      answerLayout = itemView.findViewById(R.id.answer_layout);
      functionTip = itemView.findViewById(R.id.function_tip);
    }

  }
  /**
   * Besides binding rows, the adapter remembers the last tapped voice icon (its animation and
   * path) and the last tapped feedback button (message id and view). Callbacks that finish later
   * use this state.
   */
  private class MessageAdapter extends BaseRecyclerAdapter<MessageBean, String, String> {
    private AnimationDrawable mDrawable;
    private String mCurrVoicePath;
    private OnChildViewClickListener mOnChildViewClickListener;
    private long mCurrMessageId;
    private TextView mFeedView;

    public MessageAdapter(Context mContext, List<MessageBean> mBodyDatas, int bodyLayoutId) {
      super(mContext, mBodyDatas, bodyLayoutId);
    }

    @Override
    public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId,
        ViewGroup parent) {
      return new MessageItemViewHolder(inflater.inflate(bodyLayoutId, parent, false));
    }

    @Override
    public boolean convertBody(RecyclerView.ViewHolder holder, final MessageBean data, final int position) {
      final MessageItemViewHolder itemViewHolder = (MessageItemViewHolder) holder;
      // For a null item only the tip container is hidden.
      if (data == null) {
        itemViewHolder.functionTip.setVisibility(View.GONE);
      } else {
        // Holders are recycled, so views inflated for an earlier tip are removed before anything
        // is added.
        itemViewHolder.functionTip.removeAllViews();
        if (TextUtils.equals(data.getMessageType(), "update_tip")) {
          itemViewHolder.messageDetail.setVisibility(View.GONE);
          itemViewHolder.functionTip.setVisibility(View.VISIBLE);
          // A tip row hides the message detail and shows the inflated tip text; an empty text
          // hides the tip as well.
          View addFuncation = mInflater.inflate(R.layout.add_funcation, null);
          TextView tv = addFuncation.findViewById(R.id.funcation_detail);
          tv.setText(data.getTempText());
          itemViewHolder.functionTip.addView(addFuncation);
          if (TextUtils.isEmpty(data.getTempText())) {
            itemViewHolder.functionTip.setVisibility(View.GONE);
          }
        } else {
          itemViewHolder.functionTip.setVisibility(View.GONE);
          itemViewHolder.messageDetail.setVisibility(View.VISIBLE);
          itemViewHolder.tvMessageTime.setText(data.getMessageTime());
          itemViewHolder.tvMessageText.setText(data.getMessageText());
          itemViewHolder.tvMessageAnswer.setText(data.getMessageAnswer());
          // A flag of 0 means not yet reported: the button shows its report label and is enabled.
          // Any other value shows the feedbacked label and disables it.
          itemViewHolder.questionErrorTv.setText(data.getQuestionIsMishear() == 0 ?
              getResources().getString(R.string.mishear) : getResources().getString(R.string.feedbacked));
          itemViewHolder.questionErrorTv.setEnabled(data.getQuestionIsMishear() == 0);

          itemViewHolder.answerErrorTv.setText(data.getAnswerIsMistake() == 0 ? getResources().getString(R.string.mistake) :
              getResources().getString(R.string.feedbacked));
          itemViewHolder.answerErrorTv.setEnabled(data.getAnswerIsMistake() == 0);

          itemViewHolder.songContent.setVisibility(isGoneContent(data.getMessageType()) ? View.GONE : View.VISIBLE);

          // The question part is hidden only when both voice and text hold the literal text
          // "null". The answer part follows the same rule for the answer and image path.
          itemViewHolder.questionLayout.setVisibility(
              TextUtils.equals(data.getMessageVoice(), "null") && TextUtils.equals(data.getMessageText(), "null") ? View.GONE:View.VISIBLE);
          itemViewHolder.questionErrorTv.setVisibility(
              TextUtils.equals(data.getMessageVoice(), "null") && TextUtils.equals(data.getMessageText(), "null") ? View.GONE:View.VISIBLE);
          itemViewHolder.answerLayout.setVisibility(
              TextUtils.equals(data.getMessageAnswer(), "null") && TextUtils.equals(data.getMessageImagePath(), "null") ? View.GONE:View.VISIBLE);

          if (!TextUtils.isEmpty(data.getMessageImagePath())) {
            // For weather, the image path holds a number that Glide loads as a resource id. A
            // value that is not a number throws, and the error is logged.
            if (data.getMessageType().equals("weather")) { // 如果是天气，进行资源转换
              try {
                Glide.with(mActivity).load(Integer.valueOf(data.getMessageImagePath()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.songImgIcon);
              } catch (Exception e) {
                Log.e("INFINEON_Fragment", "Adapter: onBindViewHolder: img not found");
                e.printStackTrace();
              }

            } else if (data.getMessageImagePath().equals("null")) {
              Glide.with(mActivity).load(R.mipmap.defaultmusic)
                  .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.songImgIcon);
            } else {
              // 加载歌曲海报
              Glide.with(mActivity).load(data.getMessageImagePath())
                  .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.songImgIcon);
            }
          }

          // The click listener reads the message id and voice path back from these tags, so the
          // tags must be set on every bind.
          itemViewHolder.questionErrorTv.setTag(data.getMessageId());
          itemViewHolder.answerErrorTv.setTag(data.getMessageId());
          itemViewHolder.imageMessageVoice.setTag(data.getMessageVoice());
          itemViewHolder.tvSongName.setText(data.getMessageSongName());
          itemViewHolder.tvSongSinger.setText((TextUtils.isEmpty(data.getMessageSingerName()) ||
              TextUtils.equals(data.getMessageSingerName(), "null")) ? "" : data.getMessageSingerName());

          // 设置点击事件
          itemViewHolder.imageMessageVoice.setOnClickListener(new OnClickLitener(position));
          itemViewHolder.questionErrorTv.setOnClickListener(new OnClickLitener(position));
          itemViewHolder.answerErrorTv.setOnClickListener(new OnClickLitener(position));
        }
      }
      return false;
    }

    @Override
    public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClickListener) {
      mOnChildViewClickListener = onChildViewClickListener;
    }

    public void startPlay() {
      if (mDrawable != null && !mDrawable.isRunning()) {
        mDrawable.start();
      }
    }

    public void stopPlay() {
      // Stopping also resets to frame 0 so the icon returns to its idle image.
      if (mDrawable != null && mDrawable.isRunning()) {
        mDrawable.stop();
        mDrawable.selectDrawable(0);
      }
    }

    public String getCurrVoicePath() {
      return mCurrVoicePath;
    }

    public long getCurrMessageId() {
      return mCurrMessageId;
    }

    public void feedBackSuccess() {
      // Only the view from the last feedback tap changes, so a report confirmed after other taps
      // marks that later view.
      if (mFeedView != null) {
        mFeedView.setText(getResources().getString(R.string.feedbacked));
      }
    }

    /**
     * Types listed here have no song or media card, so their card is hidden.
     */
    private boolean isGoneContent(String type) {
      return TextUtils.equals(type, "ctrl") || TextUtils.equals(type, "chat")
          || TextUtils.equals(type, "time") || TextUtils.equals(type, "shedule")
          || TextUtils.equals(type, "poetry") || TextUtils.equals(type, "calc")
          || TextUtils.equals(type, "train") || TextUtils.equals(type, "flight")
          || TextUtils.equals(type, "schdule_notice") || TextUtils.equals(type, "unknown");
    }

    private class OnClickLitener implements View.OnClickListener {

      private int position;

      public OnClickLitener(int position) {
        this.position = position;
      }

      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.image_message_voice) { // 播放语音事件
          // Any animation from a previously tapped icon is reset before the new icon becomes
          // current. The icon's drawable must be an AnimationDrawable for the cast to succeed.
          if (mDrawable != null && mDrawable.isRunning()) {
            mDrawable.stop();
            mDrawable.selectDrawable(0);
          }
          mDrawable = (AnimationDrawable) ((ImageView) v).getDrawable();
          mCurrVoicePath = (String) v.getTag();
        }

        if (v.getId() == R.id.answer_error_tv || v.getId() == R.id.question_error_tv) {
          // The tag set in convertBody from getMessageId is read back as a Long. The view is kept
          // so feedBackSuccess can relabel it later.
          mCurrMessageId = (Long) v.getTag();
          mFeedView = (TextView) v;
        }
        // Runs after the state above is stored, so the fragment's handler can read the path or id
        // that was just tapped.
        if (mOnChildViewClickListener != null) {
          mOnChildViewClickListener.onChildClick(v, position);
        }
      }

    }

  }

  DialogInterface.OnClickListener enterPermission = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Opens the system details screen for this app's package so the user can grant the
      // permission manually.
      Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
      startActivityForResult(intent, 2);
    }
  };

  /**
   * Used as the confirm action of the offline dialog.
   */
  private View.OnClickListener mConfirmListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismissDeviceOffLineDialog();
    }
  };
}
