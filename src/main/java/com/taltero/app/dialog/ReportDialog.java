/*
 * Collects a contact string for a report in a centered dialog that is as wide as the screen less
 * dp2px of 90. onCreate inflates the layout, sizes the window and wires the cancel card and the
 * confirm area to onClick. Confirm checks the ClearEditText text, hides the soft keyboard, hands
 * the text to the listener from setOnConfirmClickListener and then dismisses.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.taltero.app.R;
import com.taltero.app.util.ScreenUtil;
import com.taltero.app.util.ToastUtils;
import com.taltero.app.view.ClearEditText;

public class ReportDialog extends Dialog implements View.OnClickListener {

    private CardView cardCancel;
    private OnConfirmClickListener mOnConfirmClickListener;
    private FrameLayout flConfirm;
    private ClearEditText etNum;

    public ReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);//居中弹出

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        ScreenUtil screenUtil = ScreenUtil.getInstance();
        layoutParams.width = screenUtil.getScreenWidth(getContext()) - screenUtil.dp2px(getContext(), 90);
        window.setAttributes(layoutParams);

        cardCancel = findViewById(R.id.card_cancel);
        flConfirm = findViewById(R.id.fl_confirm);
        etNum = findViewById(R.id.et_num);

        cardCancel.setOnClickListener(this::onClick);
        flConfirm.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_cancel) {
            dismiss();
        } else if (v.getId() == R.id.fl_confirm) {
            String num = etNum.getText().toString();
            // Only an empty string is rejected, so whitespace-only text passes through untrimmed.
            // On empty input a short toast appears and the dialog stays open for the user to type.
            if (num.isEmpty()) {
                ToastUtils.showShort(getContext(), "请输入手机号或邮箱号");
                return;
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the edit text's window token, so it closes before the
            // dialog goes away.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etNum.getApplicationWindowToken(), 0);
            }
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.onClick(num);
            }
            // The dialog closes after any non-empty confirm, whether or not a listener was set.
            dismiss();
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        mOnConfirmClickListener = listener;
    }

    public interface OnConfirmClickListener {
        void onClick(String num);
    }
}
