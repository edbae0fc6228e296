/*
 * One screen handles both registration and password reset, chosen by the "start_type" extra that
 * actionStart sets. Asking for a code generates it with TxtUtils, remembers the code and the phone
 * it went to, asks mHttpTask to send it by SMS, and starts a countdown on the button driven by
 * delayed handler messages. Submitting validates the phone, the password and the code, then asks
 * the server whether the phone is registered. That reply picks the next request: register for a
 * new number in register mode, or a password update for a known number in reset mode; the other
 * combinations show a toast. All HTTP results become handler messages that are acted on in
 * handleMsg.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solnodor.voice.R;
import com.solnodor.voice.utils.CheckUtils;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.TxtUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func 注册和忘记密码的界面
 */

public class RegisterActivity extends UpgradeActivity {
    /**
     * Allowed values for start_type, compared with TextUtils.equals. Any other value keeps the
     * layout's default hint and button text, and makes the register-check replies only log.
     */
    public static final String REGISTER_TYPE="register";
    public static final String RENAME_PWD_TYPE="rename_password";
    /****************** 从调用者来的参数 *****************/
    private String mStartType=null; //type界面启动此界面，是注册还是 忘记密码
    /****************** 用户输入的参数 ******************/
    private String mUserName=null;
    private String mUserPwd=null;
    private String mUserVerificationCode=null;

    /*************** handler 传递的 message **************/
    private static final int MSG_WAIT_TIME_UPDATE=100;
    /**
     * Apart from MSG_WAIT_TIME_UPDATE, which reposts itself, each code is posted once from
     * onHttpSuccess or onHttpFailed.
     */
    private static final int MSG_USER_NOT_REGISTER=101;
    private static final int MSG_USER_REGISTERED=102;
    private static final int MSG_NETWORK_ERROR=103;
    private static final int MSG_REGISTER_SUCCESS=104 ;
    private static final int MSG_REGISTER_FAILED=105;
    private static final int MSG_DATA_PARSE_ERROR=106;
    private static final int MSG_RENAME_SUCCESS=107;
    private static final int MSG_RENAME_FAILED=108;
    /*************** 其他变量 *******************/
    private boolean mIsShowPwd;//密码是否显示
    /**
     * Set together in sendVerificationCode. Submit compares both, so a code sent to one number is
     * rejected once the number field is edited.
     */
    private String mSendVerificationCode=null; //发送的验证码
    private String mSendVerificationPhone=null; //验证码发送到的手机号
    /**
     * Seconds still shown on the button; it is reset to 60 when the count reaches 0.
     */
    private int mWaitTimerCount=60; //验证码发送过去，重新再发送验证码需要等待的时间
    protected static final String TAG = "RegisterActivity";

