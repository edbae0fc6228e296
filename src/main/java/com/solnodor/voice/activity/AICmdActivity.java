/*
 * Shows the user's custom voice control commands in a pull-to-refresh list and merges in demo
 * commands read from a per-account cache file, or from the bundled asset before that file exists.
 * The list is queried from the server on start, on pull, and after a successful delete. The HTTP
 * callbacks store results in mAICmdBeans and post message codes to the main handler, where
 * handleMsg closes the wait dialog, ends the refresh and updates the adapter and the empty view.
 * Demo commands the server already returns are dropped, the rest are shown first, and the cache
 * file is rewritten to keep only those remaining demos. Tapping a row opens the editor, and only
 * non-demo rows can be swiped to show a delete button.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.custom.BaseRecyclerAdapter;
import com.solnodor.voice.custom.OnChildViewClickListener;
import com.solnodor.voice.custom.OnItemClickListener;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.FileUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.PtrFrameLayoutUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI控制命令 Activity
 */
public class AICmdActivity extends TitleActivity {

    /**
     * Also passed as the request tag to every mHttpTask call, and returned by getTAG.
     */
    protected static final String TAG = "AICmdActivity";

    private PtrClassicFrameLayout mPtrClassicFrameLayout;

    private RecyclerView mRecyclerView;

    /**
     * Empty-state view, shown in place of the list when a load returns no commands.
     */
    private View mNotData;

    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced by a new list on each successful list response and handed to the adapter only in
     * handleMsg.
     */
    private List<AICmdBean> mAICmdBeans;
    private AICmdAdapter mAdapter;
    private Dialog mWaitDialog;

    /**
     * Raw JSON text of the demo commands, read once per activity instance; it is also the source
     * that writeDemoAICmdBeans filters before saving.
     */
    private String mDemoAICmdStr;
    /**
     * Parsed once from mDemoAICmdStr and then filtered in place on every list response, so a demo
     * removed here stays removed for the life of this activity.
     */
    private List<AICmdBean> mDemoAICmdBeans;

