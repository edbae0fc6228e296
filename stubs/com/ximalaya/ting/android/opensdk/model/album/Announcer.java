// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// the announcer (host) of an album.
package com.ximalaya.ting.android.opensdk.model.album;

public class Announcer {

    private String nickname;
    private String avatarUrl;

    public Announcer(String nickname, String avatarUrl) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
