/*
 * Searches albums by keyword as the user types and shows the results in a paged list, with a
 * spinner footer while more pages remain. Each non-empty edit requests page 1 through
 * getSearchedAlbums, and scrolling to the end requests the next page. The callback stores results
 * in mAlbums, mCurPage and mPageCount, drops answers whose text no longer matches mText, and posts
 * a message to mMainHandler. handleMsg then sets the footer and hands the list to the adapter. The
 * category id comes from the launching intent and is sent with every query; tapping a row opens
 * AlbumActivity.
 */
package com.solnodor.voice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solnodor.voice.R;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.CustomLayoutInflater;
import com.solnodor.voice.custom.EndLessOnScrollListener;
import com.solnodor.voice.custom.FooterViewHolder;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ImageUtils;
import com.solnodor.voice.utils.SystemUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 专辑搜索的activity
 */
public class SearchActivity extends UpgradeActivity {
    private static final String TAG = "SearchActivity";

    /*
    * 消息类型
    * */
    private static final int MSG_ALBUM_LOAD_SUCCESS = 100;    //节目加载成功
    private static final int MSG_ALBUM_LOAD_FAILED = 101;     //节目加载失败
    private static final int MSG_ACCOUNT_LOAD_SUCCESS = 102;  //账号加载成功
    private static final int MSG_ACCOUNT_LOAD_FAILED = 103;   //账号加载失败
    private static final int MSG_HIDE_FOOTER = 104;           //隐藏footer


    /**
     * Read from the "category_id" extra in parseIntent, defaulting to 0 when absent, and sent as
     * the category_id parameter of every search.
     */
    private long mCategoryId;   //分类的id

