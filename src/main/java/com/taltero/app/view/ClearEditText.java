package com.taltero.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties it. The icon is the end drawable from XML, or the system "clear" icon.
 */
public class ClearEditText extends AppCompatEditText {
    private Drawable mClearDrawable;
    private OnContentChangeListener mOnContentChangeListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables() is the right-hand drawable. An icon set in XML keeps
        // the bounds it was given there.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            // setCompoundDrawables() draws with the drawable's current bounds, so the fallback
            // icon needs bounds set here. A 42px text size gives a 42×42 icon.
            mClearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            int size = (int) getTextSize();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        updateClearIcon();
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        mOnContentChangeListener = listener;
    }

    private void updateClearIcon() {
        // Also reached from the super constructor, before init() has run.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The icon shows only while the field is focused and not empty. Either change alone hides
        // it.
        boolean show = hasFocus() && length() > 0;
        // The other three drawables are passed back as they were, so only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
        if (mOnContentChangeListener != null) {
            // The listener is also told about the clear tap, with false, because setText("") lands
            // here.
            mOnContentChangeListener.onChange(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only on ACTION_UP, while the icon is shown, and at an x inside the right
        // padding, which holds the icon. DOWN and MOVE still reach super.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // This runs onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnContentChangeListener {
        /**
         * Called on every text change; true when the field now holds text.
         */
        void onChange(boolean hasText);
    }
}
