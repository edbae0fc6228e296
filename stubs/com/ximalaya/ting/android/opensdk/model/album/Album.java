// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one album. It is Parcelable because the app passes it to AlbumActivity as an Intent extra.
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {

    private long id;
    private String albumTitle;
    private String albumIntro;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private Announcer announcer;
    private long playCount;
    private long subscribeCount;

    public Album(long id, String albumTitle, String albumIntro, String coverUrlSmall, String coverUrlMiddle,
                 String coverUrlLarge, Announcer announcer, long playCount, long subscribeCount) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumIntro = albumIntro;
        this.coverUrlSmall = coverUrlSmall;
        this.coverUrlMiddle = coverUrlMiddle;
        this.coverUrlLarge = coverUrlLarge;
        this.announcer = announcer;
        this.playCount = playCount;
        this.subscribeCount = subscribeCount;
    }

    protected Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumIntro = in.readString();
        coverUrlSmall = in.readString();
        coverUrlMiddle = in.readString();
        coverUrlLarge = in.readString();
        if (in.readInt() == 1) {
            String nickname = in.readString();
            announcer = new Announcer(nickname, in.readString());
        }
        playCount = in.readLong();
        subscribeCount = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getSubscribeCount() {
        return subscribeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeString(albumIntro);
        dest.writeString(coverUrlSmall);
        dest.writeString(coverUrlMiddle);
        dest.writeString(coverUrlLarge);
        dest.writeInt(announcer == null ? 0 : 1);
        if (announcer != null) {
            dest.writeString(announcer.getNickname());
            dest.writeString(announcer.getAvatarUrl());
        }
        dest.writeLong(playCount);
        dest.writeLong(subscribeCount);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
