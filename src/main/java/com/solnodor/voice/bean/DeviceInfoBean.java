/*
 * Keeps one process-wide copy of air-purifier and air-conditioner state, reached through
 * getINSTANCE. It also holds static tables that map air-conditioner mode and fan-speed keys to
 * Chinese labels and mipmap image ids. A caller reads a state value such as getAcMode and looks it
 * up in the matching table to get display text or an icon. Only instance creation is synchronized;
 * the state getters and setters are plain field access.
 */
package com.solnodor.voice.bean;

import com.solnodor.voice.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 智能设备信息
 */
public class DeviceInfoBean {

    /**
     * Created lazily; it stays null until the first getINSTANCE call.
     */
    private static DeviceInfoBean INSTANCE;

    private DeviceInfoBean(){

    }
    /**
     * Creates the instance on the first call. The synchronized modifier stops two concurrent first
     * calls from creating two objects. Later calls return the same object.
     */
    public static synchronized DeviceInfoBean getINSTANCE() {
        if (INSTANCE == null){
            INSTANCE = new DeviceInfoBean();
        }
        return INSTANCE;
    }

    /**
     * 空气净化器 风速
     */
    private int mAirFilterSpeed = 0;

    /**
     * 空气净化器 音量
     */
    private int mAirFilterVol = 10;

    /**
     * 空气净化器 是否正在播放
     */
    private boolean mAirFilterIsPlay = false;

    /**
     * 空气净化器 扫描状态
     */
    private int mAirDeviceScanFlag = 0;

    public int getAirFilterSpeed() {
        return mAirFilterSpeed;
    }

    public void setAirFilterSpeed(int airFilterSpeed) {
        mAirFilterSpeed = airFilterSpeed;
    }

    public int getAirFilterVol() {
        return mAirFilterVol;
    }

    public void setAirFilterVol(int airFilterVol) {
        mAirFilterVol = airFilterVol;
    }

    public boolean isAirFilterIsPlay() {
        return mAirFilterIsPlay;
    }

    public void setAirFilterIsPlay(boolean airFilterIsPlay) {
        mAirFilterIsPlay = airFilterIsPlay;
    }

    /**
     * 空调是否开启电源
     */
    private boolean mAcPower = false;

    public boolean isAcPower() {
        return mAcPower;
    }

    public void setAcPower(boolean acPower) {
        mAcPower = acPower;
    }

    /**
     * 空调状态
     */
    public static final String AC_MODE_COLD = "cold";
    public static final String AC_MODE_HEAT = "heat";
    public static final String AC_MODE_AUTO = "auto";

    /**
     * 空调模式中文字库
     */
    public static final Map<String,String> AC_MODE_TXT_GROUP = new HashMap<String,String>(){
        {
            // Keys are the AC_MODE_* constants, so the value from getAcMode can be used directly
            // as the lookup key. A string with no entry makes get return null.
            put(DeviceInfoBean.AC_MODE_COLD,"制冷");
            put(DeviceInfoBean.AC_MODE_HEAT,"制热");
            put(DeviceInfoBean.AC_MODE_AUTO,"自动");
        }
    };

    /**
     * 空调模式图片字库
     */
    public static final Map<String,Integer> AC_MODE_IMG_GROUP = new HashMap<String,Integer>(){
        {
            // Maps each mode to a mipmap resource id. AC_MODE_AUTO reuses the automatic
            // wind-capacity icon.
            put(DeviceInfoBean.AC_MODE_COLD, R.mipmap.ir_panel_btn_mode_cold);
            put(DeviceInfoBean.AC_MODE_HEAT,R.mipmap.ir_panel_btn_mode_hot);
            put(DeviceInfoBean.AC_MODE_AUTO,R.mipmap.ir_panel_btn_windcapacity_auto);
        }
    };

    /**
     * 空调模式
     */
    private String mAcMode = DeviceInfoBean.AC_MODE_COLD;

    public String getAcMode() {
        return mAcMode;
    }

    /**
     * No check is made that acMode is one of the AC_MODE_* keys. Any other value makes the mode
     * text and image lookups return null.
     */
    public void setAcMode(String acMode) {
        mAcMode = acMode;
    }

    /**
     * 空调风速
     */
    public static final String AC_SPEED_AUTO = "auto";
    public static final String AC_SPEED_ONE = "1";
    public static final String AC_SPEED_TWO = "2";
    public static final String AC_SPEED_THREE = "3";

    /**
     * 空调风速字库
     */
    public static final Map<String,String> AC_SPEED_TXT_GROUP = new HashMap<String,String>(){
        {
            // Keyed by the AC_SPEED_* constants. AC_SPEED_AUTO and AC_MODE_AUTO are the same
            // string, auto, so both tables use that key text.
            put(DeviceInfoBean.AC_SPEED_AUTO,"自动");
            put(DeviceInfoBean.AC_SPEED_ONE,"低");
            put(DeviceInfoBean.AC_SPEED_TWO,"中");
            put(DeviceInfoBean.AC_SPEED_THREE,"高");
        }
    };

    /**
     * Gear labels with no entry for AC_SPEED_AUTO, so looking up auto returns null. Keys are
     * strings while mAirFilterSpeed is an int. A speed of 2 must become the key "2" to find 二档; an
     * Integer key finds nothing.
     */
    public static final Map<String,String> AIR_SPEED_TXT_GROUP = new HashMap<String,String>(){
        {
            put(DeviceInfoBean.AC_SPEED_ONE, "一档");
            put(DeviceInfoBean.AC_SPEED_TWO,"二档");
            put(DeviceInfoBean.AC_SPEED_THREE,"三档");
        }
    };

    /**
     * 空调风速图片字库
     */
    public static final Map<String,Integer> AC_SPEED_IMG_GROUP = new HashMap<String,Integer>(){
        {
            // Uses the same four keys as AC_SPEED_TXT_GROUP, so every speed that has a label also
            // has an icon.
            put(DeviceInfoBean.AC_SPEED_AUTO, R.mipmap.ir_panel_btn_windcapacity_auto);
            put(DeviceInfoBean.AC_SPEED_ONE,R.mipmap.ir_panel_btn_windcapacity_low);
            put(DeviceInfoBean.AC_SPEED_TWO,R.mipmap.ir_panel_btn_windcapacity_middle);
            put(DeviceInfoBean.AC_SPEED_THREE,R.mipmap.ir_panel_btn_windcapacity_high);
        }
    };

    /**
     * 空调风速
     */
    private String mAcSpeed = DeviceInfoBean.AC_SPEED_AUTO;

    public String getAcSpeed() {
        return mAcSpeed;
    }

    public void setAcSpeed(String acSpeed) {
        mAcSpeed = acSpeed;
    }

    /**
     * 空调温度
     */
    private int mAcTemp = 16;
    public int getAcTemp() {
        return mAcTemp;
    }

    /**
     * Stores the value as given. It starts at 16, and no bounds are enforced here.
     */
    public void setAcTemp(int acTemp) {
        mAcTemp = acTemp;
    }

    /**
     * 空调是否正在摆动风向
     */
    private boolean mAcSwingFlap = false;

    public boolean isAcSwingFlap() {
        return mAcSwingFlap;
    }

    public void setAcSwingFlap(boolean acSwingFlap) {
        mAcSwingFlap = acSwingFlap;
    }

    public int getAirDeviceScanFlag() {
        return mAirDeviceScanFlag;
    }

    public void setAirDeviceScanFlag(int airDeviceScanFlag) {
        mAirDeviceScanFlag = airDeviceScanFlag;
    }
}
