/*
 * Shows a four-column grid of audio categories fetched with CommonRequest.getCategories, switching
 * between loading, failed and loaded views. lazyLoadData shows the loading view and calls getData,
 * which posts a 10-second MSG_LOAD_FAILED timeout before starting the request. A successful
 * callback refills mCategories and posts MSG_LOAD_SUCCESS; handleMsg then cancels the pending
 * timeout and hands the list to the adapter. Showing the failed view clears isShowData, so a
 * success that arrives later leaves the UI alone until the retry button sets it again. Tapping a
 * category opens DemandActivity with that category's id and name.
 */
package com.solnodor.voice.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.activity.DemandActivity;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.HandlerUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面中间栏需求内容的Fragment
 */

public class MainBunchFragment extends BaseFragment {

    //TAG
    protected static final String TAG = "MainBunchFragment";

    //加载成功view
    private View mLoadSuccess;
    //加载失败onClickView
    private View mLoadFailView;
    //页面展示数据
    private RecyclerView mShowDataView;
    /**
     * Key passed to switchView; like LOADING and LOADFAIL, it is compared by string equality in
     * the switch.
     */
    private final static String LOADSUCCESS = "load_success";
    //view
    private BunchAdapter mGridAdapter;
    //DataSource
    private List<Category> mCategories;

    //当前页面是否可以展示数据 true--可以展示数据(即当前为页面显示的情况)
    // false--不能展示数据(即当前页面已经隐藏或者处于第二个子页面,需要做一些页面的逻辑处理,但是不能刷新UI,以免打断用户的操作)
    private boolean isShowData = true;

    //Handler 加载数据成功 100
    private static final int MSG_LOAD_SUCCESS = 100;
    //Handler 加载数据失败 101
    private static final int MSG_LOAD_FAILED = 101;

    //加载界面 正在加载的视图
    private View mLoadingView;
    //加载正在加载的动画
    private ImageView mLoadingImg;
    //加载图片动画集合
    private AnimationDrawable mAnimationDrawable;

    private static final String LOADING = "loading";
    private static final String LOADFAIL = "load_fail";


    /**
     * 返回当前fragment的TAG
     */
    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * 每一个fragment页面都有自己的一个什么标题默认标题
     */
    @Override
    public String getNAME() {
        return getResources().getString(R.string.bunch_fragment_title);
    }

    /**
     * fragment页面中的handler处理的方法
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            //加载数据成功
            case MSG_LOAD_SUCCESS:
                // This is false after a timeout or error has shown the failed view, so a late
                // success only keeps the data in mCategories and leaves the failed view in place.
                if (isShowData) {
                    //移除加载失败的消息
                    mMainHandler.removeMessages(MSG_LOAD_FAILED);
                    // The view is switched before the data is bound, so the grid becomes visible
                    // and then fills.
                    switchView(LOADSUCCESS);
                    //更新界面
                    mGridAdapter.setBodyData(mCategories);

                }
                break;
            //加载数据失败
            case MSG_LOAD_FAILED:
                // Cancels any timeout still queued, so an early onError does not show the failed
                // view a second time ten seconds later.
                mMainHandler.removeMessages(MSG_LOAD_FAILED);
                switchView(LOADFAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public void btnClick(View view) {
        super.btnClick(view);
        switch (view.getId()) {
            case R.id.btn_load_fail:
                // The loading view has to be on screen before any request or replay starts,
                // because the success path switches it away again.
                switchView(LOADING);
                //获取数据之前需要保证当前fragment已经处于页面的显示状态
                isShowData = true;
                //刷新请求数据
                if (mCategories == null || mCategories.size() == 0) {
                    getData();
                } else {
                    HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_SUCCESS);
                }
                break;
            default:
                break;
        }
    }

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter item at the tapped position supplies the id and name passed to
            // DemandActivity.
            Category category = mGridAdapter.getItem(position);
            DemandActivity.actionStart(mActivity, category.getId(), category.getCategoryName());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 显示标题
        mIsShowTitle = true;
        // 根布局
        mRootView = setContentView(R.layout.fragment_bunch_main);
        //初始化view
        initView();
        //初始化数据
        mCategories = new ArrayList<>();
        //初始化RecyclerView,设置列表展示或者网格展示的样式
        mShowDataView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        //使用的布局文件
        mGridAdapter = new BunchAdapter(mActivity, mCategories, R.layout.content_on_demand_item);
        //绑定事件
        mGridAdapter.setOnItemClickListener(mOnItemClickListener);
        //RecyclerView 设置adapter
        mShowDataView.setAdapter(mGridAdapter);
        //RecyclerView 固定尺寸
        mShowDataView.setHasFixedSize(true);
        //禁止嵌套滑动
        mShowDataView.setNestedScrollingEnabled(false);

        // Set only after the views, layout manager and adapter exist, so anything checking this
        // flag finds them ready.
        mIsViewCreated = true;

        return mRootView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        //加载成功视图
        mLoadSuccess = mRootView.findViewById(R.id.load_success_view);
        //展示数据view
        mShowDataView = mRootView.findViewById(R.id.show_data_view);
        //加载界面的Layout
        mLoadingView = mRootView.findViewById(R.id.load_view);
        //加载正在加载的动画
        mLoadingImg = mRootView.findViewById(R.id.loading_image);
        //加载失败重新加载按钮
        mLoadFailView = mRootView.findViewById(R.id.btn_load_fail);
        //动画
        mAnimationDrawable = (AnimationDrawable) mLoadingImg.getDrawable();
    }

    /**
     * RecyclerView 列表数据展示的适配器
     */
    private class BunchAdapter extends BaseRecyclerAdapter<Category, String, String> {

