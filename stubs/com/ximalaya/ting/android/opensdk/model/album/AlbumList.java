// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one page of CommonRequest.getAlbumList.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {

    private int totalPage;
    private List<Album> albums;

    public AlbumList(int totalPage, List<Album> albums) {
        this.totalPage = totalPage;
        this.albums = albums;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
