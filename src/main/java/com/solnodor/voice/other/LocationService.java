/*
 * Owns one LocationClient, created with the cached default option. Listener registration, option
 * changes and start/stop are wrapped with null checks and started-state checks.
 */
package com.solnodor.voice.other;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务：整个应用共用一个定位客户端（由 VoiceApplication 创建）
 */
public class LocationService {

    /**
     * Guards creation, start and stop; registration and option changes do not take this lock.
     */
    private final Object objLock = new Object();
    private LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context locationContext) {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * 注册定位监听
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        boolean isSuccess = false;
        // A null listener is ignored, and false is returned.
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 注销定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数，定位正在进行时先停止
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // After a new option is set the client stays stopped; start must be called again to
            // resume.
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 默认定位参数：每 3 秒定位一次，需要地址信息（省、市、区）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Created once and cached, so every call returns the same object.
        if (mOption == null) {
            mOption = new LocationClientOption();
            // 3000 ms between location results.
            mOption.setScanSpan(3000);
            mOption.setIsNeedAddress(true);
        }
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            // Does nothing when the client is already started, so repeated calls never restart it;
            // stop likewise acts only on a started client.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