    private EditText mUserNameEdt;//用户名
    private EditText mUserPwdEdt;//密码（注册 或新密码）
    private EditText mVerificationCodeEdt;//验证码
    private Button mGetVerificationCodeBtn;//请求发送验证码
    private Button mRegisterBtn;//立即注册
    private ImageButton mIsShowPwdImg; //密码显示

    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what){
            // Each tick shows the count, decrements it and posts the next tick 1000 ms later. The
            // ticks show "60 s" down to "1 s", and the 61st tick sees 0, resets to 60 and restores
            // the button.
            case MSG_WAIT_TIME_UPDATE:
                //验证码60s倒计时
                if(mWaitTimerCount==0){  //60s 到了，还可以再次发送验证码
                    mWaitTimerCount=60;
                    // The restore runs only while the button is locked, so it happens once per
                    // cycle.
                    if (!mGetVerificationCodeBtn.isClickable()){
                        mGetVerificationCodeBtn.setClickable(true); //切换验证码按钮为初始状态
                        mGetVerificationCodeBtn.setTextColor(getResources().getColorStateList(R.color.text_white_pressed)); //将字体颜色为白色
                        mGetVerificationCodeBtn.setText(R.string.get_verification_code); //将文字改成请求验证码
                    }
                }else { //60 s 还没到，重新发送需要等待剩余的时间
                    mGetVerificationCodeBtn.setClickable(false); //切换验证码按钮为不可点击状态
                    mGetVerificationCodeBtn.setTextColor(Color.GRAY); //将字体颜色改成灰色
                    mGetVerificationCodeBtn.setText(mWaitTimerCount+" s"); //将文字改成显示剩余的秒
                    mWaitTimerCount--;
                    HandlerUtils.sendMessagePostDelay(mMainHandler,MSG_WAIT_TIME_UPDATE,1000);
                }
                break;
            // The number is not registered: in register mode this goes on to create the account;
            // in reset mode there is no account to reset, so a toast is shown.
            case MSG_USER_NOT_REGISTER: //开始注册或重置密码
                if (TextUtils.equals(mStartType,REGISTER_TYPE)){ //如果是注册
                    register();
                }else if (TextUtils.equals(mStartType,RENAME_PWD_TYPE)){//如果是重置密码
                    Toast.makeText(this,getResources().getString(R.string.not_register_tip),Toast.LENGTH_SHORT).show();
                }else {
                    Log.e("VOICE_Activity", "RegisterActivity ------ handleMsg: Illegal parameter" );
                }

                break;
            // The number is already registered: in reset mode this goes on to update the password;
            // in register mode a toast says the number is taken.
            case MSG_USER_REGISTERED: //提示已经注册或者重置密码
                if (TextUtils.equals(mStartType,REGISTER_TYPE)){ //如果是注册
                    Toast.makeText(this,getResources().getString(R.string.registered_tip),Toast.LENGTH_SHORT).show();
                }else if (TextUtils.equals(mStartType,RENAME_PWD_TYPE)){//如果是重置密码
                    renamePwd();
                }else {
                    Log.e("VOICE_Activity", "RegisterActivity ------ handleMsg: Illegal parameter" );
                }
                break;
            case MSG_NETWORK_ERROR:
                Toast.makeText(this,getResources().getString(R.string.network_is_poor),Toast.LENGTH_SHORT).show();
                break;
            case MSG_REGISTER_SUCCESS:
                finish();
                break;
            case MSG_RENAME_SUCCESS:
                finish();
                break;
            // msg.obj is the server's "msg" string, attached in onHttpSuccess.
            case MSG_REGISTER_FAILED:
            case MSG_RENAME_FAILED:
                Toast.makeText(RegisterActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                break;
            case MSG_DATA_PARSE_ERROR:
                Toast.makeText(this,getResources().getString(R.string.data_parse_error_tip),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // This is null when the activity is started without the extra; onStart then finishes it.
        mStartType= getIntent().getStringExtra("start_type");
        //初始化界面
        initView();
    }

    private void initView() {
        mUserNameEdt= findViewById(R.id.reg_user_name);
        mUserPwdEdt= findViewById(R.id.reg_user_pwd);
        mVerificationCodeEdt= findViewById(R.id.reg_verification_code);
        mGetVerificationCodeBtn= findViewById(R.id.get_verification_code_btn);
        mRegisterBtn= findViewById(R.id.reg_btn);
        mIsShowPwdImg= findViewById(R.id.reg_pwd_show);
        //根据不同的类型 来显示立即注册按钮的文字
        if (TextUtils.equals(mStartType,REGISTER_TYPE)){ //如果是注册
            mUserPwdEdt.setHint(R.string.input_register_password);
            mRegisterBtn.setText(R.string.register);
        }else if (TextUtils.equals(mStartType,RENAME_PWD_TYPE)){ //如果是忘记密码
            mUserPwdEdt.setHint(R.string.input_new_password);
            mRegisterBtn.setText(R.string.rename_pwd);
        }else {
            Log.e("VOICE_Activity", "RegisterActivity ------ handleMsg: Illegal parameter" );
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        //如果从上一个界面启动 没有传递过来参数，直接finish()
        if (mStartType==null){
            finish();
        }
    }


    @Override
    protected void btnClick(View v) {
        super.btnClick(v);
        // All three fields are re-read on every click, including the password toggle, so
        // sendVerificationCode and the HTTP helpers always use the text as it stood at the latest
        // click.
        mUserName=mUserNameEdt.getText().toString();
        mUserPwd=mUserPwdEdt.getText().toString();
        mUserVerificationCode=mVerificationCodeEdt.getText().toString();

        switch (v.getId()){
            case R.id.get_verification_code_btn:  //请求发送验证码
                Log.i("VOICE_Activity", "RegisterActivity ------ btnClick: send verification code");
                // A well-formed number gets a code; otherwise the toast says whether the field is
                // empty or only malformed.
                if (CheckUtils.isMobileNO(mUserName)){// 手机号码满足格式要求
                    sendVerificationCode();
                }else if (TextUtils.isEmpty(mUserName)){ //用户还没有输入用户名
                    Toast.makeText(this,getResources().getString(R.string.input_phone_number_tip),Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(this,getResources().getString(R.string.input_correct_phone_number_tip),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.reg_btn: //注册或者重置密码发送网络请求
                // Checks run in this order: phone, password, code typed, code sent, then code and
                // phone both matching what was sent. The first failure shows its toast and stops,
                // and only a full pass reaches checkRegister.
                if (!CheckUtils.isMobileNO(mUserName)){ //手机号码不满足格式要求
                    if (TextUtils.isEmpty(mUserName)){ //用户还没有输入用户名
                        Toast.makeText(this,getResources().getString(R.string.input_phone_number_tip),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,getResources().getString(R.string.input_correct_phone_number_tip),Toast.LENGTH_SHORT).show();
                    }
                }else if (!CheckUtils.isRightPwd(mUserPwd)){
                    if (TextUtils.isEmpty(mUserPwd)){ //用户还没有输入密码
                        Toast.makeText(this,getResources().getString(R.string.input_password),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,getResources().getString(R.string.input_correct_password),Toast.LENGTH_SHORT).show();
                    }

                } else if (TextUtils.isEmpty(mUserVerificationCode)){ //验证码没有输入
                    Toast.makeText(this,getResources().getString(R.string.input_verification_code_tip),Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(mSendVerificationCode)){
                    Toast.makeText(this,getResources().getString(R.string.send_verification_code_tip),Toast.LENGTH_SHORT).show();
                }
                else if (!TextUtils.equals(mSendVerificationCode,mUserVerificationCode)
                        || !TextUtils.equals(mSendVerificationPhone,mUserName)){//验证码不匹配，或不是发给这个手机号的
                    Toast.makeText(this,getResources().getString(R.string.input_correct_verification_tip),Toast.LENGTH_SHORT).show();
                }else { //信息都不为空，验证码也正确
                    //检查该用户是否已经注册
                    checkRegister();
                }

                break;
            case R.id.reg_pwd_show://隐藏或显示密码
                // Flips the current state; mIsShowPwd is updated inside hideOrShowPwd.
                hideOrShowPwd(!mIsShowPwd);
                break;
        }
    }
    /**
     * 请求发送验证码
     */
    private void sendVerificationCode(){
        //使验证码按钮不能再被点击
        HandlerUtils.sendMessage(mMainHandler,MSG_WAIT_TIME_UPDATE);
        //生成验证码
        mSendVerificationCode= TxtUtils.getRandomCode();
        // The phone is captured at send time so submit can detect a changed number.
        mSendVerificationPhone=mUserName;
        Log.i("VOICE_Activity","RegisterActivity ------ sendVerificationCode: verification code generated");
        // The register template is used when the start type is register, otherwise the forget
        // template. The countdown was started before this call, so the button stays locked even if
        // sending fails, because SMS failures are only logged.
        mHttpTask.aSyncSendSMSVerificationCodeForaliyun(getTAG(), TextUtils.equals(mStartType,REGISTER_TYPE)?
                "YOUR_SMS_TEMPLATE_CODE_REGISTER":"YOUR_SMS_TEMPLATE_CODE_FORGET",mUserName,mSendVerificationCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在界面的onResume()方法中将密码设置为隐藏状态，避免上面切走，点击了密码显示后，不能触发onClick()方法
        hideOrShowPwd(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called only from handleMsg after the check says the number is new in register mode; the
     * reply arrives under the register endpoint.
     */
    private void register(){
        //用户注册
        mHttpTask.aSyncRegisterUser(getTAG(),mUserName,mUserPwd);
    }

    /**
     * Called only after the check finds an existing number in reset mode; the reply arrives under
     * the update endpoint.
     */
    private void renamePwd(){
        //更新密码
        mHttpTask.aSyncRenamePwd(getTAG(),mUserName,mUserPwd);
    }
    /**
     * The reply's "state" is true when the number is already registered.
     */
    private void checkRegister(){
         mHttpTask.aSyncCheckRegister(getTAG(),mUserName);
    }
    @Override
    protected void onHttpSuccess(String keyurl, String result) {
        super.onHttpSuccess(keyurl, result);
        switch (keyurl){
            // "state" true finishes the screen; false shows the server's "msg"; any JSON error,
            // including a missing key, shows the parse-error toast.
            case "http://www.voice-server.example:8080/zhongkong/account/register":  //注册
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    //解析注册的结果
                    boolean isRegister=jsonObject.getBoolean("state");
                    if (isRegister){//用户注册成功
                        HandlerUtils.sendMessage(mMainHandler,MSG_REGISTER_SUCCESS);
                    }else {//用户注册失败
                        HandlerUtils.sendMessage(mMainHandler,MSG_REGISTER_FAILED,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler,MSG_DATA_PARSE_ERROR);
                }
                break;
            case "http://www.voice-server.example:8080/zhongkong/account/check": //检验手机号是否已经注册
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    //用户没注册，用户将进行注册或者重置密码
                    boolean isRegister=jsonObject.getBoolean("state");
                    // false means the number is free, which leads to a register or a toast
                    // depending on mode.
                    if (!isRegister){  //用户没有被注册
                        HandlerUtils.sendMessage(mMainHandler, MSG_USER_NOT_REGISTER);
                    }else {//用户已经被注册
                        HandlerUtils.sendMessage(mMainHandler,MSG_USER_REGISTERED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler,MSG_DATA_PARSE_ERROR);
                 }
                break;
            case "http://www.voice-server.example:8080/zhongkong/account/update"://修改密码
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    //解析更新的结果
                    boolean isRename=jsonObject.getBoolean("state");
                    if (isRename){//修改密码成功
                        HandlerUtils.sendMessage(mMainHandler,MSG_RENAME_SUCCESS);
                    }else {//修改密码失败
                        HandlerUtils.sendMessage(mMainHandler,MSG_RENAME_FAILED,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    HandlerUtils.sendMessage(mMainHandler,MSG_DATA_PARSE_ERROR);
                }
                break;
            // The SMS reply is only logged; nothing on screen depends on it.
            case "http://web.1xinxi.cn/asmx/smsservice.aspx":
                Log.i("VOICE_Activity", "RegisterActivity ------ onHttpSuccess: SMS_SERVER_ADDRESS_DIYI "+result);
                break;
        }
    }

    @Override
    protected void onHttpFailed(String keyurl, Exception e) {
        super.onHttpFailed(keyurl, e);
        switch (keyurl){
            // Send failures from either SMS endpoint are only logged, and the countdown keeps
            // running.
            case "http://web.1xinxi.cn/asmx/smsservice.aspx":
                Log.e("VOICE_Activity", "RegisterActivity ------ onHttpFailed: SMS_SERVER_ADDRESS_DIYI verification send failed !!! "+e.getMessage() );
                break;
            case "dysmsapi.aliyuncs.com":
                Log.e("VOICE_Activity", "RegisterActivity ------ onHttpFailed: SMS_DOMAIN_ALIYUN verification send failed !!! "+e.getMessage());
                break;
            // A failure on any of the three account endpoints shows the same network toast.
            case "http://www.voice-server.example:8080/zhongkong/account/register":
            case "http://www.voice-server.example:8080/zhongkong/account/update":
            case "http://www.voice-server.example:8080/zhongkong/account/check":
                HandlerUtils.sendMessage(mMainHandler,MSG_NETWORK_ERROR);
                break;
        }
    }


    private void hideOrShowPwd(boolean showPwd){
        // Saves the cursor so it can be put back after the transformation change, which would
        // otherwise move it.
        int pos=mUserPwdEdt.getSelectionStart();
        //隐藏或者显示密码
        mUserPwdEdt.setTransformationMethod(showPwd? HideReturnsTransformationMethod.getInstance(): PasswordTransformationMethod.getInstance());
        //设置按钮的背景，
        mIsShowPwdImg.setBackgroundResource(showPwd? R.mipmap.ic_pwd_visible:R.mipmap.ic_pwd_invisible);
        mUserPwdEdt.setSelection(pos);
        // Keeps the flag in step with what is shown, because the toggle button flips from this
        // value.
        mIsShowPwd=showPwd;
    }
    //type 界面启动此界面，是注册还是 忘记密码
    public static void actionStart(BaseActivity activity, String type){
        // Builds an explicit intent carrying the type under "start_type", the key onCreate reads;
        // pass REGISTER_TYPE or RENAME_PWD_TYPE.
        Intent intent=new Intent(activity,RegisterActivity.class);
        intent.putExtra("start_type",type);
        activity.startActivity(intent);
    }

}