    /**
     * One list instance is shared: the adapter receives it at construction, the search callback
     * mutates it, and handleMsg passes it again through setBodyData.
     */
    private List<Album> mAlbums; //专辑内容
    private Intent mIntent;
    private RecyclerView mRecyclerViewPublic;
    private SearchAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private EditText mSearchEdit;
    /**
     * Latest text in the search box; callbacks compare their request text with it so that answers
     * to earlier text are ignored.
     */
    private String mText;
    /**
     * Set to false when the box is emptied, so that a success message already queued for the old
     * text is ignored by handleMsg.
     */
    private boolean mIsShowData = true;
    /**
     * Both come from the last accepted response; for example, with mPageCount 3, loading page 2
     * leaves mCurPage at 2 and the footer stays visible.
     */
    private int mPageCount;         //总页数
    private int mCurPage = 1;       //当前页

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must precede initView's findViewById calls,
        // parseIntent sets mCategoryId before any search, and initData creates mAdapter and
        // mLayoutManager, which initEvent uses.
        super.onCreate(savedInstanceState);
        //加载新的ContentView
        setContentView(R.layout.activity_search);
        //解析Intent
        parseIntent();
        //初始化view
        initView();
        //初始化数据
        initData();
        //初始化事件
        initEvent();
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            case MSG_ALBUM_LOAD_SUCCESS:
                if(mIsShowData){
                    mMainHandler.removeMessages(MSG_ALBUM_LOAD_FAILED);
                    // Footer count 1 shows the progress footer while pages remain; for example,
                    // mCurPage 3 of mPageCount 3 gives 0 and hides it.
                    mAdapter.changeBottomCount(mCurPage < mPageCount ? 1 : 0);
                    //设置数据
                    mAdapter.setBodyData(mAlbums);
                }
                break;
            case MSG_HIDE_FOOTER:
                // Runs even when mIsShowData is false, so clearing the box refreshes the adapter
                // with the emptied list and no footer.
                mAdapter.changeBottomCount(0);
                mAdapter.setBodyData(mAlbums);
                break;
        }
    }

    /*
    * 初始化view
    * */
    private void initView() {
        mSearchEdit = findViewById(R.id.search_edit);
        mRecyclerViewPublic = findViewById(R.id.recyclerview_public);
    }

    /*
    * 初始化数据
    * */
    private void initData() {
        // The adapter gets header layout 0 with null header data, and footer_progressbar as its
        // footer layout.
        mAlbums = new ArrayList<>();
        //初始化adapter
        mAdapter = new SearchAdapter(this,R.layout.demand_item,mAlbums,0,null,R.layout.footer_progressbar,"");
        //设置LayoutManager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewPublic.setLayoutManager(mLayoutManager);
        mRecyclerViewPublic.setAdapter(mAdapter);
        // Focus is taken here; the soft keyboard is shown later by the delayed runnable in
        // initEvent.
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mRecyclerViewPublic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Returning false lets the RecyclerView still receive the event for scrolling and
                // item clicks.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        mRecyclerViewPublic.addOnScrollListener(new EndLessOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                Log.i("INFINEON_Activity",TAG+": onSuccess111: "+ mCurPage+"  "+mPageCount);
                // The pre-increment advances mCurPage before the request completes; onError rolls
                // it back on failure. With no query or no pages left, the footer is hidden
                // instead.
                if(!TextUtils.isEmpty(mText) && mCurPage < mPageCount){
                    getSearchedAlbums(mText,++mCurPage);
                } else {
                    //防止以前的options未消失
                    HandlerUtils.sendMessage(mMainHandler,MSG_HIDE_FOOTER);
                }
            }

            @Override
            public void onHeader() {

            }

            @Override
            public void onCenter() {

            }
        });

        //item的点击事件
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The album at the tapped position is passed to AlbumActivity.actionStart.
                Album album = mAdapter.getItem(position);
                //启动专辑详情activity
                AlbumActivity.actionStart(SearchActivity.this,album);
            }
        });

        // Posted to the edit view with a 100 ms delay rather than shown directly from onCreate.
        mSearchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mSearchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSearchEdit, 0);
            }
        }, 100);
        //编辑框文本变化监听
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at page 1; the answer for the previous text is then
                // discarded in onSuccess because it no longer equals mText.
                mText = s.toString();
                if(!TextUtils.isEmpty(mText)){
                    mIsShowData = true;
                    //搜索专辑，只需要搜索第1页，后面的滑动再获取
                    getSearchedAlbums(mText,1);
                }else {
                    mIsShowData = false;
                    // The shared list is emptied here, and MSG_HIDE_FOOTER makes the adapter show
                    // it.
                    mAlbums.clear();
                    //隐藏底部
                    HandlerUtils.sendMessage(mMainHandler,MSG_HIDE_FOOTER);
                }
            }
        });
    }
    /**
     * 获取搜索到的专辑
     */
    private void getSearchedAlbums(final String text,final int page) {
        Log.i("INFINEON_Activity",TAG+": getSearchedAlbums: "+page);
        // Query parameters: the keyword, the category from the intent, the page number and a fixed
        // page size of 20.
        Map<String, String> map = new HashMap<>();
        map.put("q", text);   //搜索字段
        map.put("category_id", mCategoryId + "");
        map.put("page", page + "");    //目前加载到的页码
        map.put("count", "20");    //每一页的大小
        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {
            @Override
            public void onSuccess(SearchAlbumList album) {
                // An answer for text that is no longer in the search box is dropped.
                if(!TextUtils.equals(text, mText)) {
                    return;
                }
                // Page 1 replaces the list, and later pages append to it.
                if(page == 1) {
                    mAlbums.clear();        //第一页就清空数据
                }
                Log.i("INFINEON_Activity",TAG+": onSuccess: "+ page+"  "+album.getTotalPage());
                mCurPage = page;            //更新
                mPageCount = album.getTotalPage();
                mAlbums.addAll(album.getAlbums());
                // The adapter is updated in handleMsg through mMainHandler rather than from this
                // callback.
                HandlerUtils.sendMessage(mMainHandler,MSG_ALBUM_LOAD_SUCCESS);
            }

            @Override
            public void onError(int i, String s) {
                // A failed page 1 leaves mCurPage at 0; a failure for older text changes nothing.
                if(TextUtils.equals(text, mText)) {
                    // For example, if page 3 fails, mCurPage returns to 2, so the next end-of-list
                    // scroll requests page 3 again.
                    mCurPage = page - 1;    //请求失败，回退页码
                }
            }
        });
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
    }

    //设置新的视图：不仅出title还有status
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated through CustomLayoutInflater, and the inflater is kept in the
        // inherited mInflater.
        mInflater = new CustomLayoutInflater(this);
        View view = mInflater.inflate(layoutResID,null);
        //设置标题布局的高度
        View singleTitle = view.findViewById(R.id.demand_single_title);
        //和默认的标题高度进行叠加
        View titleParent = view.findViewById(R.id.title_parent);
        // The title height is the status bar height plus the height declared for title_parent; for
        // example, 24 px plus 56 px gives 80 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(this) + titleParent.getLayoutParams().height);
        singleTitle.setLayoutParams(params);

        //设置状态栏占位
        View titleStatus = view.findViewById(R.id.title_status);
        //设置状态的高度
        LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeight(this));
        // title_status is sized to the status bar height so that content starts below it.
        titleStatus.setLayoutParams(statusBarParams);

        super.setContentView(view);
    }

    /*
    * 解析Intent
    * */
    private void parseIntent() {
        mIntent = getIntent();
        mCategoryId = mIntent.getLongExtra("category_id", 0);
    }

    /*
    * 启动SearchActivity
    * */
    public static void actionStart(BaseActivity activity, long categoryId) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("category_id", categoryId);
        activity.startActivity(intent);
    }

    /*
    * 自定义ViewHolder
    * */
    class SearchViewHolder extends RecyclerView.ViewHolder{
        /**
         * Caches the row's views, looked up once when the holder is created.
         */
        ImageView igBackground;          //背景图
        TextView tvTextTitle;           //标题
        /*
        * editor:编辑
        * play_count:播放数
        * sub_count：订阅数
        * content_tag:内容标签
        * */
        TextView tvEditor;
        TextView tvPlayCount;
        TextView tvSubscribeCount;
        TextView tvContentTag;

        public SearchViewHolder(View itemView) {
            super(itemView);
            igBackground = itemView.findViewById(R.id.ig_background);
            tvTextTitle = itemView.findViewById(R.id.tv_text_title);
            tvEditor = itemView.findViewById(R.id.tv_editor);
            tvPlayCount = itemView.findViewById(R.id.tv_play_count);
            tvSubscribeCount = itemView.findViewById(R.id.tv_subscribe_count);
            tvContentTag = itemView.findViewById(R.id.tv_content_tag);
        }

    }
    /*
    * 自定义Adapter
    * */
    private class SearchAdapter extends BaseRecyclerAdapter<Album,String,String>{

        public SearchAdapter(Context mContext, List<Album> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        public SearchAdapter(Context context, int bodyLayoutId, List<Album> bodyDatas, int headerLayoutId, String headerData, int footerLayoutId, String footerData) {
            super(context, bodyLayoutId, bodyDatas, headerLayoutId, headerData, footerLayoutId, footerData);
        }

        /*
        * 修改mBottomCount的值
        * */
        public void changeBottomCount(int count){
            Log.i("INFINEON_Activity","SearchAdapter: changeBottomCount: "+count);
            // mBottomCount belongs to BaseRecyclerAdapter; this only changes the count, and the
            // callers in handleMsg follow it with setBodyData.
            mBottomCount = count;
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            return new SearchViewHolder(inflater.inflate(layoutId,parent,false));
        }

        @Override
        public RecyclerView.ViewHolder createFooterVH(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            return new FooterViewHolder(inflater.inflate(layoutId,parent,false));
        }

        @Override
        public boolean convertBody(RecyclerView.ViewHolder holder, Album data, int bodyPosition) {
            SearchViewHolder itemViewHolder = (SearchViewHolder) holder;
            // ImageUtils.getImgUrl picks the URL from the three cover sizes and the announcer
            // avatar; Glide's disk cache is turned off for these images.
            Glide.with(SearchActivity.this).load(ImageUtils.getImgUrl(data.getCoverUrlLarge(),data.getCoverUrlMiddle(),
                    data.getCoverUrlSmall(),data.getAnnouncer().getAvatarUrl())).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(itemViewHolder.igBackground);
            itemViewHolder.tvTextTitle.setText(data.getAlbumTitle());
            itemViewHolder.tvEditor.setText(String.format(getResources().getString(R.string.demand_album_teller),data.getAnnouncer().getNickname()));
            itemViewHolder.tvPlayCount.setText(String.format(getResources().getString(R.string.demand_album_play_count),data.getPlayCount()+""));
            itemViewHolder.tvSubscribeCount.setText(String.format(getResources().getString(R.string.demand_album_sub_count),data.getSubscribeCount()+""));
            // Combines the content-tag label with the source tag, which is coloured #fd4513
            // through HTML font markup.
            itemViewHolder.tvContentTag.setText(Html.fromHtml("<font>" + getResources().getString(R.string.demand_album_content_tag) + "</font>"+ "<font color=#fd4513>" + getResources().getString(R.string.xmly_tag) + "</font>"));
            return true;
        }

        @Override
        public boolean convertFooter(RecyclerView.ViewHolder holder, String data, int position) {
            return super.convertFooter(holder, data, position);
        }

    }

}
