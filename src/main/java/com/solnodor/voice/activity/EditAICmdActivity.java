/*
 * Hosts a multi-step editor for one AI command, built from pages (fragments) stacked in one
 * container and driven by the pages themselves through mFragmentCallback. The first page is added
 * on a fresh start. Each nextFragment callback goes through jumpNextFragment, which picks the
 * following page from the current page's tag and its "operation" param, hides the old page and
 * pushes the change on the back stack. Pages read and write the shared mAICmdBean through
 * execFunction, and "save_data" packs it and sends an add or update request. Answers to those two
 * requests become handler messages that show a toast and may finish the activity; every other HTTP
 * answer goes to mCurrFragment.
 */
package com.solnodor.voice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.bean.AICmdBean;
import com.solnodor.voice.fragment.BaseFragment;
import com.solnodor.voice.fragment.HomeControlFragment;
import com.solnodor.voice.fragment.InputAICmdFragment;
import com.solnodor.voice.fragment.PlayAudioFragment;
import com.solnodor.voice.fragment.QueryWeatherFragment;
import com.solnodor.voice.fragment.SelectAIControlFragment;
import com.solnodor.voice.fragment.XiaoYingSpeakFragment;
import com.solnodor.voice.utils.DialogUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ParseServerData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击添加AI命令或者修改AI命令  需要跳转到编辑AI命令页面
 *
 *              第一层：添加AI命令界面  修改AI命令
 *              第二层：选择AI控制
 *              第三层：小影说话 / 查询天气 / 家居控制 / 播放音频
 */

public class EditAICmdActivity extends TitleActivity{
    /**
     * These names serve twice: as Bundle keys in saveState and restoreState, and as case labels
     * that jumpNextFragment compares with a page's getTAG(), so a page only advances when its
     * getTAG() returns the matching string.
     */
    public static final String FRAGMENT_INPUT_AI_CMD = "InputAICmdFragment";
    public static final String FRAGMENT_SELECT_CONTROL = "SelectAIControlFragment";
    public static final String FRAGMENT_SPEAK_XIAOYING = "XiaoYingSpeakFragment";
    public static final String FRAGMENT_QUERY_WEATHER = "QueryWeatherFragment";
    public static final String FRAGMENT_HOME_CONTROL = "HomeControlFragment";
    public static final String FRAGMENT_PLAY_AUDIO = "PlayAudioFragment";

    private static final String TAG = "EditAICmdActivity";

    /**
     * Page on top of the container; it gets the HTTP answers not claimed here and the first say on
     * Back, so every path that changes the visible page (initFragment, switchFragment,
     * restoreState, onBackPressed) resets it.
     */
    private BaseFragment mCurrFragment;
    /**
     * Each page is created lazily and then kept, so going forward to it again reuses the same
     * instance.
     */
    private BaseFragment mInputAICmdFragment;
    private BaseFragment mSelectAIControlFragment;                  //0层 -- > 1层fragment
    private BaseFragment mXiaoYingSpeakFragment;                    //1层 ->2层fragment
    private BaseFragment mQueryWeatherFragment;
    private BaseFragment mHomeControlFragment;
    private BaseFragment mPlayAudioFragment;

    private FrameLayout mFragmentGroup;

    //所有Fragment的参数，通过Bundle作为载体携带，Fragment有一个要求是有一个无参的构造函数，Fragment有其自身的生命周期，所以很方便的传递参数就是通过Bundle
    private AICmdBean mAICmdBean;
    /**
     * Created on the first showWaitDialog and reused afterwards.
     */
    private Dialog mWaitDialog;
    private Intent mIntent;

    /**
     * Result codes posted to mMainHandler by the HTTP callbacks and turned into toasts by
     * handleMsg.
     */
    private static final int MSG_ADD_AI_CMD_SUCCESS = 100;
    private static final int MSG_ADD_AI_CMD_FAILED = 101;
    private static final int MSG_ADD_AI_CMD_EXIST = 102;

    private static final int MSG_UPDATE_AI_CMD_SUCCESS = 103;
    private static final int MSG_UPDATE_AI_CMD_FAILED = 104;

