/*
 * Wraps ConnectivityManager and WifiManager queries for the current network. It answers whether
 * the network is Wi-Fi, whether any network is available and whether the connected access point is
 * encrypted, and gives its SSID and IP; it also checks whether ACCESS_WIFI_STATE is granted. Each
 * method looks up the system services afresh on every call and keeps no state. WifiManager is
 * always taken from the application context.
 */
package com.solnodor.voice.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * 网络相关操作工具类
 */

public class NetWorkUtils {

    /***
     * 检查网络类型是否是wifi
     * @param context 上下文对象
     * @return true:是wifi类型  false:不是wifi类型
     */
    public static boolean checkNetTypeIsWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Returns false before consulting connectivity when Wi-Fi is switched off or the service
        // is unavailable, even if another network is active.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only when the active network exists, is of Wi-Fi type and is connected; a null
        // active network gives false.
        return networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected();
    }

    /***
     * 判断网络是否可用
     * @param context 上下文对象
     * @return true:可用  false:不可用
     */
    public static boolean isNetAvailable(Context context){
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        // isAvailable is checked rather than isConnected, so a network that could connect but is
        // not yet connected can still give true.
        return nInfo != null && nInfo.isAvailable();
    }

    /**
     * 检查当前连接的WIFI的安全性
     * @param context 上下文对象
     * @return true 加密    false 不加密
     */
    public static boolean checkWifiSecurity(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String currentSSID = info.getSSID();
        String currentBSSID = info.getBSSID();
        // 去掉SSID的双引号
        if (currentSSID.startsWith("\"")) {
            // Strips the surrounding quotes so the name compares with ScanResult.SSID, which
            // carries none; for example "\"Home\"" becomes "Home".
            currentSSID = currentSSID.substring(1, currentSSID.length()-1);
        }
        // Uses the last scan results. An empty list, or no entry matching both SSID and BSSID,
        // gives false.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            // SSID和BSSID都匹配才是当前连接的WIFI
            if (scanResult.SSID.equals(currentSSID) && scanResult.BSSID.equals(currentBSSID)) {
                Log.i("INFINEON_Util","NetWorkUtils: checkWifiSecurity: Go In If");
                // Any WPA, WPA2 or WPA3 (SAE) personal, enterprise (EAP) or WEP capability counts
                // as encrypted; other capability strings count as open.
                return scanResult.capabilities.contains("WPA2-PSK")
                        || scanResult.capabilities.contains("WPA-PSK")
                        || scanResult.capabilities.contains("EAP")
                        || scanResult.capabilities.contains("SAE")
                        || scanResult.capabilities.contains("WEP");
            }
        }
        return false;
    }

    /**
     * 获取当前连接的WIFI的SSID
     * @param context 上下文对象
     * @return WIFI的SSID字符串
     */
    public static String getWifiSSID (Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String currentSSID = info.getSSID();
        // 去掉SSID的双引号
        if (currentSSID.startsWith("\"")) {
            // Strips the surrounding quotes; an SSID not beginning with a quote is returned
            // exactly as WifiInfo gives it.
            currentSSID = currentSSID.substring(1, currentSSID.length()-1);
        }
        return currentSSID;
    }

    /**
     * 获取当前连接的WIFI的IP地址
     * @param context 上下文对象
     * @return int形式的IP地址
     */
    public static int getWifiIp(Context context){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The address is packed into an int as WifiInfo reports it, not a dotted string.
        return info.getIpAddress();
    }

    /**
     * 查看ACCESS_WIFI_STATE权限是否授权
     * @param context 上下文对象
     * @return true 已授权  false 未授权
     */
    public static boolean isAccessWifiStateAuthorized(Context context){
        // Checks the permission for this app or for an IPC caller; true means granted.
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED);
    }
}