    /**
     * Codes posted to mMainHandler by the HTTP callbacks and dispatched in handleMsg.
     */
    private static final int     MSG_LOAD_DATA_FAILED     = 100;//加载失败
    private static final int     MSG_LOAD_DATA_SUCCESS    = 101;
    private static final int     MSG_DELETE_SUCCESS       = 102;
    private static final int     MSG_DELETE_FAILED        = 103;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aicmd);

        mTitleName.setText(getResources().getString(R.string.ai_cmd));

        initView();
        initData();
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);

        // Runs for every message code, so any load or delete outcome clears both the wait dialog
        // and the pull-to-refresh header.
        dismissDialog();
        mPtrClassicFrameLayout.refreshComplete();

        switch (msg.what){
            case MSG_LOAD_DATA_FAILED:
                Toast.makeText(this,getResources().getString(R.string.network_is_poor),Toast.LENGTH_SHORT).show();
                break;
            case MSG_LOAD_DATA_SUCCESS:
                // The adapter gets new data only here, after onHttpSuccess has replaced
                // mAICmdBeans.
                mAdapter.setBodyData(mAICmdBeans);
                if(mAICmdBeans.size()>0){
                    mNotData.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    mNotData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                break;
            case MSG_DELETE_SUCCESS:
                Toast.makeText(this,getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                // Re-queries the list after a delete; the resulting MSG_LOAD_DATA_SUCCESS removes
                // the deleted row from the view.
                mHttpTask.aSyncQueryAllAICmd(getTAG());
                break;
            case MSG_DELETE_FAILED:
                Toast.makeText(this,getResources().getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    protected void btnClick(View view) {
        super.btnClick(view);

        switch (view.getId()){
            case R.id.add_ai_cmd:
                // Passes a null bean, whereas a row tap passes the tapped item.
                EditAICmdActivity.actionStart(this,(AICmdBean) null);
                break;
            case R.id.title_help_txt:
                DeviceHelpActivity.actionStart(this,-2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String url, String result) {
        super.onHttpSuccess(url, result);
        Log.i("VOICE_Activity", TAG+": onHttpSuccess: "+result);
        switch (url){
            case "http://voice-server.example:8080/zhongkong/user/custom/control/list":
                // A null parse result becomes an empty list, so demo merging still runs and the
                // empty view can still appear.
                List<AICmdBean> list = ParseServerData.parseAICmdServerResult(result);
                if(null == list){
                    list = new ArrayList<AICmdBean>();
                }
                readDemoAICmdBeans();
                // Demos are merged only while at least one remains after earlier filtering.
                if(null != mDemoAICmdBeans && mDemoAICmdBeans.size()>0){
                    // Filtering must come before both the prepend and the write, so a command is
                    // not listed twice and the cache drops demos the server now holds. Example:
                    // demos A, B, C with B in the server list gives A, C, then the server items,
                    // and a cache holding A and C.
                    filterExistDemoAICmd(list);
                    list.addAll(0,mDemoAICmdBeans);
                    writeDemoAICmdBeans();
                }
                // Set before the message is posted so handleMsg reads the merged list.
                mAICmdBeans = list;
                HandlerUtils.sendMessage(mMainHandler,MSG_LOAD_DATA_SUCCESS);
                break;
            case "http://voice-server.example:8080/zhongkong/user/custom/control/delete":
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt("status");
                    // A status of 0 counts as success; any other status, a missing field or an
                    // unparsable body is reported as a delete failure.
                    if(status == 0){
                        //删除控制码成功
                        HandlerUtils.sendMessage(mMainHandler,MSG_DELETE_SUCCESS);
                    }else {
                        HandlerUtils.sendMessage(mMainHandler,MSG_DELETE_FAILED);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler,MSG_DELETE_FAILED);
                }
                break;

        }
    }

    @Override
    protected void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        // Each request URL maps to its own failure code; failures of other URLs post nothing.
        switch (url){
            case "http://voice-server.example:8080/zhongkong/user/custom/control/list":
                HandlerUtils.sendMessage(mMainHandler,MSG_LOAD_DATA_FAILED);
                break;
            case "http://voice-server.example:8080/zhongkong/user/custom/control/delete":
                HandlerUtils.sendMessage(mMainHandler,MSG_DELETE_FAILED);
                break;
        }
    }

    /**
     * 读取demo的控制码数据
     */
    private void readDemoAICmdBeans(){
        // The cache path is the stored account uuid plus "/ai_cmd_public.json", so each account
        // keeps its own demo list; the asset is read only until writeDemoAICmdBeans has created
        // that file.
        if(null == mDemoAICmdStr){
            if(!FileUtils.isExistCache(this,
                    SharedPreferenceUtils.getString(this,null,
                            "account_uuid")+"/ai_cmd_public.json")){
                //还没有缓存文件，则从assets中读取数据
                mDemoAICmdStr = FileUtils.readAssetsTxt(this,"ai_cmd_public.json");
            }else {
                //已经存在了该文件，则从文件中读取数据
                mDemoAICmdStr = FileUtils.readFileCache(this,
                        SharedPreferenceUtils.getString(this,null,
                                "account_uuid")+"/ai_cmd_public.json");
            }
        }
        // Parsing happens only once; if it throws, mDemoAICmdBeans stays null, the merge is
        // skipped, and the next list response tries again.
        if(null == mDemoAICmdBeans && !TextUtils.isEmpty(mDemoAICmdStr)){
            try {
                mDemoAICmdBeans = ParseServerData.parseAICmdJsonData(mDemoAICmdStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 筛除已存在的demo控制码
     * @param list
     */
    private void filterExistDemoAICmd(List<AICmdBean> list){
        // Marks every demo bean as a default command, which drives the demo label and the disabled
        // swipe in convertBody, and records the indexes of demos already in the server list by
        // AICmdBean equality.
        List<Integer> existList = new ArrayList<>();
        int l = mDemoAICmdBeans.size();
        for (int i = 0; i < l; i++) {
            mDemoAICmdBeans.get(i).setCmdDefault(true);
            if(list.contains(mDemoAICmdBeans.get(i))){
                existList.add(i);
            }
        }
        if(existList.size()>0){
            //从后往前删除，避免下标偏移
            for(int k = existList.size() - 1; k >= 0; k--){
                // Unboxed to int so List.remove(int) removes by index rather than by object.
                // Example: indexes [0, 2] remove index 2 first, so index 0 still points at the
                // right bean.
                int i = existList.get(k);
                mDemoAICmdBeans.remove(i);
            }
        }
    }

    /**
     * Rewrites the cache with only the raw JSON objects whose "word" matches the command word of a
     * remaining demo bean, keeping their original order and fields. If the text is not a JSON
     * array or an object lacks "word", the exception is logged and nothing is written.
     */
    private void writeDemoAICmdBeans(){
        try {
            JSONArray jsonArray  = new JSONArray(mDemoAICmdStr);
            JSONArray saveJson = new JSONArray();
            JSONObject jsonObject;
            boolean isExist;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                isExist = false;
                for (AICmdBean bean : mDemoAICmdBeans){
                    if(TextUtils.equals(bean.getCmdWord(),jsonObject.getString("word"))){
                        isExist = true;
                    }
                }
                if(isExist){
                    saveJson.put(jsonObject);
                }
            }
            FileUtils.writeFileCache(this,
                    SharedPreferenceUtils.getString(this,null,
                            "account_uuid")+"/ai_cmd_public.json",
                            saveJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mPtrClassicFrameLayout = findViewById(R.id.ptr_classic_frame_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mNotData = findViewById(R.id.not_data);
        // Shows the help link in the title bar, which btnClick handles.
        mTitleHelpTxt.setVisibility(View.VISIBLE);
    }

    private void initData() {
        PtrFrameLayoutUtils.initPtrAndSetHeader(this,mPtrClassicFrameLayout);
        mPtrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the RecyclerView is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mHttpTask.aSyncQueryAllAICmd(getTAG());
                // Closes the refresh header after 10 seconds even if no response message arrives.
                mPtrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrClassicFrameLayout.refreshComplete();
                    }
                },10000);
            }
        });


        // The adapter starts with an empty list; real data arrives through setBodyData.
        mAICmdBeans = new ArrayList<>();
        mAdapter = new AICmdAdapter(this,mAICmdBeans,R.layout.ai_cmd_item);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EditAICmdActivity.actionStart(AICmdActivity.this,mAdapter.getItem(position));
            }
        });

        mAdapter.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildClick(View view, int position) {
                // The wait dialog stays up until handleMsg receives the delete success or failure
                // message.
                showWaitDialog();
                mHttpTask.aSyncDeleteAICmd(getTAG(),mAdapter.getItem(position).getId());
            }
        });

    }

    private void showWaitDialog(){
        // Created lazily on first delete and then reused.
        if(null == mWaitDialog){
            mWaitDialog = DialogUtils.createWaitDialog(this,getResources().getString(R.string.delete_ing));
        }
        if(!mWaitDialog.isShowing()){
            mWaitDialog.show();
        }
    }

    private void dismissDialog(){
        if(null!= mWaitDialog && mWaitDialog.isShowing()){
            mWaitDialog.dismiss();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the activity becomes visible, including on return from the editor.
        mHttpTask.aSyncQueryAllAICmd(getTAG());
    }


    /**
     * Caches the views of one ai_cmd_item row; convertBody casts the row root to SwipeMenuLayout.
     */
    class AICmdViewHolder extends RecyclerView.ViewHolder{
        View  content;
        TextView itemAIWord;
        TextView itemAIControl;
        Button btnDelete;
        TextView itemDemoTxt;

        public AICmdViewHolder(View itemView){
            super(itemView);
            content = itemView.findViewById(R.id.content);
            itemAIWord = itemView.findViewById(R.id.item_ai_word);
            itemAIControl = itemView.findViewById(R.id.item_ai_control);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            itemDemoTxt = itemView.findViewById(R.id.item_demo_txt);
        }
    }

    private class AICmdAdapter extends BaseRecyclerAdapter<AICmdBean, String, String> {

        public AICmdAdapter(Context mContext, List<AICmdBean> mBodyDatas, int bodyLayoutId) {
            super(mContext, mBodyDatas, bodyLayoutId);
        }

        @Override
        public RecyclerView.ViewHolder createBodyVH(LayoutInflater inflater, int bodyLayoutId, ViewGroup parent) {
            return new AICmdViewHolder(inflater.inflate(bodyLayoutId,parent,false));
        }

        @Override
        public boolean convertBody(final RecyclerView.ViewHolder holder, AICmdBean data, final int position) {
            final AICmdViewHolder itemViewHolder = (AICmdViewHolder)holder;
            ((SwipeMenuLayout)itemViewHolder.itemView).setIos(false).setLeftSwipe(!data.isCmdDefault());
            StringBuilder sb = new StringBuilder();
            itemViewHolder.itemDemoTxt.setVisibility(data.isCmdDefault() ? View.VISIBLE: View.GONE);
            itemViewHolder.itemAIWord.setText(data.getCmdWord());
            AICmdBean.Param param = data.getParams().get("qa");
            if(null != param){
                sb.append(String.format(getResources().getString(R.string.quotation_mark),param.getStrParam())).append("、");
            }
            param = data.getParams().get("weather");
            if(null != param){
                sb.append(String.format(getResources().getString(R.string.quotation_mark),"查询"+param.getStrParam()+"的天气")).append("、");
            }

            param = data.getParams().get("homedevice");
            if(null != param){
                Log.i("VOICE_Activity", "AICmdAdapter: convertBody: "+param.toString());
                for (Map.Entry<String,String> entry: param.getMapParam().entrySet()){
                    switch (entry.getKey()){
                        case "tv":
                            sb.append("控制电视").append("、");
                            break;
                        case "ac":
                            sb.append("控制空调").append("、");
                            break;
                        case "af":
                            sb.append("控制空气净化器").append("、");
                            break;
                        default:
                            break;
                    }
                    // Checked separately from the switch above: a key such as "switch,台灯" adds
                    // "控制台灯", using the text after the prefix.
                    if (entry.getKey().startsWith("switch,")){
                        sb.append("控制").append(entry.getKey().substring("switch,".length(),entry.getKey().length())).append("、");
                    }
                }
            }

            param = data.getParams().get("play_music");
            if(null != param){
                Map<String,String> map = param.getMapParam();
                if(null != map){
                    // Only one phrase is added, chosen by priority: type, then song (with artist
                    // when present), then artist alone.
                    if(!TextUtils.isEmpty(map.get("type"))){
                        sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("type")+"的音乐合集")).append("、");
                    }else if(!TextUtils.isEmpty(map.get("song"))){
                        if(!TextUtils.isEmpty(map.get("artist"))){
                            sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("artist")+"的"+map.get("song"))).append("、");
                        }else {
                            sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("song"))).append("、");
                        }
                    }else if(!TextUtils.isEmpty(map.get("artist"))){
                        sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("artist")+"的歌")).append("、");
                    }
                }
            }

            param = data.getParams().get("play_xmly");
            if(null != param){
                Map<String,String> map = param.getMapParam();
                if(null != map){
                    // As with music, type takes priority over album.
                    if(!TextUtils.isEmpty(map.get("type"))){
                        sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("type")+"的合集")).append("、");
                    }else if(!TextUtils.isEmpty(map.get("album"))){
                        sb.append(String.format(getResources().getString(R.string.quotation_mark),"播放"+map.get("album"))).append("、");
                    }
                }
            }

            if(sb.length()>0){
                // Removes the trailing "、" left by the last appended phrase.
                sb.deleteCharAt(sb.length()-1);
            }
            itemViewHolder.itemAIControl.setText(sb.toString());

            itemViewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound.
                    onItemClickListener.onItemClick(v,position);
                }
            });

            itemViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the delete to the activity, then closes the open swipe menu.
                    onChildViewClickListener.onChildClick(v,position);
                    ((SwipeMenuLayout)itemViewHolder.itemView).smoothClose();
                }
            });

            return false;
        }
    }
}
