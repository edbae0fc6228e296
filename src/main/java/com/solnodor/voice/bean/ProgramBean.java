/*
 * Read-only holder for a channel name and a program title; with no setters, only Gson reflection
 * fills the fields.
 */
package com.solnodor.voice.bean;

/**
 * 正在播出的节目（服务器返回，Gson 解析）
 */
public class ProgramBean {

    /**
     * 频道名
     */
    private String channelName;
    /**
     * 节目名
     */
    private String title;

    public String getChannelName() {
        return channelName;
    }

    public String getTitle() {
        return title;
    }
}
