/*
 * Finds the TV channel lineup for a chosen area and operator through Kookong's manualMatchLineup,
 * one channel at a time. initData sends a first request with no channel. A result code of 1 fills
 * the list with candidate channels, and tapping one sends "num_cid," back as the next request.
 * Code 0 means a match: the full channel list is kept as JSON and a dialog asks whether to add
 * another TV. Any other code shows the empty message. Yes packs file paths and byte data into the
 * params for the next fragment; No asks the host callback to show a dialog and save the device.
 */
package com.solnodor.voice.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.solnodor.voice.utils.SmartHomeDevice;
import com.google.gson.Gson;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.LineupList;
import com.kookong.sdk.bean.Channel;
import com.kookong.sdk.bean.ManualMatchLineupData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择绑定运营商  自动匹配
 */

public class MatchProgramFragment extends BaseFragment {

     protected static final String TAG = "MatchProgramFragment";

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        return getResources().getString(R.string.match_program_list);
    }

    private ListView mLvProgram;
    private TextView mTvProgramMessage;

    private MatchProgramAdapter mMatchProgramAdapter;

    /**
     * Area and operator ids from the params; they are sent with every match request.
     */
    private int mAreaId;
    private int mOperator;

    private static final int MSG_LOAD_SUCCESS = 100;
    private static final int MSG_LOAD_MORE = 101;
    private static final int MSG_NOT_MORE = 102;
    //标志着当前下面是否继续
    private boolean canContinue;

    private Gson mGson;

    private TextView mTvNoProgram;

    /**
     * JSON of the matched channel list, set when a request returns code 0 and before the dialog
     * that reads it is shown.
     */
    private String mProgramList;

    private Dialog mWarningDialog;
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //确定保存当前这个设备
            getParams().putStringArray("paths",getPaths());
            Bundle bd = new Bundle();
            // getDatas both sizes the array and fills mDatas, so it has to run before the loop
            // reads mDatas; with two entries the keys are "data0" and "data1".
            String[] dataIndexs = new String[getDatas().length];
            for(int i= 0;i<mDatas.length;i++){
                dataIndexs[i] ="data"+i;
                bd.putByteArray(dataIndexs[i],mDatas[i]);
            }
            getParams().putStringArray("data_indexs",dataIndexs);
            getParams().putBundle("datas",bd);
            dismissWarningDialog();
            // Hands the filled params to the host to move on to the next step instead of saving
            // here.
            mFragmentCallback.nextFragment(MatchProgramFragment.this);
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //直接按照这个来保存
            dismissWarningDialog();
            // No more TVs: save with the paths and data built now.
            saveDevice();
        }
    };
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            case MSG_LOAD_SUCCESS:
                //判断导入是否成功
                canContinue = false;
                mLvProgram.setVisibility(View.VISIBLE);
                mTvNoProgram.setVisibility(View.GONE);
                break;
            case MSG_LOAD_MORE:
                canContinue = true;
                mLvProgram.setVisibility(View.VISIBLE);
                mTvNoProgram.setVisibility(View.GONE);
                mMatchProgramAdapter.notifyDataSetChanged();
                break;
            case MSG_NOT_MORE:
                canContinue = false;
                // Empties the adapter so the list shows no stale channels before it is hidden.
                mMatchProgramAdapter.setChannels(null);
                mMatchProgramAdapter.notifyDataSetChanged();
                mLvProgram.setVisibility(View.GONE);
                mTvNoProgram.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showWarningDialog(){
        if(mWarningDialog == null){
            // The title is empty; the first button continues adding and the second saves. The
            // dialog is built once and reused.
            mWarningDialog = DialogUtils.makeCustomDialog(mActivity,"","是否需要继续添加电视呢？","是","不了",confirmListener,cancelListener).show();
        }
        if(!mWarningDialog.isShowing())
            mWarningDialog.show();
    }

    private void dismissWarningDialog(){
        if(mWarningDialog!=null&&mWarningDialog.isShowing())
            mWarningDialog.dismiss();
    }

    public MatchProgramFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = setContentView(R.layout.fragment_program);
        initView();
        initData();
        return mRootView;
    }

    private void initView() {
        mLvProgram = mRootView.findViewById(R.id.lv_program);
        mTvProgramMessage = mRootView.findViewById(R.id.tv_program_message);
        mTvNoProgram = mRootView.findViewById(R.id.tv_no_program);
    }

    private void initData() {
        mGson =  new Gson();
        //获取传进来的参数
        mAreaId = getParams().getInt("area_id");
        // The params key is read as spelled, "operater".
        mOperator = getParams().getInt("operater");
        mMatchProgramAdapter = new MatchProgramAdapter();
        mLvProgram.setAdapter(mMatchProgramAdapter);
        mLvProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = mMatchProgramAdapter.getItem(position);
                // While canContinue is true, a tap sends the chosen channel as "num_cid,", e.g.
                // number 5 and cid 12 give "5_12,".
                if(canContinue)
                    manualMatchLineup(mAreaId,mOperator,String.format("%s_%s,",channel.getNum(),channel.getCid()));
                else
                    Toast.makeText(mActivity,"不能继续测试了, 请返回重试",Toast.LENGTH_SHORT).show();
            }
        });
        // 首先请求的是null;
        manualMatchLineup(mAreaId,mOperator,null);
    }

    /**
     * 第赖请求这个接口,先获取第一个台，查看是否匹配成功，返回请求码是0，如果返回请求码是1，
     * 则返回的Lineup就是不匹配最后一台之后的电视台列表
     * @param areaid
     * @param spid
     * @param channelList
     */
    private void manualMatchLineup(int areaid,int spid,String channelList){
        // onFail has no body, so a failed request leaves the list and message as they were.
        KookongSDK.manualMatchLineup(areaid, spid, channelList, new IRequestResult<ManualMatchLineupData>() {
            @Override
            public void onSuccess(String url, ManualMatchLineupData manualMatchLineupData) {
                if(manualMatchLineupData!=null){

                    // A null result is ignored. Code 0 is a match, code 1 carries the next
                    // candidates, and any other code means no channels are left.
                    switch (manualMatchLineupData.getResultCode()){
                        case 0:
                            //表示匹配到该运营商，弹出dialog
                            HandlerUtils.sendMessage(mMainHandler,MSG_LOAD_SUCCESS);
                            //获取全部的电视台
                            mProgramList = mGson.toJson(manualMatchLineupData.getList());
                            // Returns at once, so no list refresh follows a match.
                            showWarningDialog();
                            return;
                        case 1:
                            //返回重新添加就可以了
                            mMatchProgramAdapter.setChannels(manualMatchLineupData.getList());
                            // The adapter already holds the new channels; the message turns on
                            // taps and redraws the list.
                            HandlerUtils.sendMessage(mMainHandler,MSG_LOAD_MORE);
                            break;
                        default:
                            //表示没有剩下的台了
                            HandlerUtils.sendMessage(mMainHandler,MSG_NOT_MORE);
                            break;
                    }
                }
            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    /**
     * 获取区域下面所有的运营商的列表
     * @param areid
     * @param spid
     */
    private void getLineUpsList(int areid,int spid){
        KookongSDK.getLineUpsList(areid, spid, new IRequestResult<LineupList>() {
            @Override
            public void onSuccess(String url, LineupList lineupList) {
                // Only logs the name and id of each lineup in the area for the operator; nothing
                // is stored.
                for(LineupList.Lineup lineup:lineupList.lineupList){
                    Log.i("INFINEON_Fragment","MatchProgramFragment: onSuccess: "+lineup.lname+"   "+lineup.lid);
                }

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
    }

    class  MatchProgramAdapter extends BaseAdapter{

        private List<Channel> channels;

        public void setChannels(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public int getCount() {
            // A null channel list counts as empty, so the list stays blank before the first
            // candidates arrive.
            return channels==null?0:channels.size();
        }

        @Override
        public Channel getItem(int position) {
            // Assumes the list is set; calls only come for positions below getCount.
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup parent) {
            Channel channel = channels.get(position);
            Log.i("INFINEON_Fragment","MatchProgramAdapter: getView: "+channel.getName()+":"+channel.getCid());
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps its TextView in a
            // ViewHolder tag to avoid repeated lookups.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_operator,null);
                holder.tv_program_name = convertView.findViewById(R.id.tv_operator_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The prompt above the list is rewritten with the number of whichever row is drawn, so
            // it shows the most recently rendered channel.
            if(canContinue)
                mTvProgramMessage.setText(String.format(getResources().getString(R.string.match_program),channel.getNum()));
            holder.tv_program_name.setText(channel.getName());
            return convertView;
        }

        class ViewHolder{
            private TextView tv_program_name;
        }
    }

    private String[] mPaths;
    private byte[][] mDatas;

    private String[] getPaths(){
        // An index of 0 is mapped to device id 1 and any other index is used as is, e.g. 0 gives 1
        // and 3 gives 3. The first path holds the remote-code file under the brand, and the second
        // holds the channel-list file under the rid, named after the bound device uuid.
        mPaths = new String[]{
                "infraredCode/"+ SmartHomeDevice.getIrDeviceNameById(getParams().getInt("index")+1==1?1:getParams().getInt("index"))+"/"
                +getParams().getString("brand_name")+"/遥控码/"+getParams().getString("rid")+".json",
                "infraredCode/"+SmartHomeDevice.getIrDeviceNameById(getParams().getInt("index")+1==1?1:getParams().getInt("index"))+"/"
                +getParams().getString("brand_name")+"/节目表/"+getParams().getString("rid")+"/"+
                SharedPreferenceUtils.getString(mActivity,null,"bind_device_uuid")+".json"
        };
        return mPaths;
    }

    private byte[][] getDatas(){
        // The data entries line up with getPaths by position: the params' "data" string, then the
        // channel-list JSON, both turned into bytes with the platform default charset.
        mDatas = new byte[][]{
                    getParams().getString("data").getBytes(),
                    mProgramList.getBytes()
                };
        return mDatas;
    }

    private void saveDevice(){
        // Asks the host to show its dialog before sending the save command.
        mFragmentCallback.execFunction(MatchProgramFragment.this, new HashMap<String, Object>() {{
            put("exec_cmd", "show_dialog");
        }});
        // Sends the save command with the parallel paths and data arrays.
        Map<String,Object> map = new HashMap<>();
        map.put("exec_cmd", "save_device");
        map.put("paths", getPaths());
        map.put("datas", getDatas());
        mFragmentCallback.execFunction(MatchProgramFragment.this, map);
    }
}
