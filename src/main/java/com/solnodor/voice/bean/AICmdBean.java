package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * AICloud推送回来的Cmd
 */
public class AICmdBean implements Parcelable {

    /**
     * Starts at -1 until set. Unlike cmdDefault, it is carried through the parcel.
     */
    private int id = -1;
    private String cmdWord;
    private Map<String,Param> params;
    /**
     * Not written to the parcel, so a bean rebuilt from a Parcel always has false here.
     */
    private boolean cmdDefault;

    public AICmdBean() {
    }

    /**
     * 智能问答
     */
    public static final String QUEST_ANSWER = "qa";
    /**
     * 天气
     */
    public static final String WEATHER = "weather";
    /**
     * 点播 XMLY
     */
    public static final String PLAY_XMLY = "play_xmly";
    /**
     * 相关的智能设备
     */
    public static final String HOME_DEVICE = "homedevice";
    /**
     * 点歌
     */
    public static final String PLAY_MUSIC = "play_music";

    public static final Creator<AICmdBean> CREATOR = new Creator<AICmdBean>() {
        @Override
        public AICmdBean createFromParcel(Parcel in) {
            return new AICmdBean(in);
        }

        @Override
        public AICmdBean[] newArray(int size) {
            return new AICmdBean[size];
        }
    };

    /**
     * Reads id, cmdWord and params in exactly the order writeToParcel writes them. Changing one
     * side without the other misreads every later field.
     */
    protected AICmdBean(Parcel in) {
        id = in.readInt();
        cmdWord = in.readString();
        // Unchecked cast. The map comes back through Java serialization, so every Param and its
        // mapParam must be serializable.
        params = (Map<String,Param>) in.readSerializable();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id = ")
                .append(id)
                .append("  cmd = ")
                .append(cmdWord)
                .append("  params = ")
                .append(params == null ? "null" : params.toString());
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AICmdBean)) {
            return false;
        }
        AICmdBean cmdBean = (AICmdBean) obj;
        return TextUtils.equals(cmdBean.cmdWord, cmdWord);
    }

    @Override
    public int hashCode() {
        return cmdWord == null ? 0 : cmdWord.hashCode();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCmdWord() {
        return cmdWord;
    }

    public void setCmdWord(String cmdWord) {
        this.cmdWord = cmdWord;
    }

    public Map<String, Param> getParams() {
        return params;
    }

    public void setParams(Map<String, Param> params) {
        this.params = params;
    }

    public boolean isCmdDefault() {
        return cmdDefault;
    }

    public void setCmdDefault(boolean cmdDefault) {
        this.cmdDefault = cmdDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cmdWord);
        // A map set through setParams that is not a Serializable implementation makes this cast
        // throw ClassCastException.
        dest.writeSerializable((Serializable) params);
    }


    /**
     * 工具方法
     * 从CmdBean获得所需参数
     * @param bean CmdBean
     * @param cmdWord 指令
     * @return Param
     */
    public static Param getAICmdParam(AICmdBean bean,String cmdWord){
        // Returns null for a null bean, a null map, or a key with no entry. The key is looked up
        // in params and is not compared with the bean's own cmdWord.
        if (bean != null){
            Map<String, AICmdBean.Param> params = bean.getParams(); //获得参数
            if (params != null) {
                return params.get(cmdWord);
            }
        }
        return null;
    }


    /**
     * CMD参数
     */
    public static class Param implements Serializable{
        private String aiType;              // 指令类型
        /**
         * Defaults to true, so a newly built Param counts as already used until it is set to
         * false.
         */
        private boolean hasUsed = true;     // 该指令数据是否已经被使用了
        private String strParam;            // 字符串参数
        private Map<String,String> mapParam;// MAP 类型参数

        public String getAiType() {
            return aiType;
        }

        public void setAiType(String aiType) {
            this.aiType = aiType;
        }

        public String getStrParam() {
            return strParam;
        }

        public void setStrParam(String strParam) {
            this.strParam = strParam;
        }

        public Map<String, String> getMapParam() {
            return mapParam;
        }

        public void setMapParam(Map<String, String> mapParam) {
            this.mapParam = mapParam;
        }

        public boolean isHasUsed() {
            return hasUsed;
        }

        public void setHasUsed(boolean hasUsed) {
            this.hasUsed = hasUsed;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("aiType = ")
                    .append(aiType)
                    .append("  hasUsed = ")
                    .append(hasUsed)
                    .append(" strParam = ")
                    .append(strParam)
                    .append("  mapParam = ")
                    .append(mapParam == null ? "null" : mapParam.toString());
            return builder.toString();
        }
    }

}
