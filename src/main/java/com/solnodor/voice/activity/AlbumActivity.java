/*
 * Shows one album passed in through the Intent: a header with cover, title, announcer and counts,
 * and below it a two-page ViewPager with the track list and the intro text. Tracks are fetched 20
 * per request through CommonRequest.getTracks. Each response is appended to mTracks, and mPage and
 * mPageCount are updated from it. MSG_DATA_LOAD_SUCCESS is then posted to mMainHandler, whose
 * handleMsg gives the list to the adapter and sets the footer state. A scroll listener hands
 * scrolling between the outer scroll view and the list once the tab bar reaches the title area.
 * Tapping a track sends a bind request whose result comes back by URL and is shown as a toast.
 */
package com.solnodor.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.adapter.ViewPagerAdapter;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomLinearLayoutManager;
import com.solnodor.voice.custom.CustomNestedScrollView;
import com.solnodor.voice.custom.EndLessOnScrollListener;
import com.solnodor.voice.custom.FooterViewHolder;
import com.solnodor.voice.custom.IOnScrollListener;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ImageUtils;
import com.solnodor.voice.utils.ScreenUtils;
import com.solnodor.voice.utils.TimeUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mTitleName, mTitleGroup, mMainHandler, mHttpTask and mInflater are not declared here; they come
 * from the TitleActivity chain and must be ready before initView and initData run.
 */
public class AlbumActivity extends TitleActivity {
    private static final String TAG = "AlbumActivity";

    /**
     * Index of the selected ViewPager page, written only by onPageSelected; 0 is the track list
     * and 1 the intro text.
     */
    private int mViewpagerCurPage = 0;
    /**
     * Height of mTitleGroup, measured after layout; used as the on-screen Y at which the tab bar
     * counts as pinned under the title area.
     */
    private int toolBarPositionY;

    /**
     * 媒体对象Album
     */
    private Album mAlbum;

    /**
     * Header布局组件
     */
    private CustomNestedScrollView mAlbumScrollView;
    private LinearLayout mTitleBar1;
    private ImageView mIgBackground;
    private TextView mTvTextTitle;
    private TextView mTvEditor;
    private TextView mTvPlayCount;
    private TextView mTvSubscribeCount;
    private TextView mTvContentTag;
    private TextView mTvBtnProgram;
    private View mViewBtnProgram;
    private TextView mTvBtnDetail;
    private View mViewBtnDetail;

    /**
     * 滑动内容
     *   mPagerAdapter为mAlbumViewpager的适配器
     *   mViews是mPagerAdapter的数据项, 即节目单和介绍两个View
     */
    private ViewPager mAlbumViewpager;
    private ViewPagerAdapter mPagerAdapter;
    private List<View> mViews;

    // 节目单标识tag
    private static final String ALBUM_DETAIL_LIST = "detail_list";
    // 介绍标识tag
    private static final String ALBUM_DETAIL_TEXT = "detail_text";

    /**
     * 节目单(RecyclerView)
     */
    private View mDetailList;
    private RecyclerView mRecyclerviewPublic;

    /**
     * 介绍
     */
    private View mDetailText;
    private TextView mContentBrief;

    /**
     * 媒体Track集合
     */
    private List<Track> mTracks;

    /**
     * 媒体Track列表适配器
     */
    private AlbumAdapter mAlbumAdapter;

    /**
     * 自定义布局管理器, RecyclerView
     */
    private CustomLinearLayoutManager mLayoutManager;

    /**
     * 请求的当前页和总页数
     */
    private int mPage;
    /**
     * Both come from the server's TrackList; mPageCount stays 0 until the first successful
     * response, which keeps onLoadMore idle until then.
     */
    private int mPageCount;

    /**
     * 消息变量
     */
    private static final int MSG_DATA_LOAD_SUCCESS = 100;
    private static final int MSG_DATA_LOAD_FAILED = 101;
    private static final int MSG_BUNCH_FAILED = 102;
    private static final int MSG_BUNCH_SUCCESS = 103;

