/*
 * Base for the app's activities. It sets density, portrait orientation and a transparent status
 * bar, takes shared services and pools from VoiceApplication, and registers with
 * ActivityContorller under getTAG(). setContentView inflates through CustomLayoutInflater, which
 * records clickable views; onStart gives each one without a listener the shared listener, which
 * calls btnClick. HTTP results reach onHttpSuccess and onHttpFailed through a callback registered
 * by tag, and messages reach handleMsg through MainHandler. When finishing, onPause undoes these
 * registrations.
 */
package com.solnodor.voice.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solnodor.voice.R;
import com.solnodor.voice.VoiceApplication;
import com.solnodor.voice.custom.CustomLayoutInflater;
import com.solnodor.voice.manager.ActivityContorller;
import com.solnodor.voice.other.LocationService;
import com.solnodor.voice.task.HttpTask;
import com.solnodor.voice.task.OSSTask;
import com.solnodor.voice.utils.HandlerUtils;
import com.solnodor.voice.utils.ScreenAdapter;
import com.solnodor.voice.utils.SystemUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Activity 基类,所有的activity都继承这里
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Through getTAG() this is also the key for the HTTP callback and the ActivityContorller
     * entry, unless a subclass overrides getTAG().
     */
    protected static final String TAG = "BaseActivity";

    protected MainHandler mMainHandler;//主线程Handler

    protected CustomLayoutInflater mInflater;
    protected LocationService mLocationService;//百度地图定位服务
    protected OSSTask mOSSTask;//阿里云存储服务
    protected HttpTask mHttpTask;
    protected ExecutorService mCachedThreadPool;// 缓存线程池
    protected ScheduledExecutorService mScheduledExecutorService;//定时任务线程池

    /**
     * Set true in onCreate; while it is false, finish defers through preFinish.
     */
    private boolean mIsCanFinish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Density and orientation are applied before super.onCreate, ahead of any view inflation.
        ScreenAdapter.setCustomDensity(this,getApplication());//自定义分辨率
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        SystemUtils.changeStatusBarColor(this, Color.TRANSPARENT);//修改状态栏颜色为透明色,实现沉浸式效果
        // Runs inside super.onCreate for subclasses, so services and mMainHandler are ready by the
        // time a subclass's onCreate continues.
        initWork();
        mIsCanFinish = true ; //允许finish
        ActivityContorller.addActivity(getTAG(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; views that already have a listener are skipped, so repeated starts
        // do not replace listeners set elsewhere.
        setClickListener(mClickListener);//设置btn监听点击事件
    }

    public String getTAG(){
        return  TAG;
    }

    protected void setClickListener(View.OnClickListener listener) {
        if(mInflater != null){
            List<View> views = mInflater.getClickViews();
            for(View view : views){
                if(!view.hasOnClickListeners()){
                    view.setOnClickListener(listener);
                }

            }
        }
    }

    /**
     * Empty hooks for subclasses; the HTTP callback, the click listener and MainHandler each
     * forward to one of them.
     */
    protected void onHttpFailed(String url, Exception e) {}

    protected void onHttpSuccess(String url, String result) {}

    protected void btnClick(View view) {}

    protected void handleMsg(Message msg) {}

    @Override
    public void startActivity(Intent intent) {
        // Each forward navigation, including both actionStart methods, uses the
        // slide-in-from-right transition, and finish uses the reverse.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        // While mIsCanFinish is false, finish reposts itself every 200 ms through preFinish until
        // the flag becomes true.
        if (!mIsCanFinish) {
            preFinish();
        } else {
            super.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * 长时间的数据接受或状态关闭在后台销毁的延时等候
     */
    private void preFinish() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200L);// 延时200ms

    }




    /**
     * Registered in initWork under getTAG() and unregistered in onPause when the activity is
     * finishing.
     */
    private HttpTask.HttpCallback mHttpCallback = new HttpTask.HttpCallback() {
        @Override
        public void onSuccess(String url, String result) {
            onHttpSuccess(url, result);
        }

        @Override
        public void onFailed(String url, Exception e) {
            onHttpFailed(url, e);
        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            btnClick(view);
        }
    };

    /**
     * 初始化公共服务和线程池
     */
    private void initWork() {
        // Created first because preFinish and subclasses post through it.
        mMainHandler = new MainHandler(BaseActivity.this);//主线程Handler
        mLocationService = VoiceApplication.getLocationService();
        mOSSTask = VoiceApplication.getOSSTask();
        mHttpTask = VoiceApplication.getHttpTask();
        mScheduledExecutorService = VoiceApplication.getScheduledExecutorService();
        mCachedThreadPool = VoiceApplication.getCachedThreadPool();
        mHttpTask.registerCallback(getTAG(), mHttpCallback);


    }

    @Override
    public void setContentView(int layoutResID) {
        // A new inflater per call collects the clickable views used by setClickListener, so a second
        // setContentView replaces that list.
        mInflater = new CustomLayoutInflater(BaseActivity.this);//设置自定义布局填充器
        View view = mInflater.inflate(layoutResID, null);
        super.setContentView(view);
    }



    /**
     * Passes messages to the activity's handleMsg via HandlerUtils.CustomHandler; onPause calls
     * its onDestroy when the activity is finishing.
     */
    protected class MainHandler extends HandlerUtils.CustomHandler<BaseActivity> {
        public MainHandler(BaseActivity t) {
            super(t);
        }
        @Override
        public void customHandleMsg(Message msg, BaseActivity activity) {
            activity.handleMsg(msg);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when isFinishing() is true, so an ordinary pause keeps the callback,
        // handler and ActivityContorller entry. mMainHandler is null afterwards.
        if(isFinishing()){ //final关闭Activity
            mHttpTask.unRegisterCallback(getTAG());//解绑该对象,防止内存泄露
            mMainHandler.onDestroy();
            mMainHandler = null;
            ActivityContorller.removeActivity(getTAG());
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * 无数据带的跳转页面
     * @param activity 本activity子类
     * @param clazz     要跳转的activity类
     */
    public static void actionStart(BaseActivity activity, Class clazz){
        // Launches through the overridden startActivity, so the slide transition applies.
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }


}
