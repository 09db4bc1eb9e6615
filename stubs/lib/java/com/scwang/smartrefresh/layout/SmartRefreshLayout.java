// Stand-in for the SmartRefreshLayout 1.x widget (com.scwang.smartrefresh.layout) that the app's
// layouts and screens use, with only the members they call; not the real 1.x library. It hands
// the work to the served 2.x kernel (com.scwang.smart.refresh.layout.SmartRefreshLayout): on
// inflation or addView its one content child goes into an inner kernel layout, which does the dragging,
// refreshing and loading, and it gives the kernel a plain text header and footer (the kernel
// alone has none, and load-more needs a footer). The kernel is held, not extended, so that its
// own setOnRefreshListener/setOnLoadMoreListener overloads do not make the app's Kotlin lambdas
// ambiguous.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final com.scwang.smart.refresh.layout.SmartRefreshLayout kernel;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kernel = new com.scwang.smart.refresh.layout.SmartRefreshLayout(context);
        addView(kernel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Content children, from XML or code, go to the kernel, which takes them as its content. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (kernel == null || child == kernel) {
            super.addView(child, index, params);
        } else {
            kernel.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs before the kernel is attached, so the kernel sets itself up with these.
        if (kernel.getRefreshHeader() == null) {
            kernel.setRefreshHeader(new TextHeader(getContext()));
        }
        if (kernel.getRefreshFooter() == null) {
            kernel.setRefreshFooter(new TextFooter(getContext()));
        }
        super.onAttachedToWindow();
    }

    public SmartRefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        kernel.setOnRefreshListener(listener == null ? null
                : new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
                    @Override
                    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                        listener.onRefresh(SmartRefreshLayout.this);
                    }
                });
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        kernel.setOnLoadMoreListener(listener == null ? null
                : new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                        listener.onLoadMore(SmartRefreshLayout.this);
                    }
                });
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        kernel.setEnableRefresh(enabled);
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        kernel.setEnableLoadMore(enabled);
        return this;
    }

    /** Shows the header and starts a refresh (calls the refresh listener); false if it cannot. */
    public boolean autoRefresh() {
        return kernel.autoRefresh();
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        kernel.finishRefresh(delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        kernel.finishLoadMore(delayed);
        return this;
    }

    /** A centred line of text that follows the kernel's state. */
    private abstract static class TextIndicator extends SimpleComponent {
        private final TextView text;

        TextIndicator(Context context) {
            super(context, null, 0);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(0xFF999999);
            text.setTextSize(14);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            text.setPadding(0, pad, 0, pad);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        abstract String label(RefreshState state);

        @Override
        public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout layout,
                                   RefreshState oldState, RefreshState newState) {
            String label = label(newState);
            if (label != null) {
                text.setText(label);
            }
        }
    }

    private static final class TextHeader extends TextIndicator implements RefreshHeader {
        TextHeader(Context context) {
            super(context);
            onStateChanged(null, RefreshState.None, RefreshState.None);
        }

        @Override
        String label(RefreshState state) {
            switch (state) {
                case None:
                case PullDownToRefresh:
                    return "下拉刷新";
                case ReleaseToRefresh:
                    return "释放立即刷新";
                case RefreshReleased:
                case Refreshing:
                    return "正在刷新…";
                case RefreshFinish:
                    return "刷新完成";
                default:
                    return null;
            }
        }
    }

    private static final class TextFooter extends TextIndicator implements RefreshFooter {
        TextFooter(Context context) {
            super(context);
            onStateChanged(null, RefreshState.None, RefreshState.None);
        }

        @Override
        String label(RefreshState state) {
            switch (state) {
                case None:
                case PullUpToLoad:
                    return "上拉加载更多";
                case ReleaseToLoad:
                    return "释放立即加载";
                case LoadReleased:
                case Loading:
                    return "正在加载…";
                case LoadFinish:
                    return "加载完成";
                default:
                    return null;
            }
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            return false;
        }
    }
}
