/*
 * Base class for the app's fragments. On attach it takes the host activity and the shared services
 * from VoiceApplication, and builds a custom inflater plus a handler that forwards messages to
 * handleMsg. setContentView wraps a layout in a title bar when mIsShowTitle is set. In
 * onActivityCreated, every view the inflater collected as clickable gets one listener that calls
 * btnClick, so layouts must be inflated through mInflater before then. The params bundle survives
 * instance-state saving, lazyLoadData runs once the fragment first becomes visible, and the host
 * callback is told when the fragment is shown.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.activity.BaseActivity;
import com.solnodor.voice.custom.CustomLayoutInflater;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.other.LocationService;
import com.solnodor.voice.task.HttpTask;
import com.solnodor.voice.task.OSSTask;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SystemUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Fragment基类
 */

public class BaseFragment extends Fragment {
    /**
     * Static fields are not overridden, so a subclass that declares its own TAG must also override
     * getTAG for the lifecycle logs below to show its name.
     */
    protected static final String TAG = "BaseFragment";

    // 获取当前Fragment的名称
    public String getTAG() {
        return TAG;
    }
    //获取当前fragment的NAME
    public String getNAME() {
        // Empty by default; setContentView puts this text into the title bar, so subclasses
        // override it to give the title.
        return "";
    }

    /**
     * Bundle passed in through setParams; it is stored under the key "params" in
     * onSaveInstanceState and restored from there in onCreate.
     */
    protected Bundle mParams;
    //必须参数，该Fragment对应的Activity
    protected BaseActivity mActivity;
    //自定义布局填充器
    protected CustomLayoutInflater mInflater;
    //自定义主线程Handler
    protected Handler mMainHandler;
    //网络任务管理器
    protected HttpTask mHttpTask;
    //Oss任务管理工厂
    protected OSSTask mOSSTask;
    //全局单例的定位服务
    protected LocationService mLocationService;
    //缓存线程池对象
    protected ExecutorService mCachedThreadPool;
    //定时任务调度线程池
    protected ScheduledExecutorService mScheduledExecutorService;

    //是否显示头部
    protected boolean mIsShowTitle;
    //是否显示返回按钮
    protected boolean mIsShowTitleBack = false;
    //头部名称
    protected TextView mTitleName;
    //头部返回按钮
    protected ImageButton mTitleBack;
    //当前fragment的根布局
    protected View mRootView;
    //Fragment与宿主之间的回调
    protected IFragmentCallback mFragmentCallback;
    //是否已附加到Activity
    protected boolean mIsAttached;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onAttach: " + this.getTAG());
        // A host that is not a BaseActivity makes this cast throw ClassCastException.
        mActivity = (BaseActivity) context;

        // initWork creates mInflater, so setContentView, setContent and setClickListener only work
        // after the fragment has been attached.
        initWork();

