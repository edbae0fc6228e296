// Stand-in for the city picker library com.lljjcoder (citypickerview), which no registry serves:
// a wheel adapter over an array: each item shows String.valueOf(item), in the given item layout and
// its text view, or in a plain centred TextView.
package com.lljjcoder.style.citypickerview.widget.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    private final Context context;
    private final T[] items;
    private final int itemResource;
    private final int itemTextResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        this(context, items, 0, 0);
    }

    public ArrayWheelAdapter(Context context, T[] items, int itemResource, int itemTextResource) {
        this.context = context;
        this.items = items;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView text = new TextView(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
                text.setTextColor(DEFAULT_TEXT_COLOR);
                int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
                text.setPadding(0, padding, 0, padding);
                text.setLines(1);
                view = text;
            }
        }
        TextView text = itemTextResource != 0 ? view.findViewById(itemTextResource) : (TextView) view;
        // An index outside 0..getItemsCount()-1 throws here, where the library's text adapter
        // returns null for it.
        text.setText(String.valueOf(items[index]));
        return view;
    }
}
