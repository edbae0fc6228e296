/*
 * Holds fixed lookup tables for smart-home device types, brands and infrared device types, filled
 * once by the static initializer when the class loads. Device type and brand ids are four-digit
 * hex-style strings that key maps of display names and icon resources. The index-based getters
 * first turn a position in an id array into an id and then look that id up. Infrared types are
 * keyed by their display name, which maps to an icon and to the name's position in the array. All
 * tables are static and shared by every caller.
 */
package com.solnodor.voice.utils;

import com.solnodor.voice.R;

import java.util.HashMap;
import java.util.Map;

public class SmartHomeDevice {
    /**
     * Ids run from "0001" to "0011" in hex order; a position in this array is the index that
     * getDeviceTypeId and getDeviceTypeName(int) accept, so index 9 gives "000A".
     */
    private static String[] homeDeviceTypeId = {"0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008","0009", "000A", "000B", "000C","000D", "000E", "000F", "0010", "0011"};
    private static Map<String, String> homeDeviceTypeMap = new HashMap<String, String>();
    private static Map<String, Integer> homeDeviceTypeImgs = new HashMap<>();

    private static String[] homeDeviceBrandId = {"0001", "0002"};
    private static Map<String, String> homeDeviceBrandMap = new HashMap<String, String>();


    /**
     * 红外设备类型
     */
    private static String[] irDeviceTypes = {
            "机顶盒",
            "电视",
            "网络盒子",
            "DVD",
            "空调",
            "投影仪",
            "功放",
            "风扇",
            "单反相机",
            "开关灯泡",
            "空气净化器",
            "热水器",
    };
    /**
     * Keyed by the display names in irDeviceTypes; the last array entry gets no icon here, so
     * getIrDeviceTypeImgId returns the fallback icon for it.
     */
    private static Map<String, Integer> irDeviceTypeImgs = new HashMap<>();

