/*
 * Picks a MAC address string for the device by trying sources in an order that depends on the
 * Android version. The sources are the connected WifiInfo, the wlan0 and then eth0 address files
 * under /sys/class/net, the Java NetworkInterface list, and finally busybox ifconfig output.
 * getMacAddress is the only public entry point and only calls the private readers; each reader
 * returns its result as found, and only the eth0 path upper-cases it. The WifiInfo reader catches
 * nothing, so its exceptions reach getMacAddress's caller.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/***
 * 只做于获取手机硬件信息的工具类
 */

public class MachineUtils {

    /**
     * 获取设备的MAC地址
     */
    public static String getMacAddress(Context context) {
        String strMac;

        // Below API 23 the address comes straight from WifiInfo; from API 23 up the file and
        // interface readers are used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 6.0 under");
            strMac = getLocalMacAddressFromWifiInfo(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 6.0 above and 7.0 under");
            strMac = getMacAddressBetween6T7(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 7.0 under");
            String tempMac;
            // From API 24 each source is tried only when the previous one gave null or an empty
            // string, since TextUtils.isEmpty covers both. For example, if wlan0 and eth0 both
            // read empty, the first non-null NetworkInterface address is used, and busybox is
            // reached only if that is empty too.
            if (!TextUtils.isEmpty(tempMac = getMacAddressBetween6T7(context))) {
                Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 7.0 under getMacAddress");
                strMac = tempMac;
            } else if (!TextUtils.isEmpty(tempMac = getMachineHardwareAddress())) {
                Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 7.0 under getMachineHardwareAddress");
                strMac = tempMac;
            } else {
                Log.i("INFINEON_Util", "VoiceApplication: getMac: SDK_VERSION 7.0 under getLocalMacAddressFromBusybox");
                strMac = getLocalMacAddressFromBusybox();
            }
        } else {
            strMac = "02:00:00:00:00:00";
        }
        return strMac;
    }

    /**
     * 在android M和android N 的版本中调用
     */
    private static String getMacAddressBetween6T7(Context context) {
        String macSerial = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            macSerial = getMacAddressBelow6(context);
            if (!TextUtils.isEmpty(macSerial)){
                return macSerial;
            }
        }
        // 读取wlan0的MAC地址文件
        String str = "";
        // Starts as empty so that when the shell read fails or prints nothing, the eth0 fallback
        // below is taken.
        macSerial = "";
        try {
            // Runs cat as a child process and reads its standard output. Only the first line is
            // kept, trimmed, and the loop also ends when the output has no line at all because
            // readLine returns null.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("INFINEON_Util", "VoiceApplication: getMacAddress: error" + ex.toString());
        }   // 读不到时改用eth0的地址文件
        // Falls back to the eth0 address file when wlan0 gave nothing.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // The first 17 characters hold a colon-separated address (six two-digit groups
                // plus five colons), upper-cased. A shorter or null read throws, is caught, and
                // leaves macSerial empty.
                String macAddress = FileUtils.readFileTxt(context, "/sys/class/net/eth0/address");
                // 只取前17位MAC地址
                macSerial = macAddress.toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("INFINEON_Util", "VoiceApplication: getMacAddress: error" + e.toString());
            }
        }
        // May be an empty string when neither file could be read.
        return macSerial;
    }

    /**
     * 在android 6.0 以下版本中调用
     * @param context 上下文对象
     */
    private static String getMacAddressBelow6(Context context) {
        // Reads WifiInfo only when ACCESS_WIFI_STATE is granted; otherwise, or if the lookup
        // throws, an empty string is returned.
        if (NetWorkUtils.isAccessWifiStateAuthorized(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                return wifiMgr.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                Log.e("INFINEON_Util", "VoiceApplication: getMacAddress0: error" + e.toString());
            }
        }
        return "";
    }

    /**
     * 从WifiInfo中获取Mac地址
     * 适用于6.0以下版本Android OS
     */
    private static String getLocalMacAddressFromWifiInfo(Context context) {
        // Nothing here is caught, so a null service or connection info throws to getMacAddress's
        // caller.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();
        return winfo.getMacAddress();
    }

    /**
     * 从设备硬件获取数据
     * 适用于7.0版本以上OS
     */
    private static String getMachineHardwareAddress () {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String hardWareAddress = null;
        NetworkInterface networkInterface = null;
        // A failed enumeration leaves interfaces null, and the method then returns null.
        if (interfaces == null) { return null; }
        // Stops at the first interface whose converted address is not null, in the order the
        // enumeration yields. If none qualifies, the last value, null, is returned, and an
        // interface whose address lookup throws is skipped.
        while (interfaces.hasMoreElements()) {
            networkInterface = interfaces.nextElement();
            try {
                hardWareAddress = TypeTransitionUtils.bytesToString(networkInterface.getHardwareAddress());
                if (hardWareAddress == null) continue;
                break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }

    /**
     * 从busybox中获取
     * 适用于7.0版本以上OS
     */
    private static String getLocalMacAddressFromBusybox (){
        String result ;
        // callCmd is given the command and the marker text HWaddr; a null result yields the fixed
        // error text instead of null.
        result = SystemUtils.callCmd("busybox ifconfig","HWaddr");
        if (result == null){ return "网络异常"; }

        // Keeps the text after HWaddr, drops the final character and trims, so "eth0 HWaddr
        // 00:11:22:33:44:55 " becomes "00:11:22:33:44:55". A result without the marker is returned
        // as is.
        if (result.length() > 0 && result.contains("HWaddr")){
            result = result.substring(result.indexOf("HWaddr") + 6, result.length() -1).trim();
        }
        return result;
    }
}
