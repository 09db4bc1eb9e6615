package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taltero.app.R;
import com.taltero.app.util.ScreenUtil;

/**
 * Centred dialog that shows a text description and closes when its confirm area is tapped.
 * onCreate sets the layout, makes the window the screen width minus 90dp and looks up both views.
 * setLevelDescrip therefore works only after onCreate has run, which happens on the first show;
 * before that the text view is still null. Every click routed to onClick dismisses the dialog.
 */
public class CommentDoyenDialog extends Dialog implements View.OnClickListener {

    private FrameLayout flConfirm;
    private TextView tv_level_descrip;

    public CommentDoyenDialog(@NonNull Context context,int style) {
        super(context,style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_doyen);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        ScreenUtil screenUtil = ScreenUtil.getInstance();
        int screenW = screenUtil.getScreenWidth(getContext());
        attributes.width = screenW - screenUtil.dp2px(getContext(),90f);
        window.setAttributes(attributes);

        flConfirm = findViewById(R.id.fl_confirm);
        tv_level_descrip = findViewById(R.id.tv_level_descrip);
        flConfirm.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setLevelDescrip(String levelDescrip){
        tv_level_descrip.setText(levelDescrip);
    }
}