    static {

        irDeviceTypeImgs.put(irDeviceTypes[0], R.mipmap.ic_dsjdh);
        irDeviceTypeImgs.put(irDeviceTypes[1],R.mipmap.ic_dsj);
        irDeviceTypeImgs.put(irDeviceTypes[2],R.mipmap.ic_hlwjdh);
        irDeviceTypeImgs.put(irDeviceTypes[3],R.mipmap.ic_dvdbfj);
        irDeviceTypeImgs.put(irDeviceTypes[4],R.mipmap.ic_kt);
        irDeviceTypeImgs.put(irDeviceTypes[5],R.mipmap.ic_tyy);
        irDeviceTypeImgs.put(irDeviceTypes[6],R.mipmap.ic_gf);
        irDeviceTypeImgs.put(irDeviceTypes[7],R.mipmap.ic_fs);
        irDeviceTypeImgs.put(irDeviceTypes[8],R.mipmap.ic_dfxj);
        irDeviceTypeImgs.put(irDeviceTypes[9],R.mipmap.ic_zndp);
        irDeviceTypeImgs.put(irDeviceTypes[10],R.mipmap.ic_kqjhq);


        // Names and icons are keyed by the id string, not by index, so reordering homeDeviceTypeId
        // would change which id an index yields but not which name an id gets.
        homeDeviceTypeMap.put(homeDeviceTypeId[0], "单键节能开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[1], "双键节能开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[2], "三键节能开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[3], "单键双控开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[4], "双键双控开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[5], "三键双控开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[6], "四建双控开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[7], "四键情景开关");
        homeDeviceTypeMap.put(homeDeviceTypeId[8], "门磁");
        homeDeviceTypeMap.put(homeDeviceTypeId[9], "红外传感器");
        homeDeviceTypeMap.put(homeDeviceTypeId[10], "背景音乐");
        homeDeviceTypeMap.put(homeDeviceTypeId[11], "四键窗帘控制器");
        homeDeviceTypeMap.put(homeDeviceTypeId[12], "烟感");
        homeDeviceTypeMap.put(homeDeviceTypeId[13], "声光报警器(传感器)");
        homeDeviceTypeMap.put(homeDeviceTypeId[14], "双键窗帘控制器");
        homeDeviceTypeMap.put(homeDeviceTypeId[15], "星河联控7寸");
        homeDeviceTypeMap.put(homeDeviceTypeId[16], "星河联控红外");


        homeDeviceTypeImgs.put(homeDeviceTypeId[0],R.mipmap.ic_0001);
        homeDeviceTypeImgs.put(homeDeviceTypeId[1], R.mipmap.ic_0002);
        homeDeviceTypeImgs.put(homeDeviceTypeId[2], R.mipmap.ic_0003);
        homeDeviceTypeImgs.put(homeDeviceTypeId[3], R.mipmap.ic_0004);
        homeDeviceTypeImgs.put(homeDeviceTypeId[4], R.mipmap.ic_0005);
        homeDeviceTypeImgs.put(homeDeviceTypeId[5], R.mipmap.ic_0006);
        homeDeviceTypeImgs.put(homeDeviceTypeId[6], R.mipmap.ic_0007);
        homeDeviceTypeImgs.put(homeDeviceTypeId[7], R.mipmap.ic_0008);
        homeDeviceTypeImgs.put(homeDeviceTypeId[8], R.mipmap.ic_0009);
        homeDeviceTypeImgs.put(homeDeviceTypeId[9], R.mipmap.ic_000a);
        homeDeviceTypeImgs.put(homeDeviceTypeId[10], R.mipmap.ic_000b);
        homeDeviceTypeImgs.put(homeDeviceTypeId[11], R.mipmap.ic_000c);
        homeDeviceTypeImgs.put(homeDeviceTypeId[12], R.mipmap.ic_000d);
        homeDeviceTypeImgs.put(homeDeviceTypeId[13], R.mipmap.ic_000e);
        homeDeviceTypeImgs.put(homeDeviceTypeId[14], R.mipmap.ic_000f);
        homeDeviceTypeImgs.put(homeDeviceTypeId[15], R.mipmap.ic_0010);
        homeDeviceTypeImgs.put(homeDeviceTypeId[16], R.mipmap.ic_0011);

        // Only two brand ids exist, so getDeviceBrandId and getDeviceBrandName accept only indexes
        // 0 and 1.
        homeDeviceBrandMap.put(homeDeviceBrandId[0], "云岭电器");
        homeDeviceBrandMap.put(homeDeviceBrandId[1], "星河联控");

    }


    public static String getDeviceTypeId(int i) {
        // An index outside 0 to 16 throws ArrayIndexOutOfBoundsException.
        return homeDeviceTypeId[i];
    }

    public static String getDeviceTypeName(int i) {
        return getDeviceTypeName(getDeviceTypeId(i));
    }

    public static String getDeviceTypeName(String type) {
        // Returns null for any string that is not one of the seventeen ids.
        return homeDeviceTypeMap.get(type);
    }

    public static int getDeviceTypeImg(String type){
        // The Integer from the map is unboxed to int, so type must be one of the seventeen ids; a
        // missing key would throw NullPointerException on unboxing.
        return homeDeviceTypeImgs.get(type);
    }

    public static String getDeviceBrandId(int i) {
        return homeDeviceBrandId[i];
    }

    public static String getDeviceBrandName(int i) {
        return homeDeviceBrandMap.get(getDeviceBrandId(i));
    }

    public static String[] getIrDeviceTypes(){
        // Returns the backing array itself, so a caller that writes into it changes the table for
        // every other caller.
        return  irDeviceTypes;
    }

    public static Map<String,Integer> getIrDeviceTypeImgs(){
        // Returns the live map, not a copy, so puts by a caller are seen by getIrDeviceTypeImgId.
        return irDeviceTypeImgs;
    }

    public static String getIrDeviceNameById(int id){
        return irDeviceTypes[id];
    }

    /**
     * 获取红外设备id
     * @param typeName
     * @return
     */
    public static int getIrDeviceTypeId(String typeName){
        int id = -1;
        // The loop does not stop at a match, so it keeps the last matching index; the names are
        // distinct, so that is the only match. A name that is absent, or null, leaves the result
        // at -1.
        for(int i=0;i<irDeviceTypes.length;i++){
            if(irDeviceTypes[i].equals(typeName))
                id = i;
        }
        return id;
    }

    /**
     * 获取红外设备图标
     * @param typeName
     * @return
     */
    public static int getIrDeviceTypeImgId(String typeName){
        Integer id = irDeviceTypeImgs.get(typeName);
        // A name without an icon entry falls back to R.mipmap.ic_rsq, for example "热水器", which is
        // in irDeviceTypes but never put in the icon map, or any unknown name.
        return id ==null? R.mipmap.ic_rsq : id;
    }
}
