/*
 * Shows a paged list of albums for one category, fetched with CommonRequest.getAlbumList, with
 * pull-down refresh and pull-up load-more. onCreate reads the category id and name from the
 * intent, inflates the layout with its title sized for the status bar, and binds the adapter to
 * the shared mAlbums list. initPtr wires the refresh and load-more gestures and posts an automatic
 * first refresh. Each gesture calls getXmlyBatch and posts a delayed failure message as a
 * 10-second timeout. The request callback fills mAlbums and posts a message that handleMsg turns
 * into view updates.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomLayoutInflater;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ImageUtils;
import com.solnodor.voice.utils.SystemUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemandActivity extends UpgradeActivity {
    private static final String TAG = "DemandActivity";

    /**
     * Codes handled in handleMsg: 100 shows the loaded data, 101 ends a first-page refresh with
     * the failure view, and 102 ends a later-page load with a toast. 101 and 102 are also the
     * delayed timeout messages.
     */
    private static final int MSG_DATA_LOAD_SUCCESS = 100;
    private static final int MSG_DATA_LOAD_FAILED = 101;
    private static final int MSG_DATA_REFRESH_FAILED = 102;

    private Intent mIntent;

    private RecyclerView mDemandDataShow;
    private View mLoadFail;
    private TextView mBackText;

    private DemandAdapter mDemandAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * One list instance, created in initView, is handed to the adapter and filled by the request
     * callback, and handleMsg passes it back through setBodyData.
     */
    private List<Album> mAlbums;

    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    /**
     * Gates the success message in handleMsg. It starts true and the code shown never changes it.
     */
    private boolean isShowData = true;
    private long mCategoryId;
    private String mCategoryName;
    /**
     * Last requested page, 1-based. Load-more increments it before requesting, and a failed later
     * page rolls it back. mTotalPages holds the total page count from the most recent response.
     */
    private int mPage = 1;
    private int mTotalPages;

    /**
     * 获取TAG
     *
     * @return
     */
    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_DATA_LOAD_SUCCESS:
                if (isShowData) {
                    // 移除网络加载超时消息
                    mMainHandler.removeMessages(MSG_DATA_LOAD_FAILED);
                    // Both timeouts are cleared because a success can answer either a refresh or a
                    // load-more. Otherwise the pending message would later show the failure view
                    // or a toast over the loaded list.
                    mMainHandler.removeMessages(MSG_DATA_REFRESH_FAILED);
                    mLoadFail.setVisibility(View.GONE);
                    mDemandAdapter.setBodyData(mAlbums);
                    mPtrClassicFrameLayout.refreshComplete();
                }
                break;
            case MSG_DATA_LOAD_FAILED:
                // When onError sends 101 at once, the delayed timeout 101 is still queued.
                // Removing it stops the failure handling from running a second time.
                mMainHandler.removeMessages(MSG_DATA_LOAD_FAILED);
                mPtrClassicFrameLayout.refreshComplete();
                mLoadFail.setVisibility(View.VISIBLE);
                break;
            case MSG_DATA_REFRESH_FAILED:
                mMainHandler.removeMessages(MSG_DATA_REFRESH_FAILED);
                mPtrClassicFrameLayout.refreshComplete();
                // The list keeps its earlier pages. Only the loading indicator is closed.
                Toast.makeText(this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        switch (v.getId()) {
            case R.id.single_title_back:
                finish();
                break;
            case R.id.search_btn:
                // The search screen receives the current category id.
                SearchActivity.actionStart(this, mCategoryId);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand);
        mIntent = getIntent();
        // parseIntent must run before initView, which sets the title text from mCategoryName.
        // initView must run before initPtr and the listener below, which use the views and the
        // adapter it creates.
        parseIntent();
        initView();
        initPtr();
        mDemandAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is mapped to its Album, which is passed to the album screen.
                Album album = mDemandAdapter.getItem(position);
                AlbumActivity.actionStart(DemandActivity.this, album);
            }
        });
    }

    /**
     * 加载布局
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated here rather than by the base call, so the title views can be
        // resized before the content is set.
        mInflater = new CustomLayoutInflater(this);
        View content = mInflater.inflate(layoutResID, null);
        // 动态设置标题的高度为状态栏高度加上原标题高度
        View demandSingleTitle = content.findViewById(R.id.demand_single_title);
        View titleParent = content.findViewById(R.id.title_parent);
        // The title height is the status bar height plus the height declared on title_parent. For
        // example, a 24 px status bar and a 48 px title give 72 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(this) + titleParent.getLayoutParams().height);
        demandSingleTitle.setLayoutParams(layoutParams);

        // 动态设置状态栏的高度
        View titleStatus = content.findViewById(R.id.title_status);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(this));
        // The spacer at the top of the title matches the status bar height, so the title text sits
        // below it.
        titleStatus.setLayoutParams(linearLayoutParams);
        super.setContentView(content);
    }

    /**
     * 设置下拉刷新
     */
    private void initPtr() {
        final MaterialHeader materialHeader = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        materialHeader.setColorSchemeColors(colors);
        materialHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        materialHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        materialHeader.setPtrFrameLayout(mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setHeaderView(materialHeader);
        // The footer reuses the header view type with the same colors but mirrored padding. It
        // shows the progress during load-more.
        final MaterialHeader materialFooter = new MaterialHeader(this);
        materialFooter.setColorSchemeColors(colors);
        materialFooter.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        materialFooter.setPadding(0, PtrLocalDisplay.dp2px(10), 0, PtrLocalDisplay.dp2px(15));
        materialFooter.setPtrFrameLayout(mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setFooterView(materialFooter);
        // The indicator stays at least 500 ms and takes 500 ms to close, so a fast response still
        // shows a visible spin.
        mPtrClassicFrameLayout.setLoadingMinTime(500);
        mPtrClassicFrameLayout.setDurationToCloseHeader(500);
        mPtrClassicFrameLayout.addPtrUIHandler(materialHeader);
        mPtrClassicFrameLayout.addPtrUIHandler(materialFooter);
        // The refresh is posted 100 ms later, after the view is attached. It triggers
        // onRefreshBegin, which performs the first load.
        mPtrClassicFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrClassicFrameLayout.autoRefresh(false);
            }
        }, 100);
        mPtrClassicFrameLayout.setKeepHeaderWhenRefresh(true);
        mPtrClassicFrameLayout.disableWhenHorizontalMove(true);
        mPtrClassicFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more is allowed only when the list cannot scroll further down and pages
                // remain. For example, page 2 of 3 allows it, while page 3 of 3 blocks it.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, mDemandDataShow, footer) && mPage < mTotalPages;
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The timeout is posted before the request. If no callback arrives within 10 s,
                // 102 closes the footer.
                HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_DATA_REFRESH_FAILED, 10*1000L);
                // The pre-increment requests the next page and stores it in mPage. The empty tag
                // is omitted from the request, and 3 is the sort dimension.
                getXmlyBatch(mCategoryId, "", 3, ++mPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, mDemandDataShow, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // mPage is reset so that a later load-more continues with page 2.
                mPage = 1;
                getXmlyBatch(mCategoryId, "", 3, 1);
                // 延迟发送网络超时消息
                HandlerUtils.sendMessagePostDelay(mMainHandler, MSG_DATA_LOAD_FAILED, 10*1000L);
            }
        });
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        mDemandDataShow = findViewById(R.id.demand_data_show);
        mLoadFail = findViewById(R.id.demand_data_fail);
        // The failure view stays hidden until a first-page request fails or times out.
        mLoadFail.setVisibility(View.GONE);
        mBackText = findViewById(R.id.back_text);
        mBackText.setText(mCategoryName);
        mPtrClassicFrameLayout = findViewById(R.id.ptr_classic_frame_layout);


        // 设置分割线
        mDemandDataShow.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // 设置RecyclerView的方向
        mLayoutManager = new LinearLayoutManager(this);
        mDemandDataShow.setLayoutManager(mLayoutManager);
        mAlbums = new ArrayList<>();
        mDemandAdapter = new DemandAdapter(this, mAlbums, R.layout.demand_item);
        mDemandDataShow.setAdapter(mDemandAdapter);
    }

    /**
     * 单类型专辑搜索
     *
     * @param categoryId    类别
     * @param tag           标签
     * @param dimension     排序
     * @param page          页码
     */
    private void getXmlyBatch(long categoryId, String tag, int dimension, final int page) {
        Map<String, String> params = new HashMap<>();
        // 设置分类
        params.put("category_id", categoryId + "");
        // 设置标签可选
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag_name", tag);
        }
        // 设置排序方式，默认为3
        params.put("calc_dimension", dimension <= 0 ? "3" : (dimension + ""));
        // 设置默认页数
        params.put("page", page < 1 ? "1" : (page + ""));
        CommonRequest.getAlbumList(params, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                // 如果请求的页码为1则清空数组
                if (page <= 1) {
                    mAlbums.clear();
                }
                // The total page count is refreshed from each response. checkCanDoLoadMore
                // compares it with mPage.
                mTotalPages = albumList.getTotalPage();
                mAlbums.addAll(albumList.getAlbums());
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_SUCCESS);
            }

            @Override
            public void onError(int code, String message) {
                if (page <= 1) {
                    HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_FAILED);
                } else {
                    // Undoes the increment made in onLoadMoreBegin. For example, mPage goes from 2
                    // to 3, page 3 fails, and mPage returns to 2, so the next pull retries page 3.
                    mPage = page-1;
                    HandlerUtils.sendMessage(mMainHandler, MSG_DATA_REFRESH_FAILED);
                }
            }
        });
    }

    /**
     * 取出传递过来的参数
     */
    private void parseIntent() {
        // A missing id gives 0. The keys match those written by actionStart.
        mCategoryId = mIntent.getLongExtra("category_id", 0L);
        mCategoryName = mIntent.getStringExtra("category_name");
    }

    /**
     * 跳转到该界面
     *
     * @param activity
     * @param categoryId
     */
    public static void actionStart(BaseActivity activity, long categoryId, String categoryName) {
        Intent intent = new Intent(activity, DemandActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        activity.startActivity(intent);
    }

    /**
     * 该适配器负责展示从网络获取过来的内容
     */
    private class DemandAdapter extends BaseRecyclerAdapter<Album, String, String> {

        /**
         * 初始化适配器
         *
         * @param mContext      上下文
         * @param mBodyDatas    体布局数据源
         * @param bodyLayoutId  体布局id
         */
        public DemandAdapter(Context mContext, List<Album> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            // The body layout id given to the constructor is inflated directly.
            return new DemandViewHolder(inflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder h, Album albumData, int position) {
            // The cast holds because createBodyVH produces only DemandViewHolder instances.
            DemandViewHolder holder = (DemandViewHolder) h;
            Glide.with(DemandActivity.this)
                    .load(ImageUtils.getImgUrl(albumData.getCoverUrlLarge(), albumData.getCoverUrlMiddle(), albumData.getCoverUrlSmall(), albumData.getAnnouncer().getAvatarUrl()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(holder.igBackground);
            holder.tvTextTitle.setText(albumData.getAlbumTitle());
            holder.tvEditor.setText(String.format(getResources().getString(R.string.demand_album_teller), albumData.getAnnouncer().getNickname()));
            // The counts are turned into strings before being placed in the format resources.
            holder.tvPlayCount.setText(String.format(getResources().getString(R.string.demand_album_play_count), albumData.getPlayCount()+""));
            holder.tvSubscribeCount.setText(String.format(getResources().getString(R.string.demand_album_sub_count), albumData.getSubscribeCount()+""));
            // Two font spans are built, and only the second, the tag text, is colored.
            holder.tvContentTag.setText(Html.fromHtml("<font>"+getResources().getString(R.string.demand_album_content_tag)+"</font><font color=#fd4513>"+getResources().getString(R.string.xmly_tag)+"</font>"));
            return true;
        }

    }

    /**
     * RecyclerView的Item布局
     */
    class DemandViewHolder extends RecyclerView.ViewHolder {
        ImageView igBackground;
        TextView tvTextTitle;
        TextView tvEditor;
        TextView tvPlayCount;
        TextView tvSubscribeCount;
        TextView tvContentTag;
        /**
         * Each child view is looked up once, when the holder is created, and reused on every bind.
         */
        public DemandViewHolder(View view) {
            super(view);
            igBackground = view.findViewById(R.id.ig_background);
            tvTextTitle = view.findViewById(R.id.tv_text_title);
            tvEditor = view.findViewById(R.id.tv_editor);
            tvPlayCount = view.findViewById(R.id.tv_play_count);
            tvSubscribeCount = view.findViewById(R.id.tv_subscribe_count);
            tvContentTag = view.findViewById(R.id.tv_content_tag);
        }
    }
}
