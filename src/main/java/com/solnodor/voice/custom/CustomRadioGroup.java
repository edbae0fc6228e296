/*
 * Keeps a single selection across RadioButtons found anywhere below this layout, not only among
 * direct children. Buttons are collected when a child is added through addView, each gets the
 * shared checked-change listener, and checking one unchecks the rest through setCheckedButton.
 * Only addView on this layout starts the search, so a RadioButton must already be inside a child
 * when that child is added here.
 */
package com.solnodor.voice.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组: 和 RadioGroup 一样同时只有一个 RadioButton 选中, 但 RadioButton 可以放在任意层级的子布局中。
 */
public class CustomRadioGroup extends LinearLayout {

    private List<RadioButton> mRadioButtons = new ArrayList<>();

    private RadioButton mCheckedButton;

    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取选中的 RadioButton 的id, 没有选中时为 -1
     */
    public int getCheckedRadioButtonId() {
        // Returns the button's own id, which is also NO_ID when the button has none.
        return mCheckedButton == null ? View.NO_ID : mCheckedButton.getId();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads end in this one, so buttons are found whether the
        // child comes from XML or from code.
        super.addView(child, index, params);
        // A child arrives from the inflater with its own children already in place.
        findRadioButtons(child);
    }

    private void findRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            // Keeps a button from being listed twice, and from having its listener set again, when
            // the same child is added a second time.
            if (!mRadioButtons.contains(radioButton)) {
                mRadioButtons.add(radioButton);
                // Replaces any OnCheckedChangeListener the button already had.
                radioButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
                if (radioButton.isChecked()) {
                    // A button checked in XML becomes the selection. If several are checked, the
                    // last one found wins and the earlier ones are unchecked.
                    setCheckedButton(radioButton);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void setCheckedButton(RadioButton checkedButton) {
        // Assigned before the loop. The setChecked(false) calls fire the listener for the other
        // buttons, and because none of them is mCheckedButton, the listener does nothing and no
        // recursion occurs.
        mCheckedButton = checkedButton;
        for (RadioButton radioButton : mRadioButtons) {
            if (radioButton != checkedButton && radioButton.isChecked()) {
                radioButton.setChecked(false);
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                setCheckedButton((RadioButton) buttonView);
            } else if (buttonView == mCheckedButton) {
                mCheckedButton = null;
            }
        }
    };
}
