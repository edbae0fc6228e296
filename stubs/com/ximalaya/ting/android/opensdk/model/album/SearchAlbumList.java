// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one page of CommonRequest.getSearchedAlbums, shaped as a page of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class SearchAlbumList extends AlbumList {

    public SearchAlbumList(int totalPage, List<Album> albums) {
        super(totalPage, albums);
    }
}
