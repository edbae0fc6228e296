// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves:
// the base of the search results, with their error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;

    public SearchResult() {
    }
}
