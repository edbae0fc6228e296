/*
 * Describes one voice skill with its category name and image id, skill name, command, description,
 * and two string arrays of examples and interactive phrases. It travels between components as a
 * Parcelable. The seven-argument constructor fills every field. The Parcel constructor and
 * writeToParcel copy the fields in declaration order.
 */
package com.solnodor.voice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 技能实体类
 */

public class SkillBean implements Parcelable {
    private String  sortName;           //分类名称
    private int     imageId;            //分类图片ID

    private String skillName;           //技能名称
    private String command;             //指令信息
    private String describe;            //描述信息
    private String[] example;           //列举相关示例
    private String[] interactive;       //相关（可交互）信息

    /**
     * Stores both arrays by reference, so later changes to a passed-in array show through
     * getExample and getInteractive.
     */
    public SkillBean(String sortName,int imageId,String skillName,String command,String describe,String[] example,String[] interactive){
        this.sortName = sortName;
        this.imageId = imageId;
        this.skillName = skillName;
        this.command = command;
        this.describe = describe;
        this.example = example;
        this.interactive = interactive;
    }

    /**
     * Reads in exactly the order writeToParcel writes: sortName, imageId, three strings, then the
     * two arrays. createStringArray returns null when null was written, so example and interactive
     * may be null.
     */
    protected SkillBean(Parcel in) {
        sortName = in.readString();
        imageId = in.readInt();
        skillName = in.readString();
        command = in.readString();
        describe = in.readString();
        example = in.createStringArray();
        interactive = in.createStringArray();
    }

    /**
     * The framework calls this to rebuild SkillBean objects and arrays of them from a parcel.
     */
    public static final Creator<SkillBean> CREATOR = new Creator<SkillBean>() {
        @Override
        public SkillBean createFromParcel(Parcel in) {
            return new SkillBean(in);
        }

        @Override
        public SkillBean[] newArray(int size) {
            return new SkillBean[size];
        }
    };

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Returns the stored array itself, so changing an element also changes this bean.
     */
    public String[] getExample() {
        return example;
    }

    public void setExample(String[] example) {
        this.example = example;
    }

    public String[] getInteractive() {
        return interactive;
    }

    public void setInteractive(String[] interactive) {
        this.interactive = interactive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sortName);
        parcel.writeInt(imageId);
        parcel.writeString(skillName);
        parcel.writeString(command);
        parcel.writeString(describe);
        // The arrays go last, in the same order as the reads. writeStringArray records the length
        // first, so a null array comes back null and an empty one comes back empty.
        parcel.writeStringArray(example);
        parcel.writeStringArray(interactive);
    }
}
