// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one page of CommonRequest.getTracks.
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class TrackList {

    private int currentPage;
    private int totalPage;
    private List<Track> tracks;

    public TrackList(int currentPage, int totalPage, List<Track> tracks) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        this.tracks = tracks;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
