// Stand-in for the load-more part of ultra-ptr (in.srain.cube:ultra-ptr), which its last release on a
// registry (1.0.11) lacks: PtrDefaultHandler (pull down when the content is at its top) plus the check
// for a pull up, allowed when the content cannot scroll further down.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return checkContentCanBePulledUp(frame, content, footer);
    }
}