    // Bundle 或则 Intent 的tag名称
    private static final String ALBUM = "album";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        // Must run first: initData dereferences mAlbum for the header, the cover URL and the first
        // track request.
        parseIntent();

        // Finds the views that initData fills; the two pager pages are inflated here.
        initView();

        initData();

        // Runs after initData because EndLessOnScrollListener is constructed with mLayoutManager,
        // which initData creates.
        initEvent();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void btnClick(View v) {
        super.btnClick(v);

        // Tab clicks only move the pager; the tab restyling happens in onPageSelected, which
        // setCurrentItem triggers.
        switch (v.getId()) {
            case R.id.rl_btn_program :
                mAlbumViewpager.setCurrentItem(0);
                break;
            case R.id.rl_btn_detail :
                mAlbumViewpager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 滚动监听
     */
    private void initEvent() {

        mAlbumScrollView.setOnScrollListener(new IOnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // On the intro page the handoff is skipped, so whichever scroll flags were set
                // last stay in effect.
                if (mViewpagerCurPage == 1) return;

                // location[1] is the tab bar's top edge in screen coordinates.
                int[] location = new int[2];
                mTitleBar1.getLocationOnScreen(location);
                final int y = location[1];

                // For example, with a 120px title area, a bar top at 300 keeps the outer view
                // scrolling; once it reaches 120 or less, only the list scrolls.
                if (y <= toolBarPositionY) {
                    // 标题栏已到顶部, 由RecyclerView处理滚动
                    mAlbumScrollView.setNeedScroll(false);
                    mLayoutManager.setNeedScroll(true);
                } else {
                    mLayoutManager.setNeedScroll(false);
                    mAlbumScrollView.setNeedScroll(true);
                }
            }
        });

        mRecyclerviewPublic.addOnScrollListener(new EndLessOnScrollListener(mLayoutManager) {
            @Override
            public void onHeader() {

            }

            @Override
            public void onCenter() {

            }

            @Override
            public void onLoadMore() {
                // 页码加1, 每页20条
                if (mPageCount <= 0 || mPage >= mPageCount) return;
                // Asks for the page after the last one received; mPage itself only advances when
                // the response arrives.
                getXmlyTracks(mAlbum.getId(), "", mPage+1, 20);
            }
        });
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case MSG_DATA_LOAD_SUCCESS :
                // Drops any queued failure message so a late error toast does not follow a
                // successful load.
                mMainHandler.removeMessages(MSG_DATA_LOAD_FAILED);
                // Hands over the whole accumulated list, so earlier pages stay in place and the
                // new page follows them.
                mAlbumAdapter.setBodyData(mTracks);

                // 加载footer显示状态
                mAlbumAdapter.changeRefreshState((mPage < mPageCount));
                break;
            case MSG_DATA_LOAD_FAILED :
                mMainHandler.removeMessages(MSG_DATA_LOAD_FAILED);
                Toast.makeText(this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;
            case MSG_BUNCH_FAILED :
                mMainHandler.removeMessages(MSG_BUNCH_FAILED);
                Toast.makeText(this, getResources().getString(R.string.bunch_fail), Toast.LENGTH_SHORT).show();
                break;
            case MSG_BUNCH_SUCCESS :
                mMainHandler.removeMessages(MSG_BUNCH_FAILED);
                Toast.makeText(this, getResources().getString(R.string.bunch_success), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 网络请求失败处理
     * @param url 请求标识
     * @param errorMsg 失败异常
     */
    @Override
    protected void onHttpFailed(String url, Exception errorMsg) {
        super.onHttpFailed(url, errorMsg);
        // url identifies which request failed; only the bind request is handled here, and all
        // others get only the superclass handling.
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/userChoose/addChooes" :
                // 绑定媒体
                HandlerUtils.sendMessage(mMainHandler, MSG_BUNCH_FAILED);
                break;
        }
    }

    /**
     * 网络请求成功处理
     * @param url 请求标识
     * @param contents 返回内容
     */
    @Override
    protected void onHttpSuccess(String url, String contents) {
        super.onHttpSuccess(url, contents);
        switch (url) {
            case "http://www.voice-server.example:8080/zhongkong/userChoose/addChooes" :
                // 绑定媒体
                HandlerUtils.sendMessage(mMainHandler, MSG_BUNCH_SUCCESS);
                break;
        }
    }

    private void initData() {
        // 标题设置
        mTitleName.setText(getResources().getString(R.string.album_detail));

        // 媒体Track列表的请求页, 默认从1开始
        mPage = 1;

        mTitleGroup.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; before that, getHeight would report 0.
                toolBarPositionY = mTitleGroup.getHeight();

                // 设置ViewPager显示内容的高度
                ViewGroup.LayoutParams params = mAlbumViewpager.getLayoutParams();
                // Sizes the pager to fill the screen below the title area and tab bar; for
                // example, 1920 - 120 - 100 + 1 = 1701px.
                params.height = ScreenUtils.getScreenHeight(AlbumActivity.this) - toolBarPositionY - mTitleBar1.getHeight() + 1;
                mAlbumViewpager.setLayoutParams(params);
            }
        });