        mIsAttached = true;
    }


    private void initWork() {
        mInflater = new CustomLayoutInflater(mActivity);
        mLocationService = VoiceApplication.getLocationService();
        mOSSTask = VoiceApplication.getOSSTask();
        mHttpTask = VoiceApplication.getHttpTask();
        // 初始化任务调度
        mScheduledExecutorService = VoiceApplication.getScheduledExecutorService();
        mCachedThreadPool = VoiceApplication.getCachedThreadPool();
        // The handler is given this fragment so that messages posted from background threads reach
        // handleMsg on the main thread.
        mMainHandler = new MainHandler(this);
    }


    /**
     * Receives each message together with the fragment it was built for and passes it to that
     * fragment's handleMsg, which subclasses override.
     */
    protected class MainHandler extends HandlerUtils.CustomHandler<BaseFragment> {

        public MainHandler(BaseFragment context) {
            super(context);
        }

        @Override
        public void customHandleMsg(Message msg, BaseFragment fragment) {
            fragment.handleMsg(msg);
        }
    }

    /**
     * 填充内容布局，需要显示标题时将其放入标题布局中
     *
     * @return 填充后的布局
     */
    protected View setContentView(int layoutResID) {
        // The title wrapper is always inflated; when mIsShowTitle is false it is discarded and
        // only the content view is returned.
        View root = mInflater.inflate(R.layout.activity_title, null);
        View content = mInflater.inflate(layoutResID, null);
        if (mIsShowTitle) {
            mTitleRoot = root.findViewById(R.id.title_root);
            mTitleGroup = root.findViewById(R.id.title_group);
            mTitleParent = root.findViewById(R.id.title_parent);

            // The group height is the status bar height plus the title bar's declared height. For
            // example, 60 px plus 120 px gives 180 px, so the group covers the status-bar strip
            // and the title bar together.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(mActivity) + mTitleParent.getLayoutParams().height);
            mTitleGroup.setLayoutParams(layoutParams);

            mTitleBack = root.findViewById(R.id.title_back);
            mTitleName = root.findViewById(R.id.title_name);
            mStatusBar = root.findViewById(R.id.status_bar);
            // The spacer view gets exactly the status bar height, which pushes the title bar below
            // the system status bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(mActivity));
            mStatusBar.setLayoutParams(params);

            // getNAME is called during view creation, so subclasses that read their params in
            // getNAME need setParams to have been called first.
            mTitleName.setText(getNAME());

            // The content is appended inside title_root, below the title bar.
            mTitleRoot.addView(content);
            if (mIsShowTitleBack) {
                mTitleBack.setVisibility(View.VISIBLE);
            } else {
                mTitleBack.setVisibility(View.GONE);
            }
        } else {
            // Without a title, the content layout itself becomes the fragment's root view.
            root = content;
        }
        return root;
    }

    /**
     * 得到传递过来的参数
     */
    public Bundle getParams() {
        return mParams;
    }

    /**
     * 设置传递的参数
     */
    public void setParams(Bundle params) {
        this.mParams = params;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onActivityCreated: " + this.getTAG());

        // Runs after the view has been created, so the inflater has already collected the
        // clickable views from setContentView or setContent.
        setClickListener();
    }

    /**
     * 填充布局
     *
     * @param resId     布局id
     * @param container 父视图
     * @return 填充的布局
     */
    protected View setContent(int resId, ViewGroup container) {
        return mInflater.inflate(resId, container, false);
    }

    /**
     * One shared listener for all collected views; subclasses tell clicks apart by view id in
     * btnClick.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            btnClick(view);
        }
    };

    //设置控件监听事件
    protected void setClickListener() {
        // mInflater is null before onAttach, and in that case no listeners are set.
        if (mInflater != null) {
            List<View> clickViews = mInflater.getClickViews();
            for (View click : clickViews) {
                click.setOnClickListener(mClickListener);
            }
        }
    }

    /**
     * 处理Handler传递的消息，如果有后台线程调用对应的UI配置。则需要重写这个方法
     *
     * @param msg Handler传递的消息
     */
    public void handleMsg(Message msg) {
    }


    /**
     * 处理btn的点击事件
     *
     * @param view 点击的控件
     */
    public void btnClick(View view) {
    }

    private LinearLayout mTitleRoot;
    private LinearLayout mTitleGroup;
    private RelativeLayout mTitleParent;
    private View mStatusBar;

    /**
     * Fragment中的返回按钮操作，需要fragment处理的，返回action否则返回false
     *
     * @return 是否做出处理
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Http请求成功返回json结果，进行调用父类该方法，确保完成UI处理
     *
     * @param url     请求的url
     * @param content 请求的结果
     */
    public void onHttpSuccess(String url, String content) {
    }

    /**
     * Http请求失败，但是输出异常
     *
     * @param url       请求的url
     * @param exception 异常类信息
     */
    public void onHttpFailed(String url, Exception exception) {
    }

    /**
     * 可见且尚未加载时在此触发懒加载
     */
    @Override
    public void onStart() {
        super.onStart();
        // This is one of two lazy-load paths. mIsLoadCompleted ensures lazyLoadData runs once,
        // whether it is triggered here or in setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (!this.mIsLoadCompleted) {
                lazyLoadData();
                this.mIsLoadCompleted = true;
            }
        }
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onStart: " + this.getTAG());
        // The host is told this fragment is showing only when it is not hidden and its activity
        // exists and is not finishing.
        if (mFragmentCallback != null && !isHidden() && getActivity() != null && !getActivity().isFinishing()) {
            mFragmentCallback.resultName(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Params are restored before super.onCreate, so they are already available when later
        // lifecycle steps read them.
        if (savedInstanceState != null) {
            this.setParams(savedInstanceState.getBundle("params"));
        }
        super.onCreate(savedInstanceState);
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onCreate: " + this.getTAG());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle is stored as-is under "params", which is the key that onCreate reads back.
        outState.putBundle("params", this.getParams());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onDestroy: " + this.getTAG());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mIsAttached = false;
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onDetach: " + this.getTAG());
    }

    public void onPause() {
        super.onPause();
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onPause: " + this.getTAG());
    }

    public void onResume() {
        super.onResume();
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onResume: " + this.getTAG());
    }

    public void setFragmentCallback(BaseFragment.IFragmentCallback fragmentCallback) {
        this.mFragmentCallback = fragmentCallback;
    }

    /**
     * Calls a fragment makes to its host activity: go back, advance to the next fragment, leave
     * all fragments, report which fragment is shown, or run a named action with a map of
     * arguments.
     */
    public interface IFragmentCallback {
        void backStack(BaseFragment fragment);

        void nextFragment(BaseFragment fragment);

        void exitFragmentAll(boolean isFinish);

        void resultName(BaseFragment fragment);

        void execFunction(BaseFragment fragment, Map<String, Object> map);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment: setUserVisibleHint: isVisibleToUser = " + isVisibleToUser + " TAG = " + getTAG());
        // Loads only if the view exists (mIsViewCreated is set by subclasses, as it stays false
        // here) and nothing has been loaded yet.
        if (isVisibleToUser && this.mIsViewCreated && !this.mIsLoadCompleted) {
            lazyLoadData();
            this.mIsLoadCompleted = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again through show/hide reports to the host the same way onStart does.
        if (mFragmentCallback != null && !hidden && getActivity() != null && !getActivity().isFinishing()) {
            mFragmentCallback.resultName(this);
        }
    }

    /**
     * Set to true after the first lazyLoadData and never reset in this class, so the load runs at
     * most once per instance.
     */
    protected boolean mIsLoadCompleted;
    protected boolean mIsViewCreated;

    /**
     * 当前Fragment首次可见时调用一次，子fragment可重写该方法
     */
    protected void lazyLoadData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TagDefine.FRAGMENT_TAG, "BaseFragment ------ onDestroyView: " + this.getTAG());
    }
}
