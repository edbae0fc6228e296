// Stand-in for ultra-ptr's PtrClassicFrameLayout (in.srain.cube:ultra-ptr), replacing the class of the
// served 1.0.11, which lacks load-more. Pull to refresh is the served PtrFrameLayout's, with the classic
// header as in 1.0.11. Added: a footer (setFooterView) below the content. When the PtrHandler is a
// PtrHandler2, a pull up past the end of the content moves content and footer up, if checkCanDoLoadMore
// allows; let go once the footer is fully shown and onLoadMoreBegin is called while the footer stays.
// autoLoadMore starts that at once. refreshComplete() closes it again.
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader mPtrClassicHeader;

    private View mFooterView;
    private PtrHandler mHandler;
    /** Tells the footer, when it is a PtrUIHandler, how far it is pulled, as the header's indicator does. */
    private final PtrIndicator mFooterIndicator = new PtrIndicator();
    /** How far content and footer are moved up, in pixels. */
    private int mFooterOffset;
    private boolean mLoadingMore;
    private boolean mPullingUp;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private int mTouchSlop;
    private ValueAnimator mFooterAnimator;
    private PtrUIHandlerHook mOtherHook;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // refreshComplete() is final; its first step resets the refresh-complete hook, which is how
        // the load-more hears of it. So this layout keeps its own hook in place and passes the work of
        // a hook set by others (MaterialHeader sets one) on to that hook.
        super.setRefreshCompleteHook(mCompleteHook);
    }

    private final PtrUIHandlerHook mCompleteHook = new PtrUIHandlerHook() {
        @Override
        public void run() {
            if (mOtherHook == null) {
                // With no hook from others, resume() runs at once the resume action that
                // super.setRefreshCompleteHook gave this hook, so completing the refresh goes on
                // without a wait.
                resume();
                return;
            }
            mOtherHook.takeOver(new Runnable() {
                @Override
                public void run() {
                    mCompleteHook.resume();
                }
            });
        }

        @Override
        public void reset() {
            super.reset();
            if (mOtherHook != null) {
                mOtherHook.reset();
            }
            onLoadMoreComplete();
        }
    };

    @Override
    public void setRefreshCompleteHook(PtrUIHandlerHook hook) {
        // Unlike the served PtrFrameLayout, which makes the given hook the one refreshComplete
        // runs and gives it a resume action, this only keeps the hook; mCompleteHook runs it
        // through takeOver, whose Runnable makes the hook's resume carry on with this layout's own
        // hook.
        mOtherHook = hook;
    }

    public PtrClassicDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }

    public void setLastUpdateTimeKey(String key) {
        if (mPtrClassicHeader != null) {
            mPtrClassicHeader.setLastUpdateTimeKey(key);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (mPtrClassicHeader != null) {
            mPtrClassicHeader.setLastUpdateTimeRelateObject(object);
        }
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        super.setPtrHandler(ptrHandler);
        mHandler = ptrHandler;
    }

    /** The view shown below the content while pulling up and loading more; replaces an earlier one. */
    public void setFooterView(View footer) {
        if (mFooterView != null && mFooterView != footer) {
            removeView(mFooterView);
        }
        mFooterView = footer;
        if (footer.getParent() == null) {
            addView(footer);
        }
        footer.setTranslationY(-mFooterOffset);
    }

    /** Starts loading more at once, as a pull up would, unless it is already loading. */
    public void autoLoadMore() {
        if (mLoadingMore || !(mHandler instanceof PtrHandler2)) {
            return;
        }
        startLoadMore();
    }

    private void startLoadMore() {
        mLoadingMore = true;
        if (mFooterView instanceof PtrUIHandler) {
            ((PtrUIHandler) mFooterView).onUIRefreshPrepare(this);
            ((PtrUIHandler) mFooterView).onUIRefreshBegin(this);
        }
        animateFooterTo(footerHeight());
        ((PtrHandler2) mHandler).onLoadMoreBegin(this);
    }

    private void onLoadMoreComplete() {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        if (mFooterView instanceof PtrUIHandler) {
            ((PtrUIHandler) mFooterView).onUIRefreshComplete(this);
        }
        animateFooterTo(0);
    }

    private int footerHeight() {
        if (mFooterView == null) {
            return 0;
        }
        MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
        return mFooterView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private void setFooterOffset(int offset) {
        mFooterOffset = offset;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(-offset);
        }
        if (mFooterView != null) {
            mFooterView.setTranslationY(-offset);
            mFooterIndicator.setHeaderHeight(footerHeight());
            mFooterIndicator.setCurrentPos(offset);
            if (mFooterView instanceof PtrUIHandler && footerHeight() > 0) {
                ((PtrUIHandler) mFooterView).onUIPositionChange(this, mPullingUp,
                        mLoadingMore ? PTR_STATUS_LOADING : PTR_STATUS_PREPARE, mFooterIndicator);
                if (offset == 0 && !mLoadingMore && !mPullingUp) {
                    ((PtrUIHandler) mFooterView).onUIReset(this);
                }
            }
        }
    }

    private void animateFooterTo(int offset) {
        if (mFooterAnimator != null) {
            mFooterAnimator.cancel();
            mFooterAnimator = null;
        }
        if (offset == mFooterOffset) {
            return;
        }
        mFooterAnimator = ValueAnimator.ofInt(mFooterOffset, offset);
        mFooterAnimator.setDuration((long) getDurationToClose());
        mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFooterOffset((Integer) animation.getAnimatedValue());
            }
        });
        mFooterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFooterAnimator = null;
            }
        });
        mFooterAnimator.start();
    }

    /** Whether the header is at rest, i.e. no pull down is under way or shown. */
    private boolean isHeaderAtRest() {
        View content = getContentView();
        if (content == null || isRefreshing()) {
            return false;
        }
        MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
        return content.getTop() == getPaddingTop() + lp.topMargin;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || !(mHandler instanceof PtrHandler2) || getContentView() == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = e.getX();
                mDownY = mLastY = e.getY();
                mPullingUp = false;
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_MOVE:
                if (mPullingUp) {
                    int max = footerHeight() * 2;
                    float moved = (mLastY - e.getY()) / getResistance();
                    mLastY = e.getY();
                    setFooterOffset((int) Math.max(0, Math.min(max, mFooterOffset + moved)));
                    return true;
                }
                float dy = e.getY() - mDownY;
                if (!mLoadingMore && -dy > mTouchSlop && Math.abs(dy) > Math.abs(e.getX() - mDownX)
                        && isHeaderAtRest()
                        && ((PtrHandler2) mHandler).checkCanDoLoadMore(this, getContentView(), mFooterView)) {
                    mPullingUp = true;
                    mLastY = e.getY();
                    if (mFooterAnimator != null) {
                        mFooterAnimator.cancel();
                        mFooterAnimator = null;
                    }
                    // The content's own touch ends here.
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullingUp) {
                    mPullingUp = false;
                    if (mFooterOffset >= footerHeight()) {
                        startLoadMore();
                    } else {
                        animateFooterTo(0);
                    }
                    return true;
                }
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mFooterView != null) {
            measureChildWithMargins(mFooterView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mFooterView != null) {
            // Just below the bottom edge; the offset (a translation) brings it in.
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getMeasuredHeight() - getPaddingBottom() + lp.topMargin;
            mFooterView.layout(left, top, left + mFooterView.getMeasuredWidth(), top + mFooterView.getMeasuredHeight());
            // A load started before the footer had a size shows it now.
            if (mLoadingMore && mFooterAnimator == null && mFooterOffset != footerHeight()) {
                setFooterOffset(footerHeight());
            }
        }
    }
}
