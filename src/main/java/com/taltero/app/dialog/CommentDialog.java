package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltero.app.R;
import com.taltero.app.bean.CommentBean;
import com.taltero.app.ui.adapter.CommentAdapter;
import com.taltero.app.util.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.RequestBody;

/**
 * Bottom-anchored dialog that lists comments in a RecyclerView inside a pull-to-refresh layout,
 * with a tap target that opens a text input for a new comment. The nested Builder collects
 * settings and listeners, and create() inflates the layout, builds the adapter and wires every
 * listener. After create, the Builder keeps references to the adapter, refresh layout, empty view
 * and title view. setCommentBean, clearData, refresh and setTitle(String) therefore act on the
 * shown dialog, and clearData and refresh need create to have run first.
 */
public class CommentDialog extends Dialog {
    public CommentDialog(@NonNull Context context) {
        super(context);
    }

    public CommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommentDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // This runs in onCreate, which happens on the first show, and pins the window to the
        // bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        int screenW = ScreenUtil.getInstance().getScreenWidth(getContext());
        int screenH = ScreenUtil.getInstance().getScreenHeight(getContext());
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the height left below a 16:9 area as wide as the screen. Example:
        // 1080x2340 gives 1080/16 = 67 in integer math, 67*9 = 603, so the height is 2340 - 603 =
        // 1737.
        attributes.height = screenH - (screenW/16)*9;
        window.setAttributes(attributes);
    }

    /**
     * The setters return the Builder for chaining. Settings are read once in create, while the
     * view fields are filled by create and reused afterwards.
     */
    public static class Builder {
        private Context context;//上下文
        private String title;//标题
        private SmartRefreshLayout refreshLayout;

        private CommentAdapter mCommentAdapter;
        private TextView tv_dialog_title;
        private FrameLayout fl_none;

        private int maxNumber = 100;
        private OnSendListener mOnSendListener;
        private OnReplyListener mOnReplyListener;
        private OnDeleteListener mOnDeleteListener;

        private OnRefreshListener mOnRefreshListener;
        private OnLoadMoreListener mOnLoadMoreListener;
        private CommentBean commentBean;

        /**
         * Theme resource id for the dialog; left at 0, the context's default dialog theme is used.
         */
        private int style;
        private int type;
        private int videoId;

        //传入上下文
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            // The title view is found only when create ran with a non-empty title. After create,
            // this updates the screen only in that case; otherwise the new title is just stored.
            if(tv_dialog_title!=null){
                tv_dialog_title.setText(title);
            }
            return this;
        }

        /**
         * 设置类型
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * 设置风格
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * 设置视频ID
         */
        public Builder setVideoId(int videoId) {
            this.videoId = videoId;
            return this;
        }

        /**
         * 清空数据
         */
        public Builder clearData() {
            // Needs create to have run. The adapter is not notified here, so the screen changes on
            // the next setCommentBean, which calls notifyDataSetChanged.
            mCommentAdapter.getItemList().clear();
            return this;
        }

        /**
         * 设置评论数据
         */
        public Builder setCommentBean(CommentBean commentBean) {
            this.commentBean = commentBean;
            // Before create the bean is only stored and its list is added in create. After create,
            // each call appends one page to what is already listed.
            if(mCommentAdapter!=null){
                mCommentAdapter.getItemList().addAll(commentBean.getData().getList());
                mCommentAdapter.notifyDataSetChanged();
                // An empty page turns load-more off, which ends paging; any non-empty page turns
                // it back on.
                refreshLayout.setEnableLoadMore(!commentBean.getData().getList().isEmpty());

                // The placeholder depends on the whole list, not the page. After clearData and an
                // empty page it shows; after a first page of 20 items it hides.
                if(mCommentAdapter.getItemList().isEmpty()){
                    fl_none.setVisibility(View.VISIBLE);
                }else{
                    fl_none.setVisibility(View.GONE);
                }
            }
            return this;
        }

        /**
         * 自动刷新
         */
        public void refresh(){
            // Starts the refresh layout's automatic refresh, which calls the refresh listener
            // registered in create. Needs create to have run.
            refreshLayout.autoRefresh();
        }

        /**
         * 设置标题
         */
        public Builder setTitle(int title) {
            // Unlike setTitle(String), this only stores the text and never updates an existing
            // title view.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * 设置发送监听
         */
        public Builder setOnSendListener(OnSendListener mOnSendListener) {
            this.mOnSendListener = mOnSendListener;
            return this;
        }
        /**
         * 设置回复监听
         */
        public Builder setOnReplyListener(OnReplyListener mOnReplyListener) {
            this.mOnReplyListener = mOnReplyListener;
            return this;
        }
        /**
         * 设置删除监听
         */
        public Builder setOnDeleteListener(OnDeleteListener mOnDeleteListener) {
            this.mOnDeleteListener = mOnDeleteListener;
            return this;
        }

        /**
         * 设置下拉刷新监听
         */
        public Builder setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
            this.mOnRefreshListener = mOnRefreshListener;
            return this;
        }

        /**
         * 设置加载更多监听
         */
        public Builder setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
            return this;
        }

        /**
         * 创建对话框
         */
        public CommentDialog create() {
            // Each call builds a new dialog and replaces the Builder's view references, so later
            // setters affect only the newest dialog.
            final CommentDialog dialog = new CommentDialog(context,style);//创建自定义样式对话框
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取布局填充器
            View view = inflater.inflate(R.layout.dialog_comment, null);//加载布局文件
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));//添加布局
            // With no title, tv_dialog_title stays unset.
            if (!TextUtils.isEmpty(title)) {//空判断
                tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
                tv_dialog_title.setText(title);
            } else {
                Log.w(context.getClass().toString(), "未设置对话框标题！");
            }

            fl_none = view.findViewById(R.id.fl_none);

            mCommentAdapter = new CommentAdapter();
            mCommentAdapter.setType(type);
            mCommentAdapter.setVideoId(videoId);
            mCommentAdapter.setMOnReplyListener(mOnReplyListener);
            mCommentAdapter.setMOnDeleteListener(mOnDeleteListener);
            RecyclerView recyclerView = view.findViewById(R.id.rv_comment);

            // A bean set before create fills the list here. Unlike setCommentBean, this leaves
            // load-more at the layout's own setting.
            if(commentBean!=null){
                mCommentAdapter.getItemList().addAll(commentBean.getData().getList());
                mCommentAdapter.notifyDataSetChanged();

                if(mCommentAdapter.getItemList().isEmpty()){
                    fl_none.setVisibility(View.VISIBLE);
                }else{
                    fl_none.setVisibility(View.GONE);
                }
            }

            recyclerView.setAdapter(mCommentAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            TextView confim = view.findViewById(R.id.confrim_btn);
            CardView cv_input = view.findViewById(R.id.cv_input);
            ImageView dialog_cancel = view.findViewById(R.id.dialog_cancel);
            // Kept on the Builder because setCommentBean and refresh use it after create.
            refreshLayout = view.findViewById(R.id.refreshLayout);

            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cv_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap opens a new input dialog, and the hint is set after show. Sent text
                    // goes to the current send listener, or is dropped when none is set.
                    InputTextMsgDialog inputTextMsgDialog = new InputTextMsgDialog(context, R.style.dialog_from_bottom);
                    inputTextMsgDialog.show();
                    inputTextMsgDialog.setHint("请输入评论");
                    inputTextMsgDialog.setOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                        @Override
                        public void onTextSend(String msg) {
                            if(mOnSendListener!=null){
                                mOnSendListener.onSend(msg);
                            }
                        }
                    });
                }
            });

            // Listeners are taken at this point; setting new ones on the Builder later does not
            // reach this dialog.
            refreshLayout.setOnRefreshListener(mOnRefreshListener);
            refreshLayout.setOnLoadMoreListener(mOnLoadMoreListener);

            dialog.setContentView(view);//设置布局
            // Tapping outside the window closes the dialog.
            dialog.setCanceledOnTouchOutside(true);//外部是否可点击关闭
            return dialog;//返回生效的自定义对话框
        }

        /**
         * Receives the text typed in the input dialog.
         */
        public interface OnSendListener {
            void onSend(String msg);
        }

        /**
         * Handed to the adapter as its reply listener; it receives a request body.
         */
        public interface OnReplyListener {
            void onReply(RequestBody requestBody);
        }

        public interface OnDeleteListener {
            /**
             * Gives the comment id and its reply type: 0 for a comment, 1 for a reply.
             */
            void onDelete(int id, int replyType);
        }
    }
}
