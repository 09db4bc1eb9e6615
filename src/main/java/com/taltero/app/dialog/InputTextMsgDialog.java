/*
 * The constructor inflates the layout, then routes both the send button and the keyboard's send
 * action into one private send(). It also pins the window to the bottom at full width, with the
 * keyboard forced up and the window resized above it. show() focuses the input after the dialog
 * appears. The hint and the listener can be set at any time before a send.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taltero.app.R;
import com.taltero.app.util.ToastUtils;

/**
 * One-line text input at the bottom of the screen with a send button; opens with the keyboard up.
 * Sending hands the trimmed text to the listener and closes the dialog; empty text only toasts.
 */
public class InputTextMsgDialog extends Dialog {
    private final EditText etInput;
    private OnTextSendListener mOnTextSendListener;

    public InputTextMsgDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        etInput = findViewById(R.id.et_input_message);
        TextView tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // This sets the keyboard's action key to send, which is the action the listener below
        // checks for.
        etInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                // Other actions return false, so the editor's default handling still runs.
                return false;
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ALWAYS_VISIBLE raises the keyboard when the window takes focus. ADJUST_RESIZE
            // shrinks the window so the input row stays above the keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setHint(String hint) {
        etInput.setHint(hint);
    }

    public void setOnTextSendListener(OnTextSendListener listener) {
        mOnTextSendListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested only after super.show(), once the window exists, so the keyboard
        // opens on this field.
        etInput.requestFocus();
    }

    private void send() {
        // Trimming means input made only of spaces counts as empty and gets the toast.
        String msg = etInput.getText().toString().trim();
        if (msg.isEmpty()) {
            ToastUtils.showShort(getContext(), "请输入内容");
            return;
        }
        if (mOnTextSendListener != null) {
            mOnTextSendListener.onTextSend(msg);
        }
        // The text is cleared only after a successful send, so a reused dialog opens empty.
        // Cancelling by an outside touch keeps the typed text.
        etInput.setText("");
        dismiss();
    }

    public interface OnTextSendListener {
        void onTextSend(String msg);
    }
}
