// Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk), which no registry serves:
// one content category of CommonRequest.getCategories.
package com.ximalaya.ting.android.opensdk.model.category;

public class Category {

    private long id;
    private String categoryName;
    private String coverUrlMiddle;

    public Category(long id, String categoryName, String coverUrlMiddle) {
        this.id = id;
        this.categoryName = categoryName;
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public long getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }
}
