// Stand-in for the Kookong IR SDK's com.kookong.sdk.bean.Channel (a channel of a line-up: number, channel id, name,
// logo). Its fields are the JSON of the line-up file the app uploads.
package com.kookong.sdk.bean;

public class Channel {
    private int num;
    private int cid;
    private String name;
    private String logo;

    public Channel(int num, int cid, String name, String logo) {
        this.num = num;
        this.cid = cid;
        this.name = name;
        this.logo = logo;
    }

    public int getNum() {
        return num;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}
