/*
 * Shows a bottom sheet of share and action entries: WeChat chat, WeChat timeline, collect,
 * download and report, plus cancel. onCreate docks the window at full width along the bottom and
 * routes every entry to onClick, which either forwards to one of three listeners or acts on its
 * own. The show-or-hide setters and setIsCollect use views found in onCreate, so they must be
 * called after the dialog is created. A collect tap does not change the label or icon here, so
 * callers keep them in step through setIsCollect.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.taltero.app.R;
import com.taltero.app.ui.activity.LoginActivity;
import com.taltero.app.util.SpUtil;
import com.taltero.app.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout llWechat;
    private LinearLayout llTimeline;
    private LinearLayout llCollect;
    private OnShareClickListener onShareClickListener;
    private TextView tvCollect;
    private TextView tv_cancel;
    private LinearLayout llDownload;
    private LinearLayout llReport;
    private OnReportClickListener onReportClickListener;
    private ImageView ivCollect;
    private OnCollectClickListener onCollectClickListener;

    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);

        tvCollect = findViewById(R.id.tv_collect);
        tv_cancel = findViewById(R.id.tv_cancel);

        llWechat = findViewById(R.id.ll_wechat);
        llTimeline = findViewById(R.id.ll_timeline);
        llCollect = findViewById(R.id.ll_collect);
        ivCollect = findViewById(R.id.iv_collect);
        llDownload = findViewById(R.id.ll_download);
        llReport = findViewById(R.id.ll_report);

        llWechat.setOnClickListener(this::onClick);
        llTimeline.setOnClickListener(this::onClick);
        // Passing this or this::onClick has the same effect, since both end in onClick.
        llCollect.setOnClickListener(this);

        llDownload.setOnClickListener(this::onClick);
        llReport.setOnClickListener(this::onClick);
        tv_cancel.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Every registered view has a case here, so each click matches exactly one branch.
        switch (v.getId()) {
            case R.id.ll_wechat:
                // Both share cases pass a WeChat open SDK scene constant as shareType,
                // WXSceneSession for a chat or WXSceneTimeline for the timeline. They then dismiss
                // whether or not a listener is set.
                if(onShareClickListener != null)
                    onShareClickListener.onClick(SendMessageToWX.Req.WXSceneSession);
                dismiss();
                break;
            case R.id.ll_timeline:
                if(onShareClickListener != null)
                    onShareClickListener.onClick(SendMessageToWX.Req.WXSceneTimeline);
                dismiss();
                break;
            // Collect is the only action that keeps the sheet open, so the caller can update the
            // state with setIsCollect while the sheet is visible.
            case R.id.ll_collect:
                if(onCollectClickListener != null)
                    onCollectClickListener.onClick();
                break;
            case R.id.ll_download:
                // No download is carried out: the user only sees a short toast and the sheet
                // closes.
                ToastUtils.showShort(getContext(), "暂不支持下载");
                dismiss();
                break;
            case R.id.ll_report:
                // A report needs a saved login token. A null or empty token opens LoginActivity
                // instead and skips the report listener.
                String token = SpUtil.getInstance().getString("token");
                if (token == null || token.isEmpty()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    dismiss();
                    return;
                }

                if (onReportClickListener != null) {
                    onReportClickListener.onClick();
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Each flag maps to VISIBLE or GONE, and GONE also frees the entry's space in the layout.
     */
    public void setCanCollectDownload(boolean isCanCollect, boolean isCanDownload) {
        if (isCanCollect) {
            llCollect.setVisibility(View.VISIBLE);
        } else {
            llCollect.setVisibility(View.GONE);
        }

        if (isCanDownload) {
            llDownload.setVisibility(View.VISIBLE);
        } else {
            llDownload.setVisibility(View.GONE);
        }
    }

    public void setCanReport(boolean isCanReport) {
        if (isCanReport) {
            llReport.setVisibility(View.VISIBLE);
        } else {
            llReport.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches set the label and load the matching drawable into ivCollect with Glide, so
     * calling this again just switches the state.
     */
    public void setIsCollect(boolean isCollect) {
        if(isCollect) {
            tvCollect.setText("已收藏");
            Glide.with(getContext()).load(R.drawable.already_collect).into(ivCollect);
        } else {
            tvCollect.setText("收藏");
            Glide.with(getContext()).load(R.drawable.un_collect).into(ivCollect);
        }
    }

    public void setOnCollectClickListener(OnCollectClickListener listener) {
        onCollectClickListener = listener;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        onShareClickListener = listener;
    }

    public void setOnReportClickListener(OnReportClickListener listener) {
        onReportClickListener = listener;
    }

    public interface OnCollectClickListener {
        void onClick();
    }

    /**
     * shareType carries the WeChat scene constant chosen in onClick.
     */
    public interface OnShareClickListener {
        void onClick(int shareType);
    }

    public interface OnReportClickListener {
        void onClick();
    }
}
