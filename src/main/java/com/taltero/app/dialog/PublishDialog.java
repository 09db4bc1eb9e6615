/*
 * Shows a centered publish prompt with a close icon and a publish area, both routed to onClick.
 * Close dismisses the dialog. Publish calls the listener from setOnPublishClickListener and leaves
 * the dialog open, so the caller decides when to dismiss it.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.taltero.app.R;

public class PublishDialog extends Dialog implements View.OnClickListener {

    private ImageView ivClose;
    private OnPublishClickListener mOnPublishClickListener;
    private FrameLayout flPublish;

    public PublishDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_publish);

        Window window = getWindow();
        // Only the gravity is changed here, so width and height stay as the theme and layout give
        // them.
        window.setGravity(Gravity.CENTER);

        ivClose = findViewById(R.id.iv_close);
        flPublish = findViewById(R.id.fl_publish);

        ivClose.setOnClickListener(this::onClick);
        flPublish.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.fl_publish) {
            // Without a listener, a publish tap is ignored.
            if (mOnPublishClickListener != null) {
                mOnPublishClickListener.onPublishClick();
            }
        }
    }

    public void setOnPublishClickListener(OnPublishClickListener listener) {
        mOnPublishClickListener = listener;
    }

    public interface OnPublishClickListener {
        void onPublishClick();
    }
}
