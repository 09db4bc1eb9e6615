/*
 * Extends a radio group so that radio buttons nested one level inside LinearLayout children also
 * act as one exclusive set. When a LinearLayout is added, addView hooks a touch listener onto each
 * radio button it already holds. A touch checks that button, and checkRadioButton unchecks every
 * other button found directly or one level down. The stored listener is then told the new id.
 */
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 重写setOnCheckedChangeListener方法
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is kept here and not handed to the superclass. It is therefore only called
        // from the touch handler below, never by the group's own checking of direct children.
        mOnCheckedChangeListener = listener;
    }

    // 重写addView方法
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof LinearLayout) {
            final LinearLayout linearLayout = (LinearLayout) child;
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = linearLayout.getChildAt(i);
                if (childAt instanceof RadioButton){
                    final RadioButton radioButton = (RadioButton) childAt;
                    // 针对LinearLayout的子View是RadioButton的处理
                    radioButton.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // This runs on every event of a touch (down, move, up), so the button
                            // stays checked throughout. The listener fires only once per press, on
                            // ACTION_DOWN.
                            radioButton.setChecked(true);
                            checkRadioButton(radioButton);
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (mOnCheckedChangeListener != null) {
                                    mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, radioButton.getId());
                                }
                            }
                            // Returning true consumes the event, so the button's own click
                            // handling does not run and checking happens only here.
                            return true;
                        }
                    });
                }
            }
        }
        // Only radio buttons present in the LinearLayout at this moment are hooked. The layout
        // itself is still added normally.
        super.addView(child, index, params);
    }

    /**
     * 取消掉其他RadioButton的选中状态
     *
     * @param currentButton 当前被选中的RadioButton
     */
    private void checkRadioButton(RadioButton currentButton) {
        // Clears direct radio buttons and those exactly one LinearLayout deep, leaving the passed
        // button as is. Deeper buttons are not visited.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            // 如果子View是RadioButton，并且该RadioButton不是当前被选中的RadioButton
            if (childAt instanceof RadioButton) {
                if (childAt != currentButton) {
                    ((RadioButton) childAt).setChecked(false);
                }

            } else if (childAt instanceof LinearLayout) {
                // 针对LinearLayout的子View是RadioButton的处理
                LinearLayout linearLayout = (LinearLayout) childAt;
                int childCount1 = linearLayout.getChildCount();
                for (int j = 0; j < childCount1; j++) {
                    View childAt1 = linearLayout.getChildAt(j);
                    if (childAt1 instanceof RadioButton) {
                        RadioButton childAtButton = (RadioButton) childAt1;
                        if (childAtButton != currentButton) {
                            childAtButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }

}
