/*
 * Shows a centered logout confirmation that is as wide as the screen less dp2px of 90. onCreate
 * inflates the layout, sizes the window and wires both buttons to onClick. The cancel card
 * dismisses the dialog. The logout area only calls the listener set through
 * setOnLogoutClickListener and leaves dismissing to the caller.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.taltero.app.R;
import com.taltero.app.util.ScreenUtil;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private CardView card_cancel;
    private OnLogoutClickListener mOnLogoutClickListener;
    private FrameLayout fl_logout;

    public LogoutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        ScreenUtil screenUtil = ScreenUtil.getInstance();
        // For a 1080-pixel-wide screen where dp2px returns 270 for 90, the dialog is 810 pixels
        // wide.
        layoutParams.width = screenUtil.getScreenWidth(getContext()) - screenUtil.dp2px(getContext(), 90);
        window.setAttributes(layoutParams);

        card_cancel = findViewById(R.id.card_cancel);
        fl_logout = findViewById(R.id.fl_logout);

        card_cancel.setOnClickListener(this::onClick);
        fl_logout.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_cancel) {
            dismiss();
        } else if (v.getId() == R.id.fl_logout) {
            // With no listener set, a logout tap does nothing and the dialog stays open.
            if (mOnLogoutClickListener != null) {
                mOnLogoutClickListener.onClick();
            }
        }
    }

    public void setOnLogoutClickListener(OnLogoutClickListener listener) {
        mOnLogoutClickListener = listener;
    }

    public interface OnLogoutClickListener {
        void onClick();
    }
}
