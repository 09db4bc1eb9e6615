/*
 * Dialog offering up to four actions plus a cancel button, each of which closes it. Callers choose
 * which actions are visible and set their labels, then open it with show(callback). Clicking an
 * action button calls the matching callback method and then cancels the dialog. The cancel button,
 * or any touch no child consumes, just cancels it.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taltero.app.R;

public class BottomDialog extends Dialog implements View.OnClickListener {
    private final TextView btn_edit;
    private final Button btn_delete;
    private final Button btn_open;
    private final Button btn_close;
    private final Button btn_cancel;

    private BottomDialogCallBack callBack;

    public BottomDialog(@NonNull Context context) {
        super(context,R.style.dialog_from_bottom);
        setContentView(R.layout.dialog_picture_picker);
        // The window is centred and stretched to full width; the style passed to the superclass
        // supplies the rest of its look.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        //初始化控件
        btn_edit = findViewById(R.id.btn_edit);
        btn_delete = findViewById(R.id.btn_delete);
        btn_open = findViewById(R.id.btn_open);
        btn_close = findViewById(R.id.btn_close);
        btn_cancel = findViewById(R.id.btn_cancel);

        //监听按钮
        btn_edit.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_open.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * The inherited no-argument show is disabled, so the dialog opens only through show(callback).
     * That ensures callBack is set before onClick dereferences it.
     */
    @Override
    public void show() {
    }

    public void show(BottomDialogCallBack callBack){
        this.callBack = callBack;
        super.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach here only when no child view consumed them, such as taps outside the
        // buttons. Any such event cancels the dialog.
        cancel();
        return true;
    }

    /**
     * Each flag sets VISIBLE or GONE on its button, and GONE also frees the button's space. The
     * cancel button is not affected.
     */
    public void setVisibility(boolean edit, boolean delete, boolean open, boolean close) {
        if (edit)
            btn_edit.setVisibility(View.VISIBLE);
        else
            btn_edit.setVisibility(View.GONE);

        if (delete)
            btn_delete.setVisibility(View.VISIBLE);
        else
            btn_delete.setVisibility(View.GONE);

        if (open)
            btn_open.setVisibility(View.VISIBLE);
        else
            btn_open.setVisibility(View.GONE);

        if (close)
            btn_close.setVisibility(View.VISIBLE);
        else
            btn_close.setVisibility(View.GONE);
    }

    public void setEditText(String text){
        btn_edit.setText(text);
    }

    public void setEditText(String text,boolean isEyeClose){
        btn_edit.setText(text);
        // When isEyeClose is true the text shows plainly, since HideReturns only hides line
        // breaks. Otherwise each character is masked as in a password field.
        if(isEyeClose)
            btn_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        else
            btn_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setDeleteText(String text){
        btn_delete.setText(text);
    }

    public void setOpenText(String text){
        btn_open.setText(text);
    }

    public void setCloseText(String text){
        btn_close.setText(text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // Each action calls its callback before cancel, so the dialog is still showing
                // while the callback runs.
                callBack.onEditClick();
                cancel();
                break;
            case R.id.btn_delete:
                callBack.onDeleteClick();
                cancel();
                break;
            case R.id.btn_open:
                callBack.onOpenClick();
                cancel();
                break;
            case R.id.btn_close:
                callBack.onCloseClick();
                cancel();
                break;
            case R.id.btn_cancel:
                cancel();
                break;
        }
    }

    /**
     * Receives the four action clicks; cancel has no callback.
     */
    public interface BottomDialogCallBack{
        void onEditClick();
        void onDeleteClick();
        void onOpenClick();
        void onCloseClick();
    }
}
