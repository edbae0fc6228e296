/*
 * Holds one timed appliance task for Gson JSON and for Parcel transport between components. timeOn
 * and timeOff are renamed in the JSON by @SerializedName, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 定时任务
 * <p>
 * Gson keys follow the server's task keys read by ParseServerData.parseTimeTaskInfo (name, on,
 * off, repeat, hasRepeat, param).
 */
public class TimeTaskBean implements Parcelable {

    /**
     * "ac"（空调）或 "af"（空气净化器）
     */
    private String name;
    /**
     * The JSON key comes from the annotation, so renaming the Java field leaves the JSON
     * unchanged, while changing the annotation changes it.
     */
    @SerializedName("on")
    private String timeOn;
    @SerializedName("off")
    private String timeOff;
    private String repeat;
    private boolean hasRepeat;
    /**
     * speed，以及空调的 mode、temp
     */
    private Map<String, String> param;

    /**
     * Gives Gson a no-argument constructor, so absent keys leave param null and hasRepeat false.
     */
    public TimeTaskBean() {
    }

    /**
     * readHashMap returns a raw HashMap, which is why the unchecked warning is suppressed. The
     * String class loader is enough because keys and values are Strings.
     */
    @SuppressWarnings("unchecked")
    protected TimeTaskBean(Parcel in) {
        name = in.readString();
        timeOn = in.readString();
        timeOff = in.readString();
        repeat = in.readString();
        hasRepeat = in.readByte() != 0;
        // Must stay last, matching writeMap as the last write; a null map written with writeMap is
        // read back as null.
        param = in.readHashMap(String.class.getClassLoader());
    }

    public static final Creator<TimeTaskBean> CREATOR = new Creator<TimeTaskBean>() {
        @Override
        public TimeTaskBean createFromParcel(Parcel in) {
            return new TimeTaskBean(in);
        }

        @Override
        public TimeTaskBean[] newArray(int size) {
            return new TimeTaskBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeOn() {
        return timeOn;
    }

    public void setTimeOn(String timeOn) {
        this.timeOn = timeOn;
    }

    public String getTimeOff() {
        return timeOff;
    }

    public void setTimeOff(String timeOff) {
        this.timeOff = timeOff;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public boolean isHasRepeat() {
        return hasRepeat;
    }

    public void setHasRepeat(boolean hasRepeat) {
        this.hasRepeat = hasRepeat;
    }

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(timeOn);
        dest.writeString(timeOff);
        dest.writeString(repeat);
        dest.writeByte((byte) (hasRepeat ? 1 : 0));
        // Whatever Map type was set, the reader gets back a new HashMap.
        dest.writeMap(param);
    }
}