        public BunchAdapter(Context mContext, List<Category> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            return new BunchViewHolder(inflater.inflate(layoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, Category data, int position) {
            BunchViewHolder itemViewHolder = (BunchViewHolder) holder;
            itemViewHolder.textView.setText(data.getCategoryName());
            // With DiskCacheStrategy.NONE, Glide stores no cover images on disk, so a cover no
            // longer in memory is downloaded again.
            Glide.with(mActivity)
                    .load(data.getCoverUrlMiddle())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(itemViewHolder.imageView);
            return true;
        }
    }

    /**
     * 自定义ItemView展示样式
     */
    class BunchViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        ImageView imageView;

        public BunchViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.demand_text);
            imageView = itemView.findViewById(R.id.demand_img);
        }
    }

    /**
     * 切换视图
     *
     * @param loadType 加载状态
     */
    private void switchView(String loadType) {
        // Each branch sets the visibility of all three areas and starts or stops the animation, so
        // the view states never overlap.
        switch (loadType) {
            case LOADSUCCESS:
                mLoadSuccess.setVisibility(View.VISIBLE);
                mLoadFailView.setVisibility(View.GONE);
                mAnimationDrawable.stop();
                mLoadingView.setVisibility(View.GONE);
                break;

            case LOADING:
                mLoadSuccess.setVisibility(View.GONE);
                mLoadFailView.setVisibility(View.GONE);
                mAnimationDrawable.start();
                mLoadingView.setVisibility(View.VISIBLE);
                break;

            case LOADFAIL:
                // Setting this false here is what makes handleMsg ignore a success that arrives
                // after the failed view is shown.
                isShowData = false;
                mLoadSuccess.setVisibility(View.GONE);
                mLoadFailView.setVisibility(View.VISIBLE);
                mAnimationDrawable.stop();
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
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
    }

    /**
     * fragment 的可见状态有改变时调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 懒加载数据
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        //加载数据
        switchView(LOADING);
        getData();
    }

    /**
     * 请求服务端数据
     */
    private void  getData() {

        // The timeout is queued before the request starts, so a request that never calls back
        // still ends on the failed view after 10000 ms.
        HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_LOAD_FAILED, 10000L);
        // The map stays empty, so the request is sent with no extra parameters.
        Map<String, String> map = new HashMap<>();


        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {

                // Clearing first replaces the old contents instead of appending, so a repeat
                // request does not duplicate categories.
                mCategories.clear();
                mCategories.addAll(categoryList.getCategories());
                // The UI is not touched here; the handler message leaves the view switch and
                // adapter update to handleMsg.
                HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_SUCCESS);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Posted at once and not delayed; handleMsg removes the queued timeout when it
                // handles this message.
                HandlerUtils.sendMessage(mMainHandler, MSG_LOAD_FAILED);
            }
        });
    }


    /**
     * HTTP请求的回调方法
     */
    @Override
    public void onHttpSuccess(String key, String str) {
        super.onHttpSuccess(key, str);

    }

    /**
     * HTTP请求的错误回调方法
     */
    @Override
    public void onHttpFailed(String key, Exception e) {
        super.onHttpFailed(key, e);
    }

}
