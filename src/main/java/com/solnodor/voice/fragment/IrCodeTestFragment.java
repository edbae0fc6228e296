/*
 * Walks the user through candidate remote-control ids for one device type and brand, then saves
 * the infrared data of the remote the user accepts. initData runs on creation and whenever the
 * fragment is shown again; it reads the type index from the params and fetches remote ids into
 * mRemoteIds, which handleMsg then shows as a counter. The arrow and no buttons move
 * mCurrRemoteIndex around that list. The centre button asks the SDK for the current remote's test
 * key and posts its pattern to the server, and the server's reply reveals the yes/no row. Pressing
 * yes fetches the full key set and hands it to the host through mFragmentCallback, either as a
 * save_device command or, for type 1, by advancing to the next fragment.
 */
package com.solnodor.voice.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.SmartHomeDevice;
import com.google.gson.Gson;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.StbList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IrCodeTestFragment extends BaseFragment{

    protected static final String TAG = "IrCodeTestFragment";
    private TextView mTvCount;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mTvKeyName;
    /**
     * Position in mRemoteIds of the remote being tested. It wraps at both ends in addTestCodeIndex
     * and subTestCodeIndex, and initData resets it to 0.
     */
    private int mCurrRemoteIndex;
    /**
     * Candidate remote ids. getAllRemoteId replaces this list with the SDK's own list object,
     * while getIPTV refills the existing list in place.
     */
    private List<Integer> mRemoteIds;
    private ImageView mIvOn;
    /**
     * Row holding the yes/no buttons. It is hidden whenever the tested remote changes and is shown
     * only when the server confirms that a test code was sent.
     */
    private View mResponseSelect;
    private Gson mGson = new Gson();
    /**
     * Zero-based device type index read from the params. The SDK calls and the type checks use
     * mIndex + 1 as the type id, while getIrDeviceNameById is given mIndex itself.
     */
    private int mIndex;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getNAME() {
        // The title is the brand name joined directly to the device name, with no separator
        // between them.
        return getParams().getString("brand_name") + SmartHomeDevice.getIrDeviceNameById(getParams().getInt("index"));
    }

    @Override
    public void btnClick(View v) {
        super.btnClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                subTestCodeIndex();
                break;
            case R.id.iv_on:
                // Hides the yes/no row before a new test is sent, so that an answer always refers
                // to the latest send.
                mResponseSelect.setVisibility(View.INVISIBLE);
                if(mRemoteIds != null && mRemoteIds.size() >0){
                    getRemoteControlTestCode(mRemoteIds.get(mCurrRemoteIndex).toString());
                } else {
                    Toast.makeText(mActivity,getResources().getString(R.string.ir_code_not),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_right:
                addTestCodeIndex();
                break;
            case R.id.tv_no:
                // No means the tested remote did not work, so the same step as the right arrow
                // moves on to the next candidate, wrapping to the first.
                addTestCodeIndex();
                break;
            case R.id.tv_ok:
                // Types 2 and 5 first ask the host to show a dialog, and only then start the full
                // code fetch.
                if(mIndex + 1 == 5 || mIndex + 1 == 2) {
                    mFragmentCallback.execFunction(this, new HashMap<String,Object>(){{
                        put("exec_cmd", "show_dialog");
                    }});
                }
                getRemoteControlCode(mRemoteIds.get(mCurrRemoteIndex).toString());
                mResponseSelect.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void addTestCodeIndex() {
        mResponseSelect.setVisibility(View.INVISIBLE);
        // Example with three ids: the index goes 0, then 1, then 2, then wraps back to 0.
        if(mCurrRemoteIndex < (mRemoteIds.size() - 1)){
            mCurrRemoteIndex ++;
        } else {
            mCurrRemoteIndex = 0;
        }
        refreshTestCodeIndexShow();
    }

    private void subTestCodeIndex() {
        mResponseSelect.setVisibility(View.INVISIBLE);
        // Mirrors addTestCodeIndex in reverse: with three ids, index 0 wraps to 2.
        if(mCurrRemoteIndex > 0){
            mCurrRemoteIndex --;
        } else {
            mCurrRemoteIndex = mRemoteIds.size() - 1;
        }
        refreshTestCodeIndexShow();
    }

    private void refreshTestCodeIndexShow() {
        // Both arrows are shown first and then hidden at the ends of the list. With a single id
        // both arrows end up hidden, because index 0 is both the first and the last position.
        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
        // The counter shows a 1-based position; for example, index 2 of 5 ids shows 3/5.
        mTvCount.setText("测试按键(" + (mCurrRemoteIndex + 1) + "/" +mRemoteIds.size() +")");
        if(mCurrRemoteIndex == 0){
            mIvLeft.setVisibility(View.INVISIBLE);
        }
        if(mCurrRemoteIndex == (mRemoteIds.size()-1)){
            mIvRight.setVisibility(View.INVISIBLE);
        }
    }

    private void getRemoteControlCode(final String rid) {
        // Type 5 uses the no-state variant of the SDK data call with the type id fixed at 5. Every
        // other type uses getIRDataById with mIndex + 1.
        if(mIndex +1 == 5) {
            KookongSDK.getNoStateIRDataById(rid, 5, new IRequestResult<IrDataList>() {
                @Override
                public void onSuccess(String customerData, IrDataList result) {
                    final List<IrData> irDatas = result.getIrDataList();
                    mFragmentCallback.execFunction(IrCodeTestFragment.this, new HashMap<String, Object>() {{
                        put("exec_cmd", "save_device");
                        // Saves a single file at infraredCode/<device
                        // name>/<brand>/遥控码/<rid>.json, with the Gson JSON of the key list as its
                        // bytes. The paths and datas arrays are paired by position.
                        put("paths", new String[]{"infraredCode/" + SmartHomeDevice.getIrDeviceNameById(mIndex) + "/" + getParams().getString("brand_name") + "/遥控码/" + rid + ".json"});
                        put("datas", new byte[][]{mGson.toJson(irDatas).getBytes()});
                    }});
                }

                @Override
                public void onFail(Integer code, String msg) {
                    mFragmentCallback.execFunction(IrCodeTestFragment.this, new HashMap<String, Object>() {{
                        put("exec_cmd", "request_fail");
                    }});
                }
            });
        } else {
            KookongSDK.getIRDataById(rid, mIndex + 1, new IRequestResult<IrDataList>() {
                @Override
                public void onSuccess(String customerData, IrDataList result) {
                    final List<IrData> irDatas = result.getIrDataList();
                    String data = mGson.toJson(irDatas);
                    // Type 1 does not save here. It stores the JSON and the rid in the params and
                    // advances to the next fragment.
                    if (mIndex + 1 == 1) {
                        Bundle bd = getParams();
                        bd.putString("data", data);
                        bd.putString("rid", rid);
                        setParams(bd);
                        mFragmentCallback.nextFragment(IrCodeTestFragment.this);
                    } else if (mIndex + 1 == 2) {
                        // For type 2, a last_params bundle from an earlier step, when present,
                        // carries files that are already prepared. This remote's file is appended
                        // so that all of them are saved in one save_device command.
                        Bundle lastParams = getParams().getBundle("last_params");
                        if (lastParams != null) {
                            String[] paths = lastParams.getStringArray("paths");
                            String[] dataIndexs = lastParams.getStringArray("data_indexs");
                            // One extra slot after the earlier entries holds this remote's data.
                            // For example, two earlier entries give arrays of length 3, with the
                            // new file at index 2.
                            byte[][] datas = new byte[dataIndexs.length + 1][];
                            Bundle bd = lastParams.getBundle("datas");
                            for (int i = 0; i < dataIndexs.length; i++) {
                                // The earlier data sits in the nested datas bundle under the keys
                                // data0, data1 and so on, one key per entry in data_indexs.
                                datas[i] = bd.getByteArray("data" + i);
                            }
                            String[] newPaths = new String[dataIndexs.length + 1];
                            // Copies the earlier paths. The new path goes at position
                            // dataIndexs.length, so paths and data_indexs are expected to have the
                            // same length.
                            System.arraycopy(paths, 0, newPaths, 0, paths.length);
                            // Unlike the single-file saves, this path adds an extra 电视 folder
                            // before the rid file name.
                            newPaths[dataIndexs.length] = "infraredCode/" + SmartHomeDevice.getIrDeviceNameById(mIndex) + "/" + getParams().getString("brand_name") + "/遥控码/电视/" + rid + ".json";
                            datas[dataIndexs.length] = data.getBytes();
                            Map<String, Object> map = new HashMap<>();
                            map.put("exec_cmd", "save_device");
                            map.put("paths", newPaths);
                            map.put("datas", datas);
                            Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: onSuccess: datas = " + datas.length + "  newPaths = " + newPaths.length);
                            mFragmentCallback.execFunction(IrCodeTestFragment.this, map);
                        } else {
                            // With no earlier bundle, type 2 falls back to the same single-file
                            // save used by the other types.
                            mFragmentCallback.execFunction(IrCodeTestFragment.this, new HashMap<String, Object>() {{
                                put("exec_cmd", "save_device");
                                put("paths", new String[]{"infraredCode/" + SmartHomeDevice.getIrDeviceNameById(mIndex) + "/" + getParams().getString("brand_name") + "/遥控码/" + rid + ".json"});
                                put("datas", new byte[][]{mGson.toJson(irDatas).getBytes()});
                            }});
                        }
                    } else {
                        mFragmentCallback.execFunction(IrCodeTestFragment.this, new HashMap<String, Object>() {{
                            put("exec_cmd", "save_device");
                            put("paths", new String[]{"infraredCode/" + SmartHomeDevice.getIrDeviceNameById(mIndex) + "/" + getParams().getString("brand_name") + "/遥控码/" + rid + ".json"});
                            put("datas", new byte[][]{mGson.toJson(irDatas).getBytes()});
                        }});
                    }
                }

                @Override
                public void onFail(Integer code, String msg) {
                    mFragmentCallback.execFunction(IrCodeTestFragment.this, new HashMap<String, Object>() {{
                        put("exec_cmd", "request_fail");
                    }});
                }
            });
        }
    }

    private void getRemoteControlTestCode(String testRid){
        // Asks the SDK for a test record for the remote; only the first IrData in the result is
        // used.
        KookongSDK.testIRDataById(testRid, mIndex + 1, new IRequestResult<IrDataList>() {
            @Override
            public void onSuccess(String customerData, IrDataList result) {
                IrData irData = result.getIrDataList().get(0);
                if ((mIndex + 1) == 5) {
                    // Type 5 builds its test pattern from a KKACManagerV2 seeded with the stored
                    // AC_STATE string, which is empty if none is stored, rather than from one of
                    // the record's keys.
                    KKACManagerV2 acManager = new KKACManagerV2();
                    acManager.initIRData(irData.rid, irData.exts, null);
                    final String acState = DataStoreUtil.i().getString("AC_STATE", "");
                    acManager.setACStateV2FromString(acState);
                    //切换电源状态后得到待测试的空调遥控码
                    acManager.changePowerState();
                    Log.i(TagDefine.FRAGMENT_TAG, "ChooseRemoteControlContent: getACRemoteControlCode: onSuccess: mKKACManager.getACIRPattern() = " + acManager.getACIRPattern());
                    // A null pattern posts MSG_TEST_CODE_IS_NULL and the server is not contacted.
                    if (acManager.getACIRPattern() == null) {
                        HandlerUtils.sendMessage(mMainHandler, MSG_TEST_CODE_IS_NULL);
                    } else {
                        Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: onSuccess: test code  " +
                                getParams().getString("brand_number") + " " + irData.fre + "@" + acManager.getACIRPattern());
                        // The server receives brand_number and a string of the form
                        // frequency@pattern. Its reply arrives in onHttpSuccess or onHttpFailed.
                        mHttpTask.aSyncIrCodeTest(mActivity.getTAG(), getParams().getString("brand_number") ,irData.fre + "@" + acManager.getACIRPattern());
                    }
                } else {
                    // Takes the first key named 电源 (type 2) or 音量+ (other types), matching the
                    // label set in initData, and stops there. A key without a pulse posts
                    // MSG_TEST_CODE_IS_NULL and the scan continues, so several such messages may
                    // be posted.
                    for (int i = 0; i < irData.keys.size(); i++) {
                        IrData.IrKey key = irData.keys.get(i);
                        Log.i(TagDefine.FRAGMENT_TAG, "ChooseRemoteControlContent: getSTBRemoteControlCode: onSuccess: Key Name = " + key.fname);
                        if (key.pulse == null) {
                            HandlerUtils.sendMessage(mMainHandler, MSG_TEST_CODE_IS_NULL);
                        } else {
                            if(key.fname.equals(((mIndex + 1) ==  2) ? "电源" : "音量+")){
                                Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: onSuccess: test code " + irData.fre + "@" + key.pulse);
                                mHttpTask.aSyncIrCodeTest(mActivity.getTAG(),getParams().getString("brand_number"),irData.fre + "@" +key.pulse);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if(code == -3){

                } else if (code == -2){

                } else {

                }
                // Every failure code ends in the same MSG_TEST_CODE_FAILED message, whichever
                // branch above it takes.
                HandlerUtils.sendMessage(mMainHandler, MSG_TEST_CODE_FAILED);
            }
        });
    }

    /**
     * SDK and HTTP callbacks post these codes through mMainHandler, so that the matching view
     * changes run in handleMsg.
     */
    private static final int MSG_DATA_LOAD_SUCCESS = 100;//查询ir id list成功
    private static final int MSG_DATA_LOAD_FAILED = 101;//查询ir id list失败
    private static final int MSG_TEST_CODE_IS_NULL = 102;//测试码为空
    private static final int MSG_TEST_CODE_SUCCESS = 103;//测试遥控码发送成功
    private static final int MSG_TEST_CODE_FAILED = 104;//测试遥控码发送失败


    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            case MSG_DATA_LOAD_SUCCESS:
                // An empty id list only shows a toast; the counter and the arrows keep whatever
                // state they already had.
                if(mRemoteIds.size() >= 1) {
                    mTvCount.setText("测试按键(" + (mCurrRemoteIndex + 1) + "/" + mRemoteIds.size() + ")");
                    refreshTestCodeIndexShow();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.ir_code_not), Toast.LENGTH_SHORT).show();
                }
                break;
            case MSG_DATA_LOAD_FAILED:
                Toast.makeText(mActivity, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;

            case MSG_TEST_CODE_SUCCESS:
                // Only a send confirmed by the server reveals the yes/no row, which lets the user
                // accept or reject the tested remote.
                mResponseSelect.setVisibility(View.VISIBLE);
                break;
            case MSG_TEST_CODE_FAILED:
                Toast.makeText(mActivity, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onHttpFailed(String url, Exception e) {
        super.onHttpFailed(url, e);
        // Only the test-code endpoint is matched here; other URLs get no handling in this method
        // beyond the base class call.
        switch (url){
            case "http://www.voice-host.example:8080/zhongkong/home/testCode":
                HandlerUtils.sendMessage(mMainHandler,MSG_TEST_CODE_FAILED);
                break;
        }
    }

    @Override
    public void onHttpSuccess(String url, String json) {
        super.onHttpSuccess(url, json);
        switch (url){
            case "http://www.voice-host.example:8080/zhongkong/home/testCode":
                try {
                    // A reply whose state is false, or JSON that cannot be parsed or has no usable
                    // state field, is treated as a failed send.
                    if(new JSONObject(json).getBoolean("state")){
                        HandlerUtils.sendMessage(mMainHandler,MSG_TEST_CODE_SUCCESS);
                    } else {
                        HandlerUtils.sendMessage(mMainHandler,MSG_TEST_CODE_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler,MSG_TEST_CODE_FAILED);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound before initData runs, because initData sets the key icon and its
        // label.
        mRootView = setContentView(R.layout.fragment_ir_code_test);
        initView();
        initData();
        return mRootView;
    }

    private void initData() {
        mCurrRemoteIndex = 0;
        mIndex = getParams().getInt("index");
        // Types 2 and 5 test with the 电源 key and the power icon; every other type tests with 音量+.
        if((mIndex + 1 == 5) || (mIndex + 1 == 2)) {
            mIvOn.setImageResource(R.drawable.power_selector);
            mTvKeyName.setText("电源");
        } else {
            mIvOn.setImageResource(R.drawable.vol_add_selector);
            mTvKeyName.setText("音量+");
        }
        // A fresh list is created on every call, so ids from an earlier showing are dropped before
        // the new request returns.
        mRemoteIds = new ArrayList<>();
        // Type 1 looks up remotes by operator: through getIPTV when is_iptv is set, otherwise by
        // operator and area with brand 0. Other types query by brand, with operator and area set
        // to 0.
        if((mIndex + 1) == 1){
            if(getParams().getBoolean("is_iptv", false)){
                getIPTV(getParams().getInt("operater"));
            } else {
                getAllRemoteId(1, 0,getParams().getInt("operater"),getParams().getInt("area_id"));
            }
        }else {
            getAllRemoteId(mIndex + 1, getParams().getInt("brand_id"), 0, 0);
        }
    }

    private void getIPTV(int spId){
        KookongSDK.getIPTV(spId, new IRequestResult<StbList>() {
            @Override
            public void onSuccess(String customerData, StbList result) {
                List<StbList.Stb> stbs = result.stbList;
                for(int i = 0; i<stbs.size(); i++){
                    // Only entries whose bname equals the brand_name param contribute rids. If
                    // none match, the list stays empty and the success message then shows the
                    // no-code toast.
                    if(stbs.get(i).bname.equals(getParams().getString("brand_name"))){
                        Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: getIPTV: onSuccess: bName = " + stbs.get(i).bname);
                        mRemoteIds.clear();
                        for(int j =0; j<stbs.get(i).remotes.size(); j++) {
                            Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: getIPTV: onSuccess: getIPTV rid " + stbs.get(i).remotes.get(j).rid);
                            mRemoteIds.add(stbs.get(i).remotes.get(j).rid);

                        }
                    }
                }
                HandlerUtils.sendMessage(mMainHandler,MSG_DATA_LOAD_SUCCESS);
            }

            @Override
            public void onFail(Integer code, String msg) {
                HandlerUtils.sendMessage(mMainHandler,MSG_DATA_LOAD_FAILED);
            }
        });
    }

    private void getAllRemoteId(int deviceTypeId, int brandId, int spId, int areaId) {
        Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: getAllRemoteId: " + deviceTypeId + "  " + brandId + "  " + spId + "  " + areaId);
        KookongSDK.getAllRemoteIds(deviceTypeId, brandId, spId, areaId, new IRequestResult<RemoteList>() {
            @Override
            public void onSuccess(String customerData, RemoteList result) {
                // Replaces the list object with the one returned by the SDK instead of copying the
                // ids into the existing list.
                mRemoteIds = result.rids;
                Log.i(TagDefine.FRAGMENT_TAG, "IrCodeTestFragment: getAllBrandId: onSuccess: tv remoteids: " + customerData + "   " + Arrays.toString(mRemoteIds.toArray()));
                HandlerUtils.sendMessage(mMainHandler,MSG_DATA_LOAD_SUCCESS);
            }

            @Override
            public void onFail(Integer code, String msg) {
                HandlerUtils.sendMessage(mMainHandler,MSG_DATA_LOAD_FAILED);
            }
        });
    }

    private void initView() {
        mTvCount = mRootView.findViewById(R.id.tv_count);
        mTvKeyName = mRootView.findViewById(R.id.iv_text);
        mIvLeft = mRootView.findViewById(R.id.iv_left);
        mIvRight = mRootView.findViewById(R.id.iv_right);
        mResponseSelect = mRootView.findViewById(R.id.response_select);
        mIvOn = mRootView.findViewById(R.id.iv_on);
        // The arrows and the yes/no row start hidden: the arrows until the id list loads, and the
        // row until a test send is confirmed.
        mIvLeft.setVisibility(View.INVISIBLE);
        mIvRight.setVisibility(View.INVISIBLE);
        mResponseSelect.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, initData rereads the params, restarts at index 0
        // and requests a fresh remote list.
        if(!hidden) {
            initData();
        }
    }
}
