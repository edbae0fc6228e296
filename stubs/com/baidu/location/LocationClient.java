/*
 * Stand-in for Baidu's location SDK (com.baidu.location.LocationClient), which no registry here
 * serves and which reads the device's real position. This one reports, on the main thread, to
 * every registered listener the position given by system properties:
 *   stub.location.province  (default 广东省)
 *   stub.location.city      (default 深圳市)
 *   stub.location.district  (default 南山区)
 *   stub.location.lat       (default 22.5333)
 *   stub.location.lng       (default 113.9305)
 *   stub.location.radius    (accuracy in metres, default 30)
 *   stub.location.fail      (true: every fix is TypeServerError without a position)
 * The properties are read at each fix. start() reports one fix at once; with a scan span of 1000 ms
 * or more it repeats every span until stop(). Province, city and district are given only when the
 * option asks for the address.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : mListeners) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    /**
     * The context is ignored here, whereas the SDK's client uses it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mReport);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation locate() {
        if (Boolean.parseBoolean(System.getProperty("stub.location.fail", "false"))) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0, 0, null, null, null);
        }
        double lat = Double.parseDouble(System.getProperty("stub.location.lat", "22.5333"));
        double lng = Double.parseDouble(System.getProperty("stub.location.lng", "113.9305"));
        float radius = Float.parseFloat(System.getProperty("stub.location.radius", "30"));
        String province = null;
        String city = null;
        String district = null;
        if (mOption.isNeedAddress()) {
            province = System.getProperty("stub.location.province", "广东省");
            city = System.getProperty("stub.location.city", "深圳市");
            district = System.getProperty("stub.location.district", "南山区");
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, radius, province, city, district);
    }
}
