/*
 * setData copies the list, marks the first page as pending and posts tryStartFirstPage. Once row 0
 * is bound, onInitComplete calls startPlay(0). After that, each settled scroll finds the snapped
 * row and releases the old page before starting the new one. startPlay and stopPlay move the one
 * AliyunVodPlayerView between rows and keep mCurrentPosition and mPlayingHolder in step. Like,
 * follow and comment requests change the VideoListItem model first and redraw the row only while
 * it still holds the player.
 */
package com.taltero.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.taltero.app.ExtensionsKt;
import com.taltero.app.R;
import com.taltero.app.bean.CodeBean;
import com.taltero.app.bean.VideoListItem;
import com.taltero.app.bean.WorksPool;
import com.taltero.app.dialog.CommentDialog;
import com.taltero.app.listener.OnViewPagerListener;
import com.taltero.app.net.ApiService;
import com.taltero.app.net.NetWork;
import com.taltero.app.net.comm;
import com.taltero.app.ui.activity.DoyenActivity;
import com.taltero.app.ui.activity.FilmDetailActivity;
import com.taltero.app.ui.adapter.AliyunRecyclerViewAdapter;
import com.taltero.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Vertical one-video-per-screen list (ListPlayerActivity): a RecyclerView paged by a
 * PagerSnapHelper inside a SmartRefreshLayout, whose pull-down and pull-up go to the
 * OnRefreshDataListener. One player is moved into the page on screen and plays it; that page's
 * buttons like, follow, comment (CommentConsumer), share (ShareClickListener), open the work or
 * its platform (BindClickListener) and open the author.
 * The public fields are read and written by those Kotlin helpers.
 */
public class AliyunListPlayerView extends FrameLayout {
    /**
     * This is the page size sent with each comment request.
     */
    private static final int COMMENT_NUM = 15;

    /** The list shown; the adapter holds the same list and appends to it on load-more. */
    public List<VideoListItem> mVideoListItem;
    /** Position of the page on screen. */
    public int mCurrentPosition = 0;
    /** Comment page that getComment() asks for. */
    public int page = 1;
    /** Comment sheet, built by CommentConsumer on first open; dropped when the page changes. */
    public CommentDialog mCommentDialog;
    /**
     * After a comment is added or deleted, onCommentCount sets this builder's title and refreshes
     * it. startPlay replaces the builder when a sheet was open.
     */
    public CommentDialog.Builder builder;

    private final SmartRefreshLayout mRefreshLayout;
    private final RecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final AliyunRecyclerViewAdapter mAdapter;
    private final AliyunVodPlayerView mPlayerView;
    /** Row that holds the player, or null. */
    private AliyunRecyclerViewAdapter.MyViewHolder mPlayingHolder;
    private OnRefreshDataListener mOnRefreshDataListener;
    private OnHeadImageClickListener mOnHeadImageClickListener;
    private int mPlayType;
    private boolean mIsOnBackground;
    /** Set by setData: the first page starts as soon as its row is laid out. */
    private boolean mWaitFirstPage;
    /** Video whose comments getComment() loads. */
    private VideoListItem mCommentItem;

    /**
     * Only this class calls these methods. onPageRelease ignores its arguments and just stops the
     * player, and the selected position goes straight to startPlay.
     */
    private final OnViewPagerListener mPagerListener = new OnViewPagerListener() {
        @Override
        public void onInitComplete() {
            startPlay(0);
        }

        @Override
        public void onPageRelease(boolean isNext, int position, View view) {
            stopPlay();
        }

        @Override
        public void onPageSelected(int position, boolean isBottom, View view) {
            startPlay(position);
        }
    };

    public AliyunListPlayerView(Context context) {
        this(context, null);
    }

    public AliyunListPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        builder = new CommentDialog.Builder(context);
        mPlayerView = new AliyunVodPlayerView(context);
        // These settings are made once and hold for every video, because this one player is reused
        // for all rows.
        mPlayerView.setKeepScreenOn(true);
        mPlayerView.setAutoPlay(true);
        mPlayerView.setCirclePlay(true);

