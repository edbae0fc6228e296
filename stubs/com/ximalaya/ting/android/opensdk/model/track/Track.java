// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one track (programme) of an album.
package com.ximalaya.ting.android.opensdk.model.track;

public class Track {

    private long dataId;
    private String trackTitle;
    private int duration;
    private long playCount;
    private long updatedAt;

    public Track(long dataId, String trackTitle, int duration, long playCount, long updatedAt) {
        this.dataId = dataId;
        this.trackTitle = trackTitle;
        this.duration = duration;
        this.playCount = playCount;
        this.updatedAt = updatedAt;
    }

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    /** In milliseconds since the epoch. */
    public long getUpdatedAt() {
        return updatedAt;
    }
}
