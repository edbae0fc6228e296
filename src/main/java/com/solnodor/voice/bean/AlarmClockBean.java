/*
 * Holds one alarm in a form that works both for Gson JSON and for passing between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and the two booleans travel as single bytes.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 闹钟
 * <p>
 * The field names are the server's keys, because the list is sent as Gson JSON
 * (CmdFactory.updateAlarm) and read back by ParseServerData.parseAlarmClockInfo.
 */
public class AlarmClockBean implements Parcelable {

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "HH:mm"
     */
    private String time;
    private String content;
    /**
     * Both booleans default to false when the JSON has no key for them.
     */
    private boolean expired;
    private boolean hasRepeat;
    /**
     * 重复的星期，例如 "W1,W3"
     */
    private String repeat;

    /**
     * Gives Gson a no-argument constructor, so fields missing from the JSON keep their Java
     * defaults.
     */
    public AlarmClockBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: time, content, expired, hasRepeat, repeat. A
     * new field must be added at the same place in both methods, or every later field is read from
     * the wrong slot.
     */
    protected AlarmClockBean(Parcel in) {
        time = in.readString();
        content = in.readString();
        // A byte of 1 means true and 0 false; any nonzero byte reads as true.
        expired = in.readByte() != 0;
        hasRepeat = in.readByte() != 0;
        repeat = in.readString();
    }

    /**
     * Android rebuilds the bean from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<AlarmClockBean> CREATOR = new Creator<AlarmClockBean>() {
        @Override
        public AlarmClockBean createFromParcel(Parcel in) {
            return new AlarmClockBean(in);
        }

        @Override
        public AlarmClockBean[] newArray(int size) {
            return new AlarmClockBean[size];
        }
    };

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isHasRepeat() {
        return hasRepeat;
    }

    public void setHasRepeat(boolean hasRepeat) {
        this.hasRepeat = hasRepeat;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(content);
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeByte((byte) (hasRepeat ? 1 : 0));
        dest.writeString(repeat);
    }
}
