// Stand-in for the Kookong IR SDK's com.hzy.tvmao.stat.StatTask (one usage-statistics event, run in the background).
package com.hzy.tvmao.stat;

import android.util.Log;

import com.kookong.config.SDKConfig;

public class StatTask implements Runnable {
    private final String mResult;
    private final String mEvent;
    private final String mErrmsg;

    public StatTask(String result, String event, String errmsg) {
        mResult = result;
        mEvent = event;
        mErrmsg = errmsg;
    }

    @Override
    public void run() {
        if (SDKConfig.isST()) {
            Log.i("StatTask", mEvent + ": " + mResult + (mErrmsg == null ? "" : " (" + mErrmsg + ")"));
        }
    }
}
