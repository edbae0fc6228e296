// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one page of CommonRequest.getSearchedAlbums.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList {

    private int totalPage;
    private List<Album> albums;

    public SearchAlbumList(int totalPage, List<Album> albums) {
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