        // viewpager的数据源(节目单和介绍)
        mViews = new ArrayList<>();
        mViews.add(mDetailList);
        mViews.add(mDetailText);
        mPagerAdapter = new ViewPagerAdapter(mViews);
        mAlbumViewpager.setOnPageChangeListener(mOnPageChangeListener);
        mAlbumViewpager.setAdapter(mPagerAdapter);

        // 初始化header
        Glide.with(this)
            .load(ImageUtils.getImgUrl(mAlbum.getCoverUrlLarge(), mAlbum.getCoverUrlMiddle(), mAlbum.getCoverUrlSmall(), mAlbum.getAnnouncer().getAvatarUrl()))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(mIgBackground);

        mTvTextTitle.setText(mAlbum.getAlbumTitle());
        mTvEditor.setText(String.format(getResources().getString(R.string.demand_album_teller), mAlbum.getAnnouncer().getNickname()));
        mTvPlayCount.setText(String.format(getResources().getString(R.string.demand_album_play_count), mAlbum.getPlayCount() + ""));
        mTvSubscribeCount.setText(String.format(getResources().getString(R.string.demand_album_sub_count), mAlbum.getSubscribeCount() + ""));
        mTvContentTag.setText(Html.fromHtml(
                "<font>" + getResources().getString(R.string.demand_album_content_tag) + "</font>" +
                "<font color=#fd4513>" + getResources().getString(R.string.xmly_tag) + "</font>")
        );

        // 专辑简介
        mContentBrief.setText(mAlbum.getAlbumIntro());

        // 节目单布局
        mLayoutManager = new CustomLinearLayoutManager(mRecyclerviewPublic);
        mRecyclerviewPublic.setLayoutManager(mLayoutManager);

        mTracks = new ArrayList<>();
        // Header layout 0 with null data means no header row; the footer uses the progress-bar
        // layout with empty data.
        mAlbumAdapter = new AlbumAdapter(this, R.layout.track_item, mTracks, 0, null, R.layout.footer_progressbar, "");
        mRecyclerviewPublic.setAdapter(mAlbumAdapter);

