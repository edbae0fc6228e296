/*
 * Carries one device's identity and status as eight strings and two int flags, and moves it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order, all strings first and then deviceIsBinding and isSwitch. CREATOR is the
 * entry point the framework uses to rebuild an instance from a parcel.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceBean implements Parcelable {
    private String deviceUuid;
    private String deviceModel;
    private String deviceSystem;
    private String deviceSoftware;
    private String deviceSsid;
    private String deviceSn;
    private String deviceName;
    private String deviceConnNetTime;
    private int deviceIsBinding;//设备是否绑定智能设备
    private int isSwitch;//是否已经开灯

    /**
     * No-argument constructor for building an instance through the setters. Every string starts
     * null and both int flags start at 0.
     */
    public DeviceBean(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them: eight strings, then
     * deviceIsBinding, then isSwitch. Parcel data carries no field names, so reordering or adding
     * a field on only one side shifts every later value into the wrong field.
     */
    protected DeviceBean(Parcel in) {
        deviceUuid = in.readString();
        deviceModel = in.readString();
        deviceSystem = in.readString();
        deviceSoftware = in.readString();
        deviceSsid = in.readString();
        deviceSn = in.readString();
        deviceName = in.readString();
        deviceConnNetTime = in.readString();
        deviceIsBinding = in.readInt();
        isSwitch = in.readInt();
    }

    /**
     * Required by Parcelable. The framework calls it to rebuild single DeviceBean objects and
     * typed arrays of them when unparcelling.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceIsBinding(int deviceIsBinding) {
        this.deviceIsBinding = deviceIsBinding;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public int getDeviceIsBinding() {
        return deviceIsBinding;
    }

    public void setDeviceSsid(String deviceSsid) {
        this.deviceSsid = deviceSsid;
    }

    public String getDeviceSsid() {
        return deviceSsid;
    }

    public void setDeviceUuid(String deviceUuid){
        this.deviceUuid = deviceUuid;
    }

    public void setDeviceModel(String deviceModel){
        this.deviceModel = deviceModel;
    }

    public void setDeviceSystem(String deviceSystem){
        this.deviceSystem = deviceSystem;
    }

    public void setDeviceSoftware(String deviceSoftware){
        this.deviceSoftware = deviceSoftware;
    }


    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceSystem() {
        return deviceSystem;
    }

    public String getDeviceSoftware() {
        return deviceSoftware;
    }

    public String getDeviceConnNetTime() {
        return deviceConnNetTime;
    }

    public void setDeviceConnNetTime(String deviceConnNetTime) {
        this.deviceConnNetTime = deviceConnNetTime;
    }

    public int getIsSwitch() {
        return isSwitch;
    }

    public void setIsSwitch(int isSwitch) {
        this.isSwitch = isSwitch;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must mirror the Parcel constructor. Parcel.writeString accepts null, and
        // readString returns it as null, so unset strings survive the round trip.
        parcel.writeString(deviceUuid);
        parcel.writeString(deviceModel);
        parcel.writeString(deviceSystem);
        parcel.writeString(deviceSoftware);
        parcel.writeString(deviceSsid);
        parcel.writeString(deviceSn);
        parcel.writeString(deviceName);
        parcel.writeString(deviceConnNetTime);
        parcel.writeInt(deviceIsBinding);
        parcel.writeInt(isSwitch);
    }
}
