/*
 * Groups several HomeDeviceBean entries under one deviceType and addrid and parcels them together.
 * The list goes through writeTypedList and createTypedArrayList, so each element uses
 * HomeDeviceBean's own parcel format.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *  具备多个 Device 的设备类
 */
public class HomeDevicesBean implements Parcelable {

    private String deviceType;
    private String addrid;


    private List<HomeDeviceBean> deviceBeans;

    public HomeDevicesBean(){}

    protected HomeDevicesBean(Parcel in) {
        deviceType = in.readString();
        addrid = in.readString();
        // createTypedArrayList returns null when a null list was written. deviceBeans can
        // therefore be null after unparcelling, as it is before setDeviceBeans is called.
        deviceBeans = in.createTypedArrayList(HomeDeviceBean.CREATOR);
    }

    public static final Creator<HomeDevicesBean> CREATOR = new Creator<HomeDevicesBean>() {
        @Override
        public HomeDevicesBean createFromParcel(Parcel in) {
            return new HomeDevicesBean(in);
        }

        @Override
        public HomeDevicesBean[] newArray(int size) {
            return new HomeDevicesBean[size];
        }
    };

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAddrid() {
        return addrid;
    }

    public void setAddrid(String addrid) {
        this.addrid = addrid;
    }

    public List<HomeDeviceBean> getDeviceBeans() {
        return deviceBeans;
    }

    public void setDeviceBeans(List<HomeDeviceBean> deviceBeans) {
        this.deviceBeans = deviceBeans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceType);
        parcel.writeString(addrid);
        // Must stay last to match the read order. writeTypedList writes a null list as a marker,
        // which comes back as null.
        parcel.writeTypedList(deviceBeans);
    }
}