        mRecyclerView = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AliyunRecyclerViewAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        mSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the settled state is handled, so a fling through several rows starts just
                // one video.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View snapView = mSnapHelper.findSnapView(mLayoutManager);
                int position = snapView == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(snapView);
                // A scroll that settles back on the playing row does nothing. If no row holds the
                // player, for example because startPlay returned before the row was bound, the
                // same position is tried again.
                if (position == RecyclerView.NO_POSITION || (position == mCurrentPosition && mPlayingHolder != null)) {
                    return;
                }
                // Example: settling on row 3 from row 2 releases page 2 with isNext true, then
                // selects 3.
                mPagerListener.onPageRelease(position > mCurrentPosition, mCurrentPosition,
                        mPlayingHolder == null ? null : mPlayingHolder.itemView);
                mPagerListener.onPageSelected(position, position == mAdapter.getItemCount() - 1, snapView);
            }
        });
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // Row 0 may not be bound yet when setData's own post runs, so every attached row
                // posts a retry. The post runs after the layout pass, when
                // findViewHolderForAdapterPosition can see the row.
                if (mWaitFirstPage) {
                    view.post(AliyunListPlayerView.this::tryStartFirstPage);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        mRefreshLayout = new SmartRefreshLayout(context);
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (mOnRefreshDataListener != null) {
                    mOnRefreshDataListener.onRefresh();
                } else {
                    // Without a listener, the header is closed at once.
                    refreshLayout.finishRefresh(0);
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (mOnRefreshDataListener != null) {
                    mOnRefreshDataListener.onLoadMore();
                } else {
                    // Without a listener, the footer is closed at once.
                    refreshLayout.finishLoadMore(0);
                }
            }
        });
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshDataListener(OnRefreshDataListener listener) {
        mOnRefreshDataListener = listener;
    }

    /**
     * The list's type (ListPlayerActivity extra "type"). For type 3 (opened from the author's
     * page) a tap on the author's head goes to the listener; otherwise it opens the author's page.
     */
    public void setPlayType(int playType, OnHeadImageClickListener listener) {
        mPlayType = playType;
        mOnHeadImageClickListener = listener;
    }

    /** Stops playback while the screen is in the background and resumes it on return. */
    public void setOnBackground(boolean isOnBackground) {
        mIsOnBackground = isOnBackground;
        // mIsOnBackground is stored first, so startPlay keeps a newly chosen video stopped while
        // in the background.
        if (isOnBackground) {
            mPlayerView.onStop();
        } else if (mPlayingHolder != null) {
            mPlayerView.onResume();
        }
    }

    public void destroy() {
        // Clearing the listener makes a late refresh or load callback just close its header or
        // footer. onDestroy then releases the player.
        mOnRefreshDataListener = null;
        if (mCommentDialog != null) {
            mCommentDialog.dismiss();
        }
        mPlayerView.onDestroy();
    }

    /** Replaces the list and starts playing its first video. */
    public void setData(List<VideoListItem> list) {
        // The player leaves the old row before the adapter rebinds its rows.
        stopPlay();
        // The adapter shares this copy, not the caller's list, so later changes to the caller's
        // list do not show here.
        mVideoListItem = new ArrayList<>(list);
        mAdapter.setData(mVideoListItem);
        mAdapter.notifyDataSetChanged();
        mCurrentPosition = 0;
        mRecyclerView.scrollToPosition(0);
        mWaitFirstPage = true;
        // This post and the attach posts race. The mWaitFirstPage flag lets only the first one
        // that finds row 0 start playback.
        mRecyclerView.post(this::tryStartFirstPage);
    }

    public void addMoreData(List<VideoListItem> list) {
        // The first batch on an empty view goes through setData, so playback starts.
        if (mVideoListItem == null) {
            setData(list);
        } else {
            mAdapter.addMoreData(list);
        }
    }

    public void hideRefresh() {
        // Both are finished, so the caller need not know whether a refresh or a load-more was
        // pending.
        mRefreshLayout.finishRefresh(0);
        mRefreshLayout.finishLoadMore(0);
    }

    /** false (a single video) turns off both pull-down refresh and pull-up loading. */
    public void isCanRefresh(boolean canRefresh) {
        mRefreshLayout.setEnableRefresh(canRefresh);
        mRefreshLayout.setEnableLoadMore(canRefresh);
    }

    /** The video on screen, or null while the list is empty. */
    public VideoListItem getCurrentItem() {
        // An out-of-range position also gives null. Example: with 3 items and position 3, the
        // result is null.
        if (mVideoListItem == null || mCurrentPosition >= mVideoListItem.size()) {
            return null;
        }
        return mVideoListItem.get(mCurrentPosition);
    }

    /** Shows the share count the server returned for the video on screen. */
    public void shareResult(String count) {
        VideoListItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        // The model is updated so a row bound later shows the new count. The text is changed only
        // on the row holding the player.
        item.setForward(count);
        if (mPlayingHolder != null) {
            ((TextView) mPlayingHolder.itemView.findViewById(R.id.tv_share_num)).setText(count);
        }
    }

    public void showToast(String msg) {
        ToastUtils.showShort(getContext(), msg);
    }

    /** Loads comment page {@link #page} of the video chosen last; CommentConsumer shows it. */
    public void getComment() {
        if (mCommentItem == null) {
            return;
        }
        // The consumer is given this video's item and id, and failures are toasted.
        ExtensionsKt.ioMain(service().getComment(mCommentItem.getId(), page, COMMENT_NUM, 0))
                .subscribe(new CommentConsumer(this, mCommentItem, mCommentItem.getId()), this::showException);
    }

    public void addComment(RequestBody body) {
        ExtensionsKt.ioMain(service().addComment(body)).subscribe(this::onCommentCount, this::showException);
    }

    public void deleteComment(int id, int replyType) {
        // Both values are sent as strings in a multipart form.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", String.valueOf(id))
                .addFormDataPart("replyType", String.valueOf(replyType))
                .build();
        ExtensionsKt.ioMain(service().deleteComment(body)).subscribe(this::onCommentCount, this::showException);
    }

    /** After adding or deleting: data is the new comment count; the sheet reloads page 1. */
    private void onCommentCount(CodeBean bean) {
        // A code other than code_ok shows the server's message and changes nothing.
        if (bean.getCode() != comm.code_ok) {
            showToast(bean.getMessage());
            return;
        }
        // Example: data "12" gives the title 评论（12）.
        builder.setTitle("评论（" + bean.getData() + "）");
        builder.refresh();
        if (mCommentItem != null) {
            mCommentItem.setCommentSize(bean.getData());
            // The visible count changes only if the commented video is still on screen in the
            // playing row.
            if (mCommentItem == getCurrentItem() && mPlayingHolder != null) {
                ((TextView) mPlayingHolder.itemView.findViewById(R.id.tv_comment_num)).setText(bean.getData());
            }
        }
    }

    private void showException(Throwable e) {
        ToastUtils.showException(getContext(), e);
    }

    private static ApiService service() {
        return NetWork.INSTANCE.getService();
    }

    private void tryStartFirstPage() {
        // Clearing the flag before starting stops a later post from restarting the first page.
        if (mWaitFirstPage && mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
            mWaitFirstPage = false;
            mPagerListener.onInitComplete();
        }
    }

    /** Moves the player into the row at position and plays that video. */
    private void startPlay(int position) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        // If the row is not bound or the position is outside the list, this returns without
        // touching the player. mPlayingHolder stays as it was, so the scroll listener can try
        // again later.
        if (!(viewHolder instanceof AliyunRecyclerViewAdapter.MyViewHolder) || mVideoListItem == null
                || position >= mVideoListItem.size()) {
            return;
        }
        // A View can have only one parent, so the player must leave its old row before addView.
        stopPlay();
        AliyunRecyclerViewAdapter.MyViewHolder holder = (AliyunRecyclerViewAdapter.MyViewHolder) viewHolder;
        VideoListItem item = mVideoListItem.get(position);
        mCurrentPosition = position;
        mPlayingHolder = holder;
        holder.getPlayerViewRoot().addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The row's own cover is hidden; the player shows the cover set from setCoverUri below.
        holder.getCoverView().setVisibility(View.GONE);
        // The handlers are set when a row takes the player, and they capture this row's holder and
        // item.
        bindClicks(holder, item);
        // The sheet and its adapter were made for the previous video.
        if (mCommentDialog != null) {
            mCommentDialog.dismiss();
            mCommentDialog = null;
            // The next comment sheet starts from a fresh builder for the new video.
            builder = new CommentDialog.Builder(getContext());
        }

        UrlSource source = new UrlSource();
        source.setUri(item.getAliyunUrl());
        mPlayerView.setCoverUri(item.getCoverUrl());
        mPlayerView.setLocalSource(source);
        // In the background the source is loaded but kept stopped, and setOnBackground(false)
        // resumes it.
        if (mIsOnBackground) {
            mPlayerView.onStop();
        } else {
            mPlayerView.onResume();
        }
        // The play count report ignores both its result and its errors.
        ExtensionsKt.ioMain(service().addPlay(item.getId())).subscribe(bean -> { }, e -> { });
    }

    private void stopPlay() {
        mPlayerView.onStop();
        ViewParent parent = mPlayerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mPlayerView);
        }
        // The row that lost the player shows its cover again.
        if (mPlayingHolder != null) {
            mPlayingHolder.getCoverView().setVisibility(View.VISIBLE);
            mPlayingHolder = null;
        }
    }

    private void bindClicks(final AliyunRecyclerViewAdapter.MyViewHolder holder, final VideoListItem item) {
        View root = holder.itemView;
        root.findViewById(R.id.iv_head).setOnClickListener(v -> {
            // The listener is used only when the type is play_doyen and a listener is set.
            // Otherwise the author's page opens with the user id and the video id.
            if (mPlayType == comm.play_doyen && mOnHeadImageClickListener != null) {
                mOnHeadImageClickListener.onClick();
            } else {
                Intent intent = new Intent(getContext(), DoyenActivity.class);
                intent.putExtra("userId", item.getCreateUserId());
                intent.putExtra("videoId", item.getId());
                getContext().startActivity(intent);
            }
        });
        // Whether to like or unlike is decided at tap time from the item's current flag. The icon
        // and the count share this one handler.
        View.OnClickListener praise = v -> update(holder, item, item.getGreat()
                ? service().greatCancel(item.getId(), comm.great_video) : service().great(item.getId(), comm.great_video), true);
        root.findViewById(R.id.iv_praise).setOnClickListener(praise);
        root.findViewById(R.id.tv_praise_num).setOnClickListener(praise);
        root.findViewById(R.id.iv_focus).setOnClickListener(v -> {
            // The author's id goes in the form. Follow or unfollow is chosen from getFollow at tap
            // time.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("id", String.valueOf(item.getCreateUserId())).build();
            update(holder, item, item.getFollow() ? service().cancelFollow(body) : service().follow(body), false);
        });
        root.findViewById(R.id.tv_comment_num).setOnClickListener(v -> {
            // The comment target is fixed to this row's video, and paging restarts at page 1.
            mCommentItem = item;
            page = 1;
            getComment();
        });
        root.findViewById(R.id.tv_share_num).setOnClickListener(new ShareClickListener(this));
        final WorksPool worksPool = item.getWorksPool();
        // The work links are wired only when the item has a worksPool and a non-empty wordCode.
        if (worksPool != null && !item.getWordCode().isEmpty()) {
            root.findViewById(R.id.ll_work).setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), FilmDetailActivity.class);
                intent.putExtra("workId", worksPool.getId());
                intent.putExtra("wordCode", worksPool.getWordCode());
                getContext().startActivity(intent);
            });
            root.findViewById(R.id.card_go_look).setOnClickListener(new BindClickListener(this, item, worksPool));
        }
    }

    /**
     * Sends a like (isPraise, data = new like count) or follow toggle and, on code 200, flips the
     * flag and redraws the row if it still shows this video.
     */
    private void update(final AliyunRecyclerViewAdapter.MyViewHolder holder, final VideoListItem item,
                        Observable<CodeBean> call, final boolean isPraise) {
        ExtensionsKt.ioMain(call).subscribe(new Consumer<CodeBean>() {
            @Override
            public void accept(CodeBean bean) {
                if (bean.getCode() != comm.code_ok) {
                    showToast(bean.getMessage());
                    return;
                }
                if (isPraise) {
                    // Flags are flipped only after the server confirms. The like count is taken
                    // from the server's data, not counted locally.
                    item.setGreat(!item.getGreat());
                    item.setGoodSize(bean.getData());
                } else {
                    item.setFollow(!item.getFollow());
                }
                // The row is redrawn only if it still holds the player and shows this item;
                // otherwise only the model changes.
                if (holder == mPlayingHolder && item == getCurrentItem()) {
                    mAdapter.updateData(item, holder);
                }
            }
        }, this::showException);
    }

    /**
     * The layout keeps spinning until it is finished, so the listener's work should end in
     * hideRefresh.
     */
    public interface OnRefreshDataListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnHeadImageClickListener {
        void onClick();
    }
}
