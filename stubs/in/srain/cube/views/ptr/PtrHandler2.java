// Stand-in for the load-more part of ultra-ptr (in.srain.cube:ultra-ptr), which its last release on a
// registry (1.0.11) lacks: a PtrHandler that can also load more when the content is pulled up past its
// end. Used with PtrClassicFrameLayout.setFooterView and autoLoadMore.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    /** Whether a pull up may start loading more now, e.g. the content is scrolled to its end. */
    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    /** Loading more starts; PtrFrameLayout.refreshComplete() ends it. */
    void onLoadMoreBegin(PtrFrameLayout frame);
}
