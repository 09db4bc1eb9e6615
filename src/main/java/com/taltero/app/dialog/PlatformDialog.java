/*
 * Presents a bottom sheet that lists Work items through a DialogPlatformAdapter in a vertical
 * RecyclerView. onCreate pins the window to the bottom edge at full width, builds the adapter and
 * makes an item click dismiss the sheet. The cancel text also dismisses it. setWorkList pushes the
 * video count and list into that adapter and redraws every row.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.R;
import com.taltero.app.bean.Work;
import com.taltero.app.ui.adapter.DialogPlatformAdapter;

import java.util.List;

public class PlatformDialog extends Dialog implements View.OnClickListener {

    private RecyclerView rvPlatform;
    private TextView tvCancel;
    private DialogPlatformAdapter mDialogPlatformAdapter;

    public PlatformDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_platform);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With y at zero the sheet sits flush against the bottom edge with no offset.
        layoutParams.y = 0;
        window.setAttributes(layoutParams);

        rvPlatform = findViewById(R.id.rv_dialog_platform);
        tvCancel = findViewById(R.id.tv_cancel);

        mDialogPlatformAdapter = new DialogPlatformAdapter();
        mDialogPlatformAdapter.setMOnItemClickListener(new DialogPlatformAdapter.OnItemClickListener() {
            @Override
            public void onItemClick() {
                dismiss();
            }
        });
        rvPlatform.setAdapter(mDialogPlatformAdapter);
        rvPlatform.setLayoutManager(new LinearLayoutManager(getContext()));

        tvCancel.setOnClickListener(this);
    }

    /**
     * The adapter exists only once onCreate has run, so callers must show or create the dialog
     * before passing data here.
     */
    public void setWorkList(List<Work> workList, int videoNum) {
        mDialogPlatformAdapter.setVideoNum(videoNum);
        mDialogPlatformAdapter.setItemList(workList);
        mDialogPlatformAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only tvCancel is registered with this listener, so every click that reaches here closes
        // the dialog.
        dismiss();
    }
}
