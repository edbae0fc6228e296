/*
 * Builds smart-home control commands as (cmd, value, param) triples. Each public method picks a
 * device row from CMDS and an action code from values by index, so the same value string stands
 * for different actions on different devices. Parameterless commands get an empty param. The
 * program, video, number, alarm, timer and home-device commands pass the caller's string through
 * unchanged.
 */
package com.solnodor.voice.manager;

import android.support.annotation.NonNull;

/**
 * description : 智能家居工厂类
 */
public class CmdFactory {

    /**
     * Index order matters: every factory method refers to a device by its position here, from 0
     * for airFilter to 5 for home_device.
     */
    private static final String[] CMDS = {"airFilter" , "ac" , "stb" , "schedule" , "timer_ctrl","home_device"};

    /**
     * Shared action-code table indexed 0 to 10; a valueIndex of 11 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] values = {"0001","0002","0003","0004","0005","0006","0007","0008","0009","0010","0011"};

   /**
    * Reached only through the index overload, which has already replaced a null param with an
    * empty string.
    */
   private static ControlCmdBean createCmd(@NonNull String cmd, @NonNull String value, @NonNull String param){
        return new ControlCmdBean(cmd,value,param);
    }

    /**
     * Example: openAC calls createCmd(1, 0, null), which becomes ControlCmdBean("ac", "0001", "").
     */
    private static ControlCmdBean createCmd(int cmdIndex, int valueIndex,String params){
       params = params == null ? "" : params;
       return createCmd(CMDS[cmdIndex],values[valueIndex],params);
    }

    /**
     * Air filter commands use row 0 with action indexes 0 through 9.
     */
    public static ControlCmdBean openAirFilter(){
       return  createCmd(0,0,null);
    }
    public static ControlCmdBean closeAirFilter(){
       return  createCmd(0 ,1 ,null);
    }
    public static ControlCmdBean airFilterWindSpeedAdd(){
       return  createCmd(0,2 ,null);
    }
    public static ControlCmdBean airFilterWindSpeedSub(){
       return  createCmd(0,3 ,null);
    }
    public static ControlCmdBean airFilterPlay(){
       return  createCmd(0,4 ,null);
    }
    public static ControlCmdBean airFilterPause(){
       return  createCmd(0,5 ,null);
    }
    public static ControlCmdBean airFilterVolAdd(){
       return  createCmd(0,6 ,null);
    }
    public static ControlCmdBean airFilterVolSub(){
       return  createCmd(0,7 ,null);
    }
    public static ControlCmdBean airFilterMaxVol(){
       return  createCmd(0,8 ,null);
    }
    public static ControlCmdBean airFilterMinVol(){
       return  createCmd(0, 9,null);
    }
       // 空调
    public static ControlCmdBean openAC(){
       // Air conditioner commands use row 1 with action indexes 0 through 10; acAuto is the only
       // command that uses the last entry of values.
       return  createCmd(1, 0,null);
    }
    public static ControlCmdBean closeAC(){
       return  createCmd(1, 1,null);
    }
    public static ControlCmdBean acTempAdd(){
       return  createCmd(1, 2,null);
    }
    public static ControlCmdBean acTempSub(){
       return  createCmd(1, 3,null);
    }
    public static ControlCmdBean acCold(){
       return  createCmd(1, 4,null);
    }
    public static ControlCmdBean acHeat(){
       return  createCmd(1, 5,null);
    }
    public static ControlCmdBean acWindSpeedAdd(){
       return  createCmd(1, 6,null);
    }
    public static ControlCmdBean acWindSpeedSub(){
       return  createCmd(1, 7,null);
    }
    public static ControlCmdBean acSwingFlapUD(){
       return  createCmd(1, 8,null);
    }
    public static ControlCmdBean acSwingFlapLR(){
       return  createCmd(1, 9,null);
    }
    public static ControlCmdBean acAuto(){
       return  createCmd(1, 10,null);
    }
      // 机顶盒
    public static ControlCmdBean stbPower(){
       // Set-top box commands use row 2; indexes 0 to 6 take no parameter.
       return  createCmd(2, 0,null);
    }
    public static ControlCmdBean stbVolAdd(){
       return  createCmd(2, 1,null);
    }
    public static ControlCmdBean stbVolSub(){
       return  createCmd(2, 2,null);
    }
    public static ControlCmdBean stbMute(){
       return  createCmd(2, 3,null);
    }
    public static ControlCmdBean stbChannelAdd(){
       return  createCmd(2, 4,null);
    }
    public static ControlCmdBean stbChannelSub(){
       return  createCmd(2, 5,null);
    }
    public static ControlCmdBean stbBack(){
       return  createCmd(2, 6,null);
    }
    public static ControlCmdBean assignProgram(@NonNull String params){
       // Indexes 7 to 9 carry the caller's string, so assignProgram("5") gives ("stb", "0008",
       // "5").
       return  createCmd(2,7,params);
    }
    public static ControlCmdBean assignVideo(@NonNull String params){
       return  createCmd(2,8,params);
    }
    public static ControlCmdBean assignNumber(@NonNull String flag) {
       return  createCmd(2, 9, flag);
    }
    // 闹铃
    public static ControlCmdBean updateAlarm(@NonNull String params){
       // Alarm and timer updates each use index 0 of their own row. Both send value "0001" and
       // differ only in cmd and param.
       return  createCmd(3, 0,params);
    }
    // 定时器
    public static ControlCmdBean updateTimer(@NonNull String params){
       return  createCmd(4, 0,params);
    }

    //上传空净家居
    public static ControlCmdBean addHomeDevice(@NonNull String params){
        // In the home_device row, index 0 adds a device and index 1 deletes one, giving values
        // "0001" and "0002".
        return createCmd(5,0,params);
    }

    //删除一个需要移除的空净设备
    public static ControlCmdBean deleteHomeDevice(@NonNull String params){
        return createCmd(5, 1, params);
    }




    /**
     * Mutable carrier for one command; toString prints all three fields for logging.
     */
    public static class ControlCmdBean{
        private String cmd;
        private String value;
        private String param;

        public ControlCmdBean(String cmd, String value, String param) {
            this.cmd = cmd;
            this.value = value;
            this.param = param;
        }

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        @Override
        public String toString() {
            return "ControlCmdBean [cmd = " + cmd + ", value = " + value +", param = " + param + "]";
        }
    }

}