        // item点击事件, 绑定节目
        mAlbumAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row binds that track rather than playing it locally.
                sendDevice(mAlbumAdapter.getItem(position));
            }
        });

        // 请求节目数据
        getXmlyTracks(mAlbum.getId(), "", mPage, 20);
    }

    private void sendDevice(Track track) {
        // The request is tagged with this activity's TAG; its result returns through onHttpSuccess
        // or onHttpFailed, matched on the bind URL.
        mHttpTask.aSyncBunchProgram(getTAG(), mAlbum.getId(), track.getDataId(), mAlbum.getAlbumTitle(), track.getTrackTitle());
    }

    private void initView() {
        mAlbumScrollView = findViewById(R.id.album_scroll_view);
        mIgBackground = findViewById(R.id.ig_background);
        mTvTextTitle = findViewById(R.id.tv_text_title);
        mTvEditor = findViewById(R.id.tv_editor);
        mTvPlayCount = findViewById(R.id.tv_play_count);
        mTvSubscribeCount = findViewById(R.id.tv_subscribe_count);
        mTvContentTag = findViewById(R.id.tv_content_tag);

        mTvBtnProgram =  findViewById(R.id.tv_btn_program);
        mViewBtnProgram = findViewById(R.id.view_btn_program);
        mTvBtnDetail = findViewById(R.id.tv_btn_detail);
        mViewBtnDetail = findViewById(R.id.view_btn_detail);

        mAlbumViewpager = findViewById(R.id.album_viewpager);

        // Inflated without a parent because these views become ViewPager pages, which the adapter
        // attaches later.
        mDetailList = mInflater.inflate(R.layout.recyclerview, null);
        mDetailText = mInflater.inflate(R.layout.album_item_detail, null);

        mRecyclerviewPublic = mDetailList.findViewById(R.id.recyclerview_public);
        mContentBrief = mDetailText.findViewById(R.id.detail_content);

        mTitleBar1 = findViewById(R.id.title_bar1);
    }

    /**
     * 媒体Track列表适配器
     */
    private class AlbumAdapter extends BaseRecyclerAdapter<Track, String, String> {

        /**
         * 标识, 是否还有下一页数据可加载
         */
        private boolean mHasMore = false;

        public AlbumAdapter(Context mContext, int bodyLayoutId, List<Track> bodyDatas, int headerLayoutId, String headerData, int footerLayoutId, String footerData) {
            super(mContext, bodyLayoutId, bodyDatas, headerLayoutId, headerData, footerLayoutId, footerData);
        }

        public AlbumAdapter(Context mContext, List<Track> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        /**
         * 改变上拉加载数据状态
         * @param hasMore 是否还有数据可加载
         */
        public void changeRefreshState(boolean hasMore) {
            mHasMore = hasMore;
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater mInflater, int bodyLayoutId, ViewGroup parent) {
            return new AlbumViewHolder(mInflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder createFooterVH(LayoutInflater mInflater, int bodyLayoutId, ViewGroup parent) {
            return new FooterViewHolder(mInflater.inflate(bodyLayoutId, parent, false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, Track data, int position) {
            AlbumViewHolder trackHolder = (AlbumViewHolder) holder;
            // Shows a 1-based row number taken from the position, not an id from the track.
            trackHolder.trackId.setText((position+1) + "");
            trackHolder.trackTitle.setText(data.getTrackTitle());
            trackHolder.trackPlayCount.setText(data.getPlayCount() + "");

            // The pattern always gives at least one integer digit and exactly two decimals.
            DecimalFormat df = new DecimalFormat("######0.00");
            // The duration is divided by 60 and shown with two decimals, e.g. 125 becomes 2.08.
            trackHolder.trackTotalTime.setText(df.format(data.getDuration() / 60.0));
            // getUpdatedAt is treated as milliseconds and shown as year and month only.
            trackHolder.trackDate.setText(TimeUtils.millisToString(data.getUpdatedAt(), "yyyy-MM"));
            return true;
        }

        @Override
        public boolean convertFooter(RecyclerView.ViewHolder holder, String data, int position) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The footer's look depends only on mHasMore, which handleMsg sets after each
            // successful load.
            if (!mHasMore) {
                // 没有更多数据
                footerHolder.mLoadProgressBar.setVisibility(View.GONE);
                footerHolder.mLoadText.setText(R.string.xlistview_success_lasted);
            } else {
                footerHolder.mLoadProgressBar.setVisibility(View.VISIBLE);
                footerHolder.mLoadText.setText(R.string.xlistview_header_hint_loading);
            }

            // After setting the footer's contents, the result is left to the base adapter.
            return super.convertFooter(holder, data, position);
        }
    }

    /**
     * 媒体Track列表项ViewHolder
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView trackId;
        TextView trackTitle;
        TextView trackPlayCount;
        TextView trackTotalTime;
        TextView trackDate;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            trackId = itemView.findViewById(R.id.track_id);
            trackTitle = itemView.findViewById(R.id.track_title);
            trackPlayCount = itemView.findViewById(R.id.track_count);
            trackTotalTime = itemView.findViewById(R.id.track_total_time);
            trackDate = itemView.findViewById(R.id.track_date);
        }
    }

    /**
     * 请求Album下的Track列表数据
     * @param albumId
     * @param order : ("asc" | "desc") default : "asc"
     * @param page : 表示第几页, default 1
     * @param pageCount : 表示每页多少条数据, default 20
     */
    private void getXmlyTracks(final long albumId, String order, final int page, int pageCount) {
        Log.i("VOICE_Activity", "AlbumActivity: getXmlyTracks: " + page);

        final Map<String, String> params = new HashMap<>();
        params.put("album_id", albumId + "");
        // An empty order falls back to ascending sort.
        params.put("sort", TextUtils.isEmpty(order) ? "asc" : order);
        // Non-positive page sizes fall back to 20, and non-positive page numbers fall back to 1.
        params.put("radio_count", pageCount <= 0 ? "20" : pageCount + "");
        params.put("page", page <= 0 ? "1" : page + "");

        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {

                // A first-page response replaces the list instead of appending, so reloading page
                // 1 does not duplicate rows.
                if (page <= 1) {
                    mTracks.clear();
                }

                Log.i("VOICE_Activity", "AlbumActivity: onSuccess: " + trackList.getCurrentPage() + "  " + trackList.getTotalPage());

                // The server's page numbers are stored rather than the requested ones, so
                // onLoadMore and the footer follow what was actually returned.
                mPage = trackList.getCurrentPage();
                mPageCount = trackList.getTotalPage();

                mTracks.addAll(trackList.getTracks());

                // The list is only updated here; the adapter update happens in handleMsg on
                // mMainHandler.
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_SUCCESS);
            }

            @Override
            public void onError(int code, String message) {
                // mPage is left unchanged, so the next onLoadMore asks for the same page again.
                HandlerUtils.sendMessage(mMainHandler, MSG_DATA_LOAD_FAILED);
            }
        });
    }

    /**
     * Gives the chosen tab the focus color and shows its underline while turning the other tab
     * black and hiding its underline; an unknown tag changes nothing.
     */
    private void switchView(String aTag) {
        switch (aTag) {
            case ALBUM_DETAIL_TEXT :
                mTvBtnProgram.setTextColor(getResources().getColor(R.color.black));
                mViewBtnProgram.setVisibility(View.GONE);

                mTvBtnDetail.setTextColor(getResources().getColor(R.color.focus_color));
                mViewBtnDetail.setVisibility(View.VISIBLE);
                break;
            case ALBUM_DETAIL_LIST :
                mTvBtnProgram.setTextColor(getResources().getColor(R.color.focus_color));
                mViewBtnProgram.setVisibility(View.VISIBLE);

                mTvBtnDetail.setTextColor(getResources().getColor(R.color.black));
                mViewBtnDetail.setVisibility(View.GONE);
                break;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {
            // Stored for the scroll listener, which stops moving scroll control between views
            // while the intro page is shown.
            mViewpagerCurPage = position;

            switch (position) {
                case 0 :
                    switchView(ALBUM_DETAIL_LIST);
                    break;
                case 1 :
                    switchView(ALBUM_DETAIL_TEXT);
                    break;
            }
        }
    };

    private void parseIntent() {
        // Reads the Album under the same key that actionStart writes.
        mAlbum = getIntent().getParcelableExtra(ALBUM);
    }

    /**
     * Entry point for opening an album: the Album is passed as a parcelable extra, which
     * parseIntent reads back.
     */
    public static void actionStart(BaseActivity aActivity, Album album) {
        Intent intent = new Intent(aActivity, AlbumActivity.class);
        intent.putExtra(ALBUM, album);
        aActivity.startActivity(intent);
    }
}
