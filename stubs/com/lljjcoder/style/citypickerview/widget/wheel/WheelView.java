// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// a wheel: it draws its visible items (the adapter's views) around the current item in the middle,
// between two lines, with faded edges when shadows are on, and turns by dragging (a tap on an item
// above or below the middle turns to it). Cyclic wheels wrap around; others stop at the ends.
package com.lljjcoder.style.citypickerview.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lljjcoder.style.citypickerview.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean drawShadows = true;
    private int lineColor = 0xFFC7C7C7;
    private int lineWidth = 2;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /** Views of the adapter handed back to it for reuse, one per drawn slot. */
    private final List<View> itemViews = new ArrayList<>();
    private int itemHeight;
    /** How far the items are dragged down from their rest place, less than one item. */
    private float scrollingOffset;
    private float lastTouchY;
    private float downY;
    private boolean dragged;
    private final int touchSlop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    /** Handed to the adapter as the parent of its item views, so inflated items keep their layout sizes. */
    private final FrameLayout itemParent;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        itemParent = new FrameLayout(context);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setLineColorStr(String color) {
        lineColor = Color.parseColor(color);
        invalidate();
    }

    public void setLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /** The current item stays where it was; an item it no longer names is not drawn until it changes. */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored on another. The changing
     * listeners hear of it only when the current item really changes.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int contentWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int getItemHeight() {
        if (itemHeight == 0 && itemsCount() > 0) {
            itemHeight = measuredItemHeight(getWidth());
        }
        if (itemHeight == 0) {
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            return height > 0 ? height / visibleItems : 1;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int widest = 0;
            for (int i = 0; i < itemsCount(); i++) {
                View view = viewAdapter.getItem(i, null, itemParent);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                widest = Math.max(widest, view.getMeasuredWidth());
            }
            widest += getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, widest) : widest;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            itemHeight = 0;
            int wanted = (itemsCount() > 0 ? measuredItemHeight(width) : 0) * visibleItems
                    + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    /** The height of the first item: its layout height when it has one, else what it measures. */
    private int measuredItemHeight(int width) {
        View view = viewAdapter.getItem(0, null, itemParent);
        int w = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
    }

    /** Top of the middle slot, where the current item rests. */
    private float centerTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getItemHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int h = getItemHeight();
        float centerTop = centerTop();
        int width = contentWidth();
        if (count > 0 && width > 0) {
            int half = visibleItems / 2 + 1;
            int slot = 0;
            for (int i = -half; i <= half; i++, slot++) {
                int index = currentItem + i;
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
                View view = viewAdapter.getItem(index, convert, itemParent);
                if (slot < itemViews.size()) {
                    itemViews.set(slot, view);
                } else {
                    while (itemViews.size() < slot) {
                        itemViews.add(null);
                    }
                    itemViews.add(view);
                }
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, h);
                canvas.save();
                canvas.translate(getPaddingLeft(), centerTop + i * h + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (drawShadows) {
            int shadowColor = 0xEEFFFFFF;
            shadowPaint.setShader(new LinearGradient(0, 0, 0, centerTop, shadowColor, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), centerTop, shadowPaint);
            float bottomTop = centerTop + h;
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, bottomTop, shadowColor, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, bottomTop, getWidth(), getHeight(), shadowPaint);
        }
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = downY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    scrollBy(event.getY() - lastTouchY);
                    lastTouchY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing a drag here rests on the nearest item at once, with no fling and no
                // animated glide. The library's wheel, by contrast, keeps turning after a fast
                // swipe and scrolls smoothly into place.
                if (dragged) {
                    // Rest on the item nearest the middle.
                    int h = getItemHeight();
                    int target = currentItem;
                    if (scrollingOffset > h / 2f) {
                        target--;
                    } else if (scrollingOffset < -h / 2f) {
                        target++;
                    }
                    scrollingOffset = 0;
                    setCurrentItem(clampOrWrap(target));
                } else {
                    int steps = (int) Math.floor((event.getY() - centerTop()) / getItemHeight());
                    if (steps != 0) {
                        setCurrentItem(clampOrWrap(currentItem + steps));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollingOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int clampOrWrap(int index) {
        int count = itemsCount();
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /** Moves the items by dy pixels (down is positive); whole items moved change the current item. */
    private void scrollBy(float dy) {
        int h = getItemHeight();
        float offset = scrollingOffset + dy;
        int steps = (int) (offset / h);
        int target = currentItem - steps;
        offset -= steps * h;
        int count = itemsCount();
        if (!cyclic) {
            if (target <= 0) {
                target = 0;
                offset = Math.min(offset, h / 2f);
            }
            if (target >= count - 1) {
                target = count - 1;
                offset = Math.max(offset, -h / 2f);
            }
        } else {
            target = clampOrWrap(target);
        }
        setCurrentItem(target);
        scrollingOffset = offset;
        invalidate();
    }
}