    /**
     * Hands the command over under the "bean" extra that parseIntent reads; saveData later adds
     * the command when the bean's id is -1 and updates it otherwise.
     */
    public static void actionStart(BaseActivity activity , AICmdBean bean){
        Intent intent = new Intent(activity , EditAICmdActivity.class);
        intent.putExtra("bean" , bean);
        activity.startActivity(intent);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void handleMsg(Message msg) {
        // Every message closes the wait dialog first. Success and the "exists" answer finish the
        // activity; both failures only show a toast, leaving the editor open so the user can save
        // again.
        super.handleMsg(msg);
        dismissDialog();
        switch(msg.what){
            case MSG_ADD_AI_CMD_SUCCESS:
                Toast.makeText(this , getResources().getString(R.string.added_success) , Toast.LENGTH_SHORT).show();
                finish();
                break;

            case MSG_ADD_AI_CMD_FAILED:
                Toast.makeText(this , getResources().getString(R.string.added_failed) , Toast.LENGTH_SHORT).show();
                break;

            case MSG_ADD_AI_CMD_EXIST:
                Toast.makeText(this , getResources().getString(R.string.ai_cmd_exist) , Toast.LENGTH_SHORT).show();
                finish();
                break;

            case MSG_UPDATE_AI_CMD_SUCCESS:
                Toast.makeText(this , getResources().getString(R.string.update_success) , Toast.LENGTH_SHORT).show();
                finish();
                break;

            case MSG_UPDATE_AI_CMD_FAILED:
                Toast.makeText(this , getResources().getString(R.string.update_failed) , Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void btnClick(View v) {
        // The title back button takes the same path as the hardware Back, so the current page gets
        // its say first.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }



    @Override
    protected void onHttpFailed(String url, Exception e) {
        // Failures of the add or update request become the matching failure message; any other URL
        // belongs to a request a page started, so it is passed to the visible page.
        super.onHttpFailed(url, e);
        switch(url){
            case "http://voice-server.example:8080/zhongkong/user/custom/control/add":
                HandlerUtils.sendMessage(mMainHandler , MSG_ADD_AI_CMD_FAILED);
                break;

            case "http://voice-server.example:8080/zhongkong/user/custom/control/update":
                HandlerUtils.sendMessage(mMainHandler , MSG_UPDATE_AI_CMD_FAILED);
                break;

            default:
                /* 通知当前的fragment处理 */
                if(mCurrFragment != null){
                    mCurrFragment.onHttpFailed(url , e);
                }
                break;
        }
    }

    @Override
    protected void onHttpSuccess(String url, String result) {
        // Same routing as onHttpFailed. For add, status 0 means success, 1002 gives the "exists"
        // message and any other value failure; for update only 0 succeeds. Unparseable JSON counts
        // as failure. For example, a result of {"status":1002} on the add URL posts
        // MSG_ADD_AI_CMD_EXIST.
        super.onHttpSuccess(url, result);
        JSONObject jsonObject = null;
        // Placeholder only; getInt throws JSONException when "status" is missing, so -1 is never
        // compared, and the request is reported as failed.
        int status = -1; //服务器返回的状态
        switch(url){
            case "http://voice-server.example:8080/zhongkong/user/custom/control/add":
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    if (status == 0) {
                        HandlerUtils.sendMessage(mMainHandler, MSG_ADD_AI_CMD_SUCCESS);
                    } else if(status == 1002){
                        HandlerUtils.sendMessage(mMainHandler , MSG_ADD_AI_CMD_EXIST);
                    }else{
                        HandlerUtils.sendMessage(mMainHandler, MSG_ADD_AI_CMD_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler, MSG_ADD_AI_CMD_FAILED);
                }
                break;

            case "http://voice-server.example:8080/zhongkong/user/custom/control/update":
                try {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getInt("status");
                    if (status == 0) {
                        HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_AI_CMD_SUCCESS);
                    }else{
                        HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_AI_CMD_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler, MSG_UPDATE_AI_CMD_FAILED);
                }
                break;

            default:
                //通知mCurrFragment的操作
                if(mCurrFragment != null){
                    mCurrFragment.onHttpSuccess(url , result);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_aicmd);

        // parseIntent runs first so that, on recreation, restoreState can replace the intent's
        // bean with the one saved in the Bundle, keeping edits made before recreation.
        parseIntent();
        initView();

        // On recreation the FragmentManager brings the pages back by itself; adding the first page
        // again here would stack a second copy, so only references and callbacks are restored.
        if(savedInstanceState == null){
            initFragment();
        }else{
            //非空 ， 说明此时的Activity是内存重启回来的
            restoreState(savedInstanceState);
        }
    }

    /**
     * The first page is added under its getTAG() and is not put on the back stack, so Back from it
     * leaves the activity.
     */
    private void initFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mInputAICmdFragment = new InputAICmdFragment();
        mInputAICmdFragment.setFragmentCallback(mFragmentCallback);
        if(mInputAICmdFragment.isAdded()){
            transaction.remove(mInputAICmdFragment);
        }
        //一个参数：父容器 ， 第二个参数 ：当前需要添加的fragment // 第三个参数：自定义的为这个fragment创建的唯一Tag , 可以根据这个找到具体的fragment
        transaction.add(R.id.fragment_group , mInputAICmdFragment , mInputAICmdFragment.getTAG());
        mCurrFragment = mInputAICmdFragment;    //最一开始的界面
        transaction.commit();
    }

    private void initView() {

    }

    private void restoreState(Bundle savedInstanceState) {
        // Looks up each page saved by saveState; a page never opened has no entry and stays null
        // until jumpNextFragment creates it. Callbacks are set again so the restored pages report
        // to this activity instance's mFragmentCallback.
        mInputAICmdFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_INPUT_AI_CMD);
        if(mInputAICmdFragment != null){
            mInputAICmdFragment.setFragmentCallback(mFragmentCallback);
        }
        mSelectAIControlFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_SELECT_CONTROL);
        if(mSelectAIControlFragment != null){
            mSelectAIControlFragment.setFragmentCallback(mFragmentCallback);
        }
        mXiaoYingSpeakFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_SPEAK_XIAOYING);
        if(mXiaoYingSpeakFragment != null){
            mXiaoYingSpeakFragment.setFragmentCallback(mFragmentCallback);
        }
        mQueryWeatherFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_QUERY_WEATHER);
        if(mQueryWeatherFragment != null){
            mQueryWeatherFragment.setFragmentCallback(mFragmentCallback);
        }
        mHomeControlFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_HOME_CONTROL);
        if(mHomeControlFragment != null){
            mHomeControlFragment.setFragmentCallback(mFragmentCallback);
        }
        mPlayAudioFragment = (BaseFragment)getSupportFragmentManager().getFragment(savedInstanceState , FRAGMENT_PLAY_AUDIO);
        if(mPlayAudioFragment != null){
            mPlayAudioFragment.setFragmentCallback(mFragmentCallback);
        }

