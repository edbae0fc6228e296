/*
 * Describes one smart-home device as ten strings and an int bind flag, and moves it between
 * components as a Parcelable; HomeDevicesBean carries lists of these. The Parcel constructor and
 * writeToParcel share their own field order, with addrid first and isBind last. That order differs
 * from the order the fields are declared in.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能家居设备
 */
public class HomeDeviceBean implements Parcelable {

    private String typeNumber;
    private String brandNumber;
    private String switchNumber;
    private String addrid;
    private String type;
    private String brand;
    private String alias;
    private int isBind;
    private String room;
    private String deviceUuid;
    private String attach;

    /**
     * Public no-argument constructor for filling fields through the setters. Every string starts
     * null and isBind starts at 0.
     */
    public HomeDeviceBean(){}


    /**
     * Private, so rebuilding from a parcel goes only through CREATOR. Reads addrid, typeNumber,
     * type, brandNumber, brand, alias, room, deviceUuid, switchNumber, attach, then isBind. This
     * must match writeToParcel item for item, or values land in the wrong fields.
     */
    private HomeDeviceBean(Parcel in) {
        addrid = in.readString();
        typeNumber = in.readString();
        type = in.readString();
        brandNumber = in.readString();
        brand = in.readString();
        alias = in.readString();
        room = in.readString();
        deviceUuid = in.readString();
        switchNumber = in.readString();
        attach = in.readString();
        isBind = in.readInt();
    }

    /**
     * HomeDevicesBean passes this to Parcel.createTypedArrayList to rebuild each element of its
     * device list.
     */
    public static final Creator<HomeDeviceBean> CREATOR = new Creator<HomeDeviceBean>() {
        @Override
        public HomeDeviceBean createFromParcel(Parcel in) {
            return new HomeDeviceBean(in);
        }

        @Override
        public HomeDeviceBean[] newArray(int size) {
            return new HomeDeviceBean[size];
        }
    };

    public String getTypeNumber() {
        return typeNumber;
    }

    public void setTypeNumber(String typeNumber) {
        this.typeNumber = typeNumber;
    }

    public String getBrandNumber() {
        return brandNumber;
    }

    public void setBrandNumber(String brandNumber) {
        this.brandNumber = brandNumber;
    }

    public String getSwitchNumber() {
        return switchNumber;
    }

    public void setSwitchNumber(String switchNumber) {
        this.switchNumber = switchNumber;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getAddrid() {
        return addrid;
    }

    public void setAddrid(String addrid) {
        this.addrid = addrid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order mirrors the Parcel constructor, not the field declarations. A new field must
        // go in at the same position on both sides, for example appended after isBind in each.
        parcel.writeString(addrid);
        parcel.writeString(typeNumber);
        parcel.writeString(type);
        parcel.writeString(brandNumber);
        parcel.writeString(brand);
        parcel.writeString(alias);
        parcel.writeString(room);
        parcel.writeString(deviceUuid);
        parcel.writeString(switchNumber);
        parcel.writeString(attach);
        parcel.writeInt(isBind);
    }
}
