// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// helpers around the Baidu Maps app. Getting the newest app would open its download page, which
// must not happen here, so this opens nothing.
package com.baidu.mapapi.utils;

import android.content.Context;
import android.util.Log;

public class OpenClientUtil {

    public static void getLatestBaiduMapApp(Context context) {
        Log.i("OpenClientUtil", "getLatestBaiduMapApp: stand-in, no download page is opened");
    }
}