        // Null when saveState had no bean to store.
        mAICmdBean = savedInstanceState.getParcelable("ai_cmd");
        // The page that was showing receives the HTTP answers and Back presses again.
        String currTag = savedInstanceState.getString("curr_fragment_tag");
        for (BaseFragment fragment : new BaseFragment[]{mInputAICmdFragment, mSelectAIControlFragment,
                mXiaoYingSpeakFragment, mQueryWeatherFragment, mHomeControlFragment, mPlayAudioFragment}) {
            if (fragment != null && TextUtils.equals(fragment.getTAG(), currTag)) {
                mCurrFragment = fragment;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // saveState writes its page entries and the bean into the same Bundle that super then
        // saves; restoreState reads them back under the same keys.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * outState : 将存在的Fragment缓存下来，相同的Fragment就下次就会重复利用，mCurrFragment就是添加的时候一起保存的tag
     * @param outState
     */
    private void saveState(Bundle outState) {
        if(mCurrFragment != null){
            // Stored so restoreState can match it against the restored pages' getTAG().
            outState.putString("curr_fragment_tag" , mCurrFragment.getTAG());
        }
        // The support library's putFragment throws for a fragment this manager does not hold,
        // hence the isAdded check before each entry.
        if(mInputAICmdFragment != null && mInputAICmdFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_INPUT_AI_CMD , mInputAICmdFragment);
        }
        if(mSelectAIControlFragment != null && mSelectAIControlFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_SELECT_CONTROL , mSelectAIControlFragment);
        }
        if(mXiaoYingSpeakFragment != null && mXiaoYingSpeakFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_SPEAK_XIAOYING , mXiaoYingSpeakFragment);
        }
        if(mQueryWeatherFragment != null && mQueryWeatherFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_QUERY_WEATHER , mQueryWeatherFragment);
        }
        if(mHomeControlFragment != null && mHomeControlFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_HOME_CONTROL , mHomeControlFragment);
        }
        if(mPlayAudioFragment != null && mPlayAudioFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState , FRAGMENT_PLAY_AUDIO , mPlayAudioFragment);
        }

        // Keeps the edited command across recreation; restoreState reads it back under "ai_cmd".
        if(mAICmdBean != null){
            outState.putParcelable("ai_cmd" , mAICmdBean);
        }
    }


    /**
     * 隐藏当前的fragment，显示（或添加）下一个fragment，并加入返回栈
     * @param fromFragment
     * @param toFragment
     */
    private void switchFragment(BaseFragment fromFragment , BaseFragment toFragment){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The order is enter, exit, pop enter, pop exit; the last two play when Back reverses this
        // step.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left,R.anim.slide_out_right);

        if(fromFragment != null){
            transaction.hide(fromFragment);
        }
        // A page still in the container is shown instead of being added a second time.
        if(!toFragment.isAdded()){
            transaction.add(R.id.fragment_group , toFragment);
        }else{
            //可以重新利用
            transaction.show(toFragment);
        }

        // Set before commit; the transaction runs later, but HTTP answers and Back already go to
        // the new page.
        mCurrFragment = toFragment;
        //把fragment放入Activity的任务栈 + 提交事务
        transaction.addToBackStack(null).commit();
    }

    /**
     * 根据当前Fragment决定需要跳转到哪个Fragment
     * @param fromFragment
     */
    private void jumpNextFragment(BaseFragment fromFragment){
        Log.i("VOICE_Activity", TAG + " jumpNextFragment: " + fromFragment.getTAG());
        BaseFragment nextFragment = null;
        // Params come from the page asking to move on; only the control-selection page's
        // "operation" value is read.
        Bundle params = fromFragment.getParams();
        // From the input page the next page is always the selection page. From the selection page
        // with operation "weather", nextFragment becomes the existing or newly made
        // QueryWeatherFragment. Any other tag or operation leaves nextFragment null, and the call
        // does nothing.
        switch(fromFragment.getTAG()){
            case EditAICmdActivity.FRAGMENT_INPUT_AI_CMD:
                if(mSelectAIControlFragment == null){
                    mSelectAIControlFragment = new SelectAIControlFragment();
                }
                nextFragment = mSelectAIControlFragment;
                break;
            case EditAICmdActivity.FRAGMENT_SELECT_CONTROL:
                switch(params.getString("operation")){
                    case "speak":
                        if(mXiaoYingSpeakFragment == null){
                            mXiaoYingSpeakFragment = new XiaoYingSpeakFragment();
                        }
                        nextFragment = mXiaoYingSpeakFragment;
                        break;

                    case "weather":
                        if(mQueryWeatherFragment == null){
                            mQueryWeatherFragment = new QueryWeatherFragment();
                        }
                        nextFragment = mQueryWeatherFragment;
                        break;

                    case "song":
                        if(mPlayAudioFragment == null){
                            mPlayAudioFragment = new PlayAudioFragment();
                        }
                        nextFragment = mPlayAudioFragment;
                        break;

                    case "home":
                        if(mHomeControlFragment == null){
                            mHomeControlFragment = new HomeControlFragment();
                        }
                        nextFragment = mHomeControlFragment;
                        break;

                    default:
                        break;
                }

                break;


            default:
                break;
        }

        if(nextFragment != null){
            // Set on every jump because the page may have been created just above.
            nextFragment.setFragmentCallback(mFragmentCallback);
            switchFragment(fromFragment , nextFragment);
        }
    }

    /**
     * Pages call back here; backStack and exitFragmentAll do nothing in this activity.
     */
    private BaseFragment.IFragmentCallback mFragmentCallback = new BaseFragment.IFragmentCallback() {
        @Override
        public void backStack(BaseFragment fragment) {

        }

        @Override
        public void resultName(BaseFragment fragment) {
            // The page's getNAME() becomes the title text.
            mTitleName.setText(fragment.getNAME());
        }

        @Override
        public void nextFragment(BaseFragment fragment) {
            jumpNextFragment(fragment);
        }

        @Override
        public void exitFragmentAll(boolean isNetwork) {

        }

        @Override
        public void execFunction(BaseFragment fragment, Map<String, Object> args) {
            // "exec_cmd" picks the action. "set_data" takes the bean a page stored under "bean" in
            // its params as the shared command. "get_data" writes the shared bean into the page's
            // params, creating the Bundle if needed. "save_data" sends the shared bean to the
            // server. An unlisted command does nothing.
            if(args != null){
                String exec_cmd = (String)args.get("exec_cmd");
                switch(exec_cmd){
                    case "set_data":
                        mAICmdBean = fragment.getParams().getParcelable("bean");
                        break;

                    case "save_data":
                        saveData();
                        break;

                    case "get_data":
                        if(fragment.getParams() == null){
                            fragment.setParams(new Bundle());
                        }
                        fragment.getParams().putParcelable("bean" , mAICmdBean);    //bean来源于EditAICmdActivity
                        break;
                }
            }
        }
    };

    /**
     * 显示添加或者修改对话框
     */
    private void showWaitDialog(){
        // Built once and reused across saves; show() is skipped when it is already up.
        if(mWaitDialog == null) {
            mWaitDialog = DialogUtils.createWaitDialog(this, getResources().getString(R.string.commiting_plase_wait));
        }
        if(!mWaitDialog.isShowing()){
            mWaitDialog.show();
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog(){
        // Does nothing if no dialog was ever made or it is already closed; handleMsg relies on
        // this by calling it for every message.
        if(mWaitDialog != null){
            if(mWaitDialog.isShowing()){
                mWaitDialog.dismiss();
            }
        }
    }

    private void saveData() {
        // The dialog stays up until handleMsg gets the request's result, except on the
        // empty-content path below, which closes it at once.
        showWaitDialog();
        /* 导入服务器的格式 */
        String jsonStr = ParseServerData.packAICmd(mAICmdBean);
        // An empty JSON array counts as no content, just like an empty string; no request is sent
        // then.
        if(TextUtils.isEmpty(jsonStr) || TextUtils.equals(jsonStr , "[]")){ //没有任何控制内容
            Log.e("VOICE_Activity", "EditAICmdActivity: saveData: json data is null error !!!");
            Toast.makeText(this, getResources().getText(R.string.control_is_empty), Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        /* id为-1时添加自定义的AI命令 */
        if(mAICmdBean.getId() == -1){
            // Both requests carry this activity's tag and answer through onHttpSuccess or
            // onHttpFailed, where the URL tells them apart.
            mHttpTask.aSyncAddAICmd(getTAG() , mAICmdBean.getCmdWord() , jsonStr);
        }else{
            /* 修改自定义的AI命令     id      AI语音命令      AI设备操作内容 */
            mHttpTask.aSyncUpdateAICmd(getTAG() , mAICmdBean.getId() , mAICmdBean.getCmdWord() , jsonStr);
        }
    }

    @Override
    public void onBackPressed() {
        // The page's own handling runs first, but its return value is only logged. It does not
        // stop the default Back below, which pops the last switch or finishes the activity when
        // the back stack is empty.
        if(mCurrFragment != null){
            if(mCurrFragment.onBackPressed()){
                Log.i("VOICE_Activity", TAG + ": onBackPressed: Fragment back!!! " + mCurrFragment.getTAG());
            }
        }
        super.onBackPressed();
        // The pop has run at once; the page it shows again is the current one from now on.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Hidden pages are skipped, so the page shown again by the reversed hide becomes
            // current.
            if (fragment instanceof BaseFragment && !fragment.isHidden()) {
                mCurrFragment = (BaseFragment) fragment;
            }
        }
    }


    private void parseIntent() {
        mIntent = getIntent();
        // Null if the activity was started without the "bean" extra that actionStart puts.
        mAICmdBean = mIntent.getParcelableExtra("bean");
    }

}
