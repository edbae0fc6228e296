/*
 * Adds a logo, mode and current program to CommonBean, keeps its ordering by the pinyin of the
 * name, and exposes a shallow clone.
 */
package com.solnodor.voice.bean;

/**
 * 电视频道：名称、台标、所在分组（mode）和正在播出的节目；按名称的拼音排序
 */
public class ChannelBean extends CommonBean implements Cloneable {

    private String logo;
    private String mode;
    private String program;

    public ChannelBean() {
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * Object.clone copies each field as it is, so the clone shares the immutable Strings and also
     * copies CommonBean's cached pinyin; implementing Cloneable keeps the exception from being
     * thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
