/*
 * Runs a multi-step wizard for adding a home device by swapping fragments inside one container,
 * then saves the result to the server. Each fragment reports back through one shared callback:
 * nextFragment moves the flow forward, and execFunction shows a wait dialog, starts the save or
 * reports a failure. A save runs on a worker thread that uploads the files, sends an add command
 * and starts status polling. The HTTP callbacks then turn the poll result into MSG_SAVE_* messages
 * that close or keep the screen. mCurrFragment tracks the visible step so unhandled HTTP results
 * can be forwarded to it.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.solnodor.voice.R;
import com.solnodor.voice.fragment.BaseFragment;
import com.solnodor.voice.fragment.BrandSelectFragment;
import com.solnodor.voice.fragment.DeviceTypeSelectFragment;
import com.solnodor.voice.fragment.IrCodeTestFragment;
import com.solnodor.voice.fragment.MatchProgramFragment;
import com.solnodor.voice.fragment.SmartHomeDetailFragment;
import com.solnodor.voice.fragment.StbInfoSelectFragment;
import com.solnodor.voice.manager.CmdFactory;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;
import com.solnodor.voice.utils.SharedPreferenceUtils;
import com.solnodor.voice.utils.SmartHomeDevice;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHomeDeviceActivity extends TitleActivity {

    private static final String TAG = "AddHomeDeviceActivity";

    /**
     * Result codes turned into toasts and activity results in handleMsg; the worker thread and the
     * HTTP callbacks send them.
     */
    private static final int MSG_SAVE_SUCCESS = 1001;
    private static final int MSG_SAVE_FAILED = 1002;
    private static final int MSG_SAVE_ERROR = 1003;

    /**
     * These strings serve as the fragment tags that jumpNextFragment switches on and as the keys
     * used in saveState and restoreState, so all three must keep agreeing.
     */
    public static final String FRAGMENT_IR_DEVICE_TYPE = "DeviceTypeSelectFragment";
    public static final String FRAGMENT_BRAND_SELECT = "BrandSelectFragment";
    public static final String FRAGMENT_IR_CODE_TEST = "IrCodeTestFragment";
    public static final String FRAGMENT_MATCH_PROGRAM = "MatchProgramFragment";
    public static final String FRAGMENT_HOME_DETAIL = "SmartHomeDetailFragment";
    public static final String FRAGMENT_STB_INFO_SELECT = "StbInfoSelectFragment";

    private Intent mIntent;
    /**
     * -1 when the intent carries no "type_index" (the flow opens at device type selection); 1 when
     * started from the match-program step (the flow opens at brand selection).
     */
    private int mTypeIndex;
    /**
     * Bundle passed in by the starting screen, handed to the brand step as "last_params".
     */
    private Bundle mBundle;
    /**
     * Created lazily on first use and then reused, so repeated "show_dialog" commands never stack
     * dialogs.
     */
    private Dialog mWaitDialog;

    /**
     * The step on screen, set when a fragment is added or switched to and again whenever a
     * fragment reports its name through resultName.
     */
    private BaseFragment mCurrFragment;
    private BaseFragment mDeviceTypeSelectFragment;
    private BaseFragment mBrandSelectFragment;
    private BaseFragment mIrCodeTestFragment;
    private BaseFragment mMatchProgramFragment;
    private BaseFragment mSmartHomeDetailFragment;
    private BaseFragment mStbInfoSelectFragment;

    private FrameLayout mFragmentGroup;

    /**
     * Single callback shared by every step fragment; it is attached again after state restore
     * because the callback is not part of the saved fragment state.
     */
    private BaseFragment.IFragmentCallback mFragmentCallback = new BaseFragment.IFragmentCallback() {
        @Override
        public void resultName(BaseFragment fragment) {
            // Keeps the title and mCurrFragment in step with whichever fragment reports itself,
            // which also covers fragments shown again by a back-stack pop.
            mTitleName.setText(fragment.getNAME());
            mCurrFragment = fragment;
        }

        @Override
        public void nextFragment(BaseFragment fragment) {
            jumpNextFragment(fragment);
        }

        @Override
        public void backStack(BaseFragment fragment) {

        }

        @Override
        public void exitFragmentAll(boolean isNetSuccess) {

        }

        @Override
        public void execFunction(BaseFragment fragment, Map<String, Object> params) {
            // Commands arrive under "exec_cmd"; a null value makes the String switch throw
            // NullPointerException, and an unknown command does nothing.
            Bundle bd = fragment.getParams();
            String cmd = (String) params.get("exec_cmd");
            switch (cmd) {
                case "show_dialog":
                    showWaitDialog();
                    break;

                // Before the save, any missing fields are filled in on the fragment's own params
                // bundle, so the worker thread reads complete values.
                case "save_device":
                    String alias = bd.getString("alias");
                    if (TextUtils.isEmpty(alias)){
                        int index = bd.getInt("index");
                        // Index 0 looks up name id 1, and any other index is used as is, e.g.
                        // index 3 looks up id 3.
                        alias = SmartHomeDevice.getIrDeviceNameById(index + 1 == 1 ? 1 : index);
                        bd.putString("alias", alias);
                    }
                    String room = bd.getString("room");
                    if (TextUtils.isEmpty(room)) {
                        bd.putString("room", "酒店");
                    }

                    String addr = bd.getString("addrid");
                    if (TextUtils.isEmpty(addr)) {
                        // Falls back to the bound device id stored in shared preferences under
                        // "bind_device_uuid".
                        addr = SharedPreferenceUtils.getString(AddHomeDeviceActivity.this, null, "bind_device_uuid");
                        bd.putString("addrid", addr);
                    }

                    String number = bd.getString("switch_number");
                    if (TextUtils.isEmpty(number)) {
                        // Current time in milliseconds as a decimal string, so two saves made at
                        // different moments get different numbers.
                        number = System.currentTimeMillis() + "";
                        bd.putString("switch_number", number);
                    }
                    // "paths" and "datas" must be a String[] and a byte[][] matched by index; null
                    // paths means a save with no files.
                    mCachedThreadPool.submit(new SaveDeviceThread((String[]) params.get("paths"),
                            (byte[][]) params.get("datas"), bd));
                    break;

                case "request_fail":
                    HandlerUtils.sendMessage(mMainHandler, MSG_SAVE_ERROR);
                    break;
            }
        }
    };

    @Override
    public String getTAG() {
        // The instance started with type index 1 reports a different tag from the first one; this
        // tag is also what SaveDeviceThread passes to startPollCmdStatus.
        if (mTypeIndex == 1) {
            return TAG + "Tv";
        }
        return TAG;
    }

    @Override
    protected void onHttpFailed(String interfaceName, Exception e) {
        super.onHttpFailed(interfaceName, e);

        // Only the control-fail endpoint is handled here; every other failure is passed on to the
        // visible step, if any.
        switch (interfaceName) {
            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                HandlerUtils.sendMessage(mMainHandler, MSG_SAVE_ERROR);
                break;

            default:
                if (mCurrFragment != null) {
                    mCurrFragment.onHttpFailed(interfaceName, e);
                }
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String interfaceName, String body) {
        super.onHttpSuccess(interfaceName, body);

        switch (interfaceName) {
            // Status poll reply: only when both the outer and the inner "status" are 0 is polling
            // cancelled and success reported. Any other value leaves the poll running, and a JSON
            // error is only logged.
            case "http://www.voice-server.example:8080/zhongkong/control/status":
                try {
                    Log.i("VOICE_Activity", "DeviceRemoteControlActivity: onSuccess: QUERY_STATUS " + body);
                    JSONObject jsonRoot = new JSONObject(body);
                    int retStatus = jsonRoot.getInt("status");
                    if (retStatus == 0) {
                        JSONObject dataObj = jsonRoot.getJSONObject("data");
                        if (dataObj.getInt("status") == 0) {
                            mHttpTask.cancelPollCmdStatus();
                            HandlerUtils.sendMessage(mMainHandler, MSG_SAVE_SUCCESS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "http://www.voice-server.example:8080/zhongkong/control/fail":
                HandlerUtils.sendMessage(mMainHandler, MSG_SAVE_ERROR);
                break;

            // Results not meant for this screen are forwarded to the visible step so fragments can
            // handle their own requests.
            default:
                if (mCurrFragment != null) {
                    mCurrFragment.onHttpSuccess(interfaceName, body);
                }
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        // The wait dialog is dismissed for every message, whatever its code, before the toast is
        // chosen.
        dismissDialog();

        switch (msg.what) {
            case MSG_SAVE_SUCCESS:
                Toast.makeText(this, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the screen that started this one, including a parent instance of
                // this activity, close as well.
                setResult(RESULT_OK, new Intent());
                finish();
                break;

            case MSG_SAVE_ERROR:
                // A network error only shows a toast and keeps the wizard open, so the user can
                // try the save again.
                Toast.makeText(this, getResources().getString(R.string.network_is_poor), Toast.LENGTH_SHORT).show();
                break;

            case MSG_SAVE_FAILED:
                Toast.makeText(this, getResources().getString(R.string.add_fail_repeat), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1000 is the one actionStart uses; when the nested instance finishes OK
            // this instance finishes too, so the whole chain closes together.
            case 1000:
                if (resultCode == RESULT_OK) {
                    Log.i("VOICE_Activity", TAG + ": onActivityResult:" +
                            " requestCode = " + requestCode + "  resultCode = " + resultCode);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent runs before super.onCreate so that mTypeIndex, and with it getTAG, already
        // hold their final values during the base class setup.
        parseIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_device);
        initView();

        // On recreation the fragment manager restores the fragments itself, so only the references
        // and callbacks are picked up again; adding new ones would duplicate them.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            restoreState(savedInstanceState);
        }
    }

    private void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(this,
                    getResources().getString(R.string.commiting_plase_wait));
        }

        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    private void dismissDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    private void initFragment() {
        // Both start steps get default type id 16 and brand id 1 in their params, which later
        // steps may replace.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bd = new Bundle();
        bd.putString("type_number", SmartHomeDevice.getDeviceTypeId(16));
        bd.putString("brand_number", SmartHomeDevice.getDeviceBrandId(1));
        // The start step is added without a back-stack entry, so pressing back on it leaves the
        // activity. A type index other than -1 or 1 commits an empty transaction.
        if (mTypeIndex == -1) {
            mDeviceTypeSelectFragment = new DeviceTypeSelectFragment();
            mDeviceTypeSelectFragment.setFragmentCallback(mFragmentCallback);
            mDeviceTypeSelectFragment.setParams(bd);
            if (mDeviceTypeSelectFragment.isAdded()) {
                ft.remove(mDeviceTypeSelectFragment);
            }
            ft.add(R.id.fragment_group, mDeviceTypeSelectFragment, mDeviceTypeSelectFragment.getTAG());
            mCurrFragment = mDeviceTypeSelectFragment;
        } else if (mTypeIndex == 1) {
            // Starts the brand step with index 1 and the parent's bundle as "last_params".
            bd.putInt("index", mTypeIndex);
            bd.putBundle("last_params", mBundle);
            mBrandSelectFragment = new BrandSelectFragment();
            mBrandSelectFragment.setFragmentCallback(mFragmentCallback);
            mBrandSelectFragment.setParams(bd);
            if (mBrandSelectFragment.isAdded()) {
                ft.remove(mBrandSelectFragment);
            }
            ft.add(R.id.fragment_group, mBrandSelectFragment, mBrandSelectFragment.getTAG());
            mCurrFragment = mBrandSelectFragment;
        }
        ft.commit();
    }

    private void jumpNextFragment(BaseFragment fragment) {
        Log.i("VOICE_Activity", TAG + ": jumpNextFragment: " + fragment.getTAG());
        // The finished fragment's params become the next step's params, so choices made so far
        // travel forward in one bundle.
        final Bundle bd = fragment.getParams();

        // Routing depends on which step finished. Device type goes to detail for index -1, to STB
        // info for index 0 and to brand selection otherwise. STB info goes to brand selection for
        // type 1 and to code testing otherwise. Brand goes to code testing, and code testing goes
        // to program matching.
        switch (fragment.getTAG()) {
            case FRAGMENT_IR_DEVICE_TYPE:
                int index = bd.getInt("index");
                if (index == -1) {
                    // Step fragments are created once and reused; the callback and params are set
                    // again on each visit so the newest bundle replaces older ones.
                    if (mSmartHomeDetailFragment == null) {
                        mSmartHomeDetailFragment = new SmartHomeDetailFragment();
                    }
                    mSmartHomeDetailFragment.setFragmentCallback(mFragmentCallback);
                    mSmartHomeDetailFragment.setParams(bd);
                    switchFragment(fragment, mSmartHomeDetailFragment);
                } else if (index + 1 == 1) {
                    if (mStbInfoSelectFragment == null) {
                        mStbInfoSelectFragment = new StbInfoSelectFragment();
                    }
                    mStbInfoSelectFragment.setFragmentCallback(mFragmentCallback);
                    mStbInfoSelectFragment.setParams(bd);
                    switchFragment(fragment, mStbInfoSelectFragment);
                } else {
                    if (mBrandSelectFragment == null) {
                        mBrandSelectFragment = new BrandSelectFragment();
                    }
                    mBrandSelectFragment.setFragmentCallback(mFragmentCallback);
                    mBrandSelectFragment.setParams(bd);
                    switchFragment(fragment, mBrandSelectFragment);
                }
                break;

            case FRAGMENT_STB_INFO_SELECT:
                int type = bd.getInt("type");
                if (type == 1) {
                    if (mBrandSelectFragment == null) {
                        mBrandSelectFragment = new BrandSelectFragment();
                    }
                    mBrandSelectFragment.setFragmentCallback(mFragmentCallback);
                    mBrandSelectFragment.setParams(bd);
                    switchFragment(fragment, mBrandSelectFragment);
                } else {
                    if (mIrCodeTestFragment == null) {
                        mIrCodeTestFragment = new IrCodeTestFragment();
                    }
                    mIrCodeTestFragment.setFragmentCallback(mFragmentCallback);
                    mIrCodeTestFragment.setParams(bd);
                    switchFragment(fragment, mIrCodeTestFragment);
                }
                break;

            case FRAGMENT_BRAND_SELECT:
                if (mIrCodeTestFragment == null) {
                    mIrCodeTestFragment = new IrCodeTestFragment();
                }
                mIrCodeTestFragment.setFragmentCallback(mFragmentCallback);
                mIrCodeTestFragment.setParams(bd);
                switchFragment(fragment, mIrCodeTestFragment);
                break;

            case FRAGMENT_IR_CODE_TEST:
                if (mMatchProgramFragment == null) {
                    mMatchProgramFragment = new MatchProgramFragment();
                }
                mMatchProgramFragment.setFragmentCallback(mFragmentCallback);
                mMatchProgramFragment.setParams(bd);
                switchFragment(fragment, mMatchProgramFragment);
                break;

            case FRAGMENT_MATCH_PROGRAM:
                // The last step does not switch fragments; it opens a new instance of this
                // activity at the brand step, with request code 1000.
                actionStart(this, 1, bd);
                break;
        }
    }

    private void switchFragment(BaseFragment currFragment, BaseFragment toFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first pair animates forward moves and the second pair animates the matching
        // back-stack pop.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // The previous step is hidden, not removed, so a back press can show it again with its
        // state intact.
        if (currFragment != null) {
            ft.hide(currFragment);
        }
        if (!toFragment.isAdded()) {
            ft.add(R.id.fragment_group, toFragment, toFragment.getTAG());
        } else {
            ft.show(toFragment);
        }
        mCurrFragment = toFragment;
        // Each switch is one back-stack entry, so back undoes exactly one step.
        ft.addToBackStack(null).commit();
    }

    private void restoreState(Bundle state) {
        mDeviceTypeSelectFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_IR_DEVICE_TYPE);
        if (mDeviceTypeSelectFragment != null) {
            mDeviceTypeSelectFragment.setFragmentCallback(mFragmentCallback);
        }

        mStbInfoSelectFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_STB_INFO_SELECT);
        if (mStbInfoSelectFragment != null) {
            mStbInfoSelectFragment.setFragmentCallback(mFragmentCallback);
        }

        mBrandSelectFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_BRAND_SELECT);
        if (mBrandSelectFragment != null) {
            mBrandSelectFragment.setFragmentCallback(mFragmentCallback);
        }

        mIrCodeTestFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_IR_CODE_TEST);
        if (mIrCodeTestFragment != null) {
            mIrCodeTestFragment.setFragmentCallback(mFragmentCallback);
        }

        mMatchProgramFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_MATCH_PROGRAM);
        if (mMatchProgramFragment != null) {
            mMatchProgramFragment.setFragmentCallback(mFragmentCallback);
        }

        mSmartHomeDetailFragment = (BaseFragment) getSupportFragmentManager().
                getFragment(state, FRAGMENT_HOME_DETAIL);
        if (mSmartHomeDetailFragment != null) {
            mSmartHomeDetailFragment.setFragmentCallback(mFragmentCallback);
        }

        // The current step is looked up by its saved tag, which only works because each fragment's
        // tag equals the key it was stored under.
        String tag = state.getString("curr_fragment_tag");
        mCurrFragment = (BaseFragment) getSupportFragmentManager().getFragment(state, tag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    private void saveState(Bundle state) {
        // Only fragments already added to the manager are stored; putFragment needs a fragment
        // that the manager currently holds.
        if (mCurrFragment != null) {
            state.putString("curr_fragment_tag", mCurrFragment.getTAG());
        }

        if (mDeviceTypeSelectFragment != null && mDeviceTypeSelectFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_IR_DEVICE_TYPE, mDeviceTypeSelectFragment);
        }

        if (mStbInfoSelectFragment != null && mStbInfoSelectFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_STB_INFO_SELECT, mStbInfoSelectFragment);
        }

        if (mBrandSelectFragment != null && mBrandSelectFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_BRAND_SELECT, mBrandSelectFragment);
        }

        if (mIrCodeTestFragment != null && mIrCodeTestFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_IR_CODE_TEST, mIrCodeTestFragment);
        }

        if (mMatchProgramFragment != null && mMatchProgramFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_MATCH_PROGRAM, mMatchProgramFragment);
        }

        if (mSmartHomeDetailFragment != null && mSmartHomeDetailFragment.isAdded()) {
            getSupportFragmentManager().putFragment(state, FRAGMENT_HOME_DETAIL, mSmartHomeDetailFragment);
        }
    }

    private void initView() {

    }

    @Override
    protected void btnClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Routed through onBackPressed so the fragment back stack is popped one step at a
                // time before the activity closes.
                onBackPressed();
                break;
        }
    }

    private void parseIntent() {
        mIntent = getIntent();
        mBundle = mIntent.getBundleExtra("bundle");
        // -1 is the default, so a plain launch without extras starts at device type selection.
        mTypeIndex = mIntent.getIntExtra("type_index", -1);
    }

    /**
     * Starts another instance for a result with request code 1000, which onActivityResult checks.
     */
    public static void actionStart(BaseActivity activity, int index, Bundle bundle) {
        Intent intent = new Intent(activity, AddHomeDeviceActivity.class);
        intent.putExtra("type_index", index);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Performs one save: uploads the files, sends the add-device command and starts status
     * polling, posting MSG_SAVE_ERROR on any failure before polling begins.
     */
    private class SaveDeviceThread implements Runnable {

        /**
         * Local paths and their contents, paired by index; datas needs at least as many entries as
         * paths, or the upload loop throws ArrayIndexOutOfBoundsException.
         */
        private String[] paths;
        private byte[][] datas;
        private Bundle params;

        public SaveDeviceThread(String[] paths, byte[][] datas, Bundle params) {
            this.paths = paths;
            this.datas = datas;
            this.params = params;
        }

        @Override
        public void run() {
            String ret = null;
            // ret is null if any upload throws, and then the save ends in MSG_SAVE_ERROR.
            // With no paths at all, ret is set to "" so the add command is still sent without
            // files.
            if (paths != null) {
                try {
                    for (int i = 0; i < paths.length; i++) {
                        // Only the last upload's return value is kept, and it serves just as a
                        // non-null success flag. An empty paths array leaves ret null, so that
                        // case also ends in MSG_SAVE_ERROR.
                        ret = mOSSTask.syncUpload(paths[i], datas[i]);
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    ret = null;
                } catch (ServiceException e) {
                    e.printStackTrace();
                    ret = null;
                }
            } else {
                ret = "";
            }

            if (ret != null) {
                StringBuilder builder = null;
                if (paths != null) {
                    builder = new StringBuilder();
                    for (int i = 0; i < paths.length; i++) {
                        if (i > 0)
                            builder.append("@");
                        builder.append(paths[i]);
                    }
                }

                try {
                    String data = ParseServerData.packAddHomeDeviceData(params.getString("type_number"),
                            params.getString("brand_number"), params.getString("room"), params.getString("alias"),
                            params.getString("addrid"), params.getString("switch_number"),
                            builder == null ? "" : builder.toString());
                    CmdFactory.ControlCmdBean cmd = CmdFactory.addHomeDevice(data);
                    ret = mHttpTask.syncCommitControlCmd(cmd);
                    JSONObject jsonRoot = new JSONObject(ret);
                    int retStatus = jsonRoot.getInt("status");
                    // Status 0 means the command was accepted. Polling then takes over and the
                    // outcome arrives later through onHttpSuccess, so this path returns without
                    // sending a message.
                    if (retStatus == 0) {
                        mHttpTask.startPollCmdStatus(getTAG());
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("VOICE_Activity", "SaveDeviceThread: run: pack AddHomeDeviceData error !!!");
                }
            }
            // Reached on an upload failure, a non-zero commit status or a JSON error; it ends the
            // save attempt with the network-error toast.
            HandlerUtils.sendMessage(mMainHandler, MSG_SAVE_ERROR);
        }
    }
}
