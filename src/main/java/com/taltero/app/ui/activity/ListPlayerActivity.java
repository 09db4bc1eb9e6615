/*
 * Screen that plays a vertical list of videos opened from one video id. It reads the id, play
 * type, user id and word code from the Intent and asks the presenter for that video's detail. When
 * the detail arrives, the dynamic type shows it alone; every other type requests a list chosen by
 * type. The list result puts the detail item first, or appends the page when loading more.
 * mVideoId is reset on refresh and moved on as a paging cursor. WeChat share responses arrive
 * through EventBus, and network callbacks come through listeners that hold the activity weakly.
 */
package com.taltero.app.ui.activity;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.vodplayerview.utils.NetWatchdog;
import com.githang.statusbar.StatusBarCompat;
import com.taltero.app.R;
import com.taltero.app.base.BaseActivity;
import com.taltero.app.bean.CodeBean;
import com.taltero.app.bean.VideoDetailBean;
import com.taltero.app.bean.VideoListBean;
import com.taltero.app.bean.VideoListItem;
import com.taltero.app.contract.ListPlayerContract;
import com.taltero.app.net.comm;
import com.taltero.app.presenter.ListPlayerPresenter;
import com.taltero.app.util.LogUtil;
import com.taltero.app.util.ToastUtils;
import com.taltero.app.view.AliyunListPlayerView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @className: ListPlayerActivity
 * @description: 播放器Activity
 **/

public class ListPlayerActivity extends BaseActivity<ListPlayerPresenter> implements ListPlayerContract.ListPlayerView {
    /**
     * Created in initListener, started in onStart and stopped in onStop.
     */
    private NetWatchdog mNetWatchDog;
    /**
     * Chooses between replacing the list and appending to it in getVideoListResult. onRefresh
     * clears it and onLoadMore sets it.
     */
    private boolean mIsLoadMore = false;
    /**
     * Starts as the opened video's id. It is used for the detail request and the first list
     * request, then moves to the last loaded item's id.
     */
    private int mVideoId = 0;
    /**
     * Decides which list request refreshListDatas sends, and whether the screen shows a single
     * video only.
     */
    private int mPlayType = comm.play_recommend;
    private int mUserId = 0;
    private String mWordCode;
    private AliyunListPlayerView mListPlayerView;
    private SparseArray<String> mSparseArray;
    /**
     * Set by videoDetailResult and placed at the head of every list that is not a load-more page.
     */
    private VideoListItem mDetailItem;
    private ImageView mBackImageView;

    @Override
    protected void initPresenter() {
        mPresenter = new ListPlayerPresenter();
    }

    @Override
    protected void initView() {
        // Registration lets onGetMessage receive share responses. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mVideoId = getIntent().getIntExtra("id", 0);
        mPlayType = getIntent().getIntExtra("type", comm.play_recommend);
        mUserId = getIntent().getIntExtra("userId", 0);
        mWordCode = getIntent().getStringExtra("wordCode");
        mListPlayerView = findViewById(R.id.list_player_view);
        // This id comes from the player library's resources, not the app's.
        mBackImageView = findViewById(com.aliyun.vodplayer.R.id.iv_back);
        // Must run after both findViewById calls, because it dereferences mListPlayerView and
        // mBackImageView.
        initListener();
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black), false);

        LogUtil.INSTANCE.i("开始请求");
        // The list is requested only after this detail returns, so the detail item can head the
        // list.
        mPresenter.getVideoDetails(mVideoId);
    }

    /**
     * Play doyen passes the user id, play film passes the word code, and the remaining types pass
     * neither. Play dynamic sends no request at all.
     */
    private void refreshListDatas() {
        LogUtil.INSTANCE.i("refreshListDatas");
        if (mPlayType == comm.play_recommend) { //首页普通列表
            mPresenter.getVideoList(mVideoId);
        } else if (mPlayType == comm.play_doyen) { //个人空间
            mPresenter.getVerticalVideo(mVideoId, mPlayType, mUserId, null);
        } else if (mPlayType == comm.play_film) { //标签列表
            mPresenter.getVerticalVideo(mVideoId, mPlayType, null, mWordCode);
        } else if (mPlayType == comm.play_dynamic) {
            // 单个视频，不请求列表
        } else {
            mPresenter.getVerticalVideo(mVideoId, mPlayType, null, null);
        }
    }

    private void initListener() {
        mNetWatchDog = new NetWatchdog(this);
        // Each listener holds the activity through a WeakReference, so these callbacks do not keep
        // a finished activity in memory.
        mNetWatchDog.setNetChangeListener(new MyNetChangeListener(this));
        mNetWatchDog.setNetConnectedListener(new MyNetConnectedListener(this));
        mListPlayerView.setOnRefreshDataListener(new MyOnRefreshListener(this));
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the head image closes the screen only when opened in play doyen mode; in other
        // modes the tap does nothing here.
        mListPlayerView.setPlayType(mPlayType, new AliyunListPlayerView.OnHeadImageClickListener() {
            @Override
            public void onClick() {
                if (mPlayType == comm.play_doyen) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mListPlayerView != null) {
            mListPlayerView.setOnBackground(false);
        }
        if (mNetWatchDog != null) {
            mNetWatchDog.startWatch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onStop mark the player as in the background. onStart is the only place
        // that clears it.
        if (mListPlayerView != null) {
            mListPlayerView.setOnBackground(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mListPlayerView != null) {
            mListPlayerView.setOnBackground(true);
        }
        if (mNetWatchDog != null) {
            mNetWatchDog.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mListPlayerView != null) {
            // Releases the player view's resources once the activity is gone.
            mListPlayerView.destroy();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aliyun_list_player;
    }

    @Override
    public void getVideoListResult(VideoListBean result) {
        LogUtil.INSTANCE.i("getVideoListResult");
        // For a null result nothing is added, but the refresh indicator below is still hidden.
        if (mListPlayerView != null && result != null) {
            List<VideoListItem> items  = new ArrayList<>();
            if (mDetailItem != null) {
                items.add(mDetailItem);
            }
            List<VideoListItem> data = result.getData();
            if (data != null) {
                // The last item's id becomes the cursor for the next load-more, for example ids 10,
                // 11, 12 give mVideoId 12. With one item or none the cursor stays unchanged.
                if (data.size() > 1) {
                    mVideoId = data.get(data.size() - 1).getId();
                }
                // For example, a detail item 5 and data 10, 11, 12 give the list 5, 10, 11, 12. On
                // load-more only 10, 11, 12 are appended.
                if (!mIsLoadMore) {
                    items.addAll(data);
                    mListPlayerView.setData(items);
                } else {
                    mListPlayerView.addMoreData(data);
                }
            }
        }
        // Runs whether or not data arrived, so the refresh or load-more spinner always stops.
        if (mListPlayerView != null) {
            mListPlayerView.hideRefresh();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showShort(this, message);
        // Error messages also end a pending refresh, so the spinner does not hang after a failed
        // request.
        if (mListPlayerView != null) {
            mListPlayerView.hideRefresh();
        }
    }

    @Override
    public void videoDetailResult(VideoDetailBean result) {
        LogUtil.INSTANCE.i("videoDetailResult");
        mDetailItem = result.getData();
        ArrayList<VideoListItem> items = new ArrayList<>();
        items.add(mDetailItem);
        // Play dynamic shows just the one video and turns off pulling to refresh, so no list is
        // ever requested.
        if (mPlayType == comm.play_dynamic) {
            mListPlayerView.setData(items);
            mListPlayerView.isCanRefresh(false);
        } else {
            refreshListDatas();
        }
    }

    @Override
    public void showException(Throwable e) {
        ToastUtils.showException(this, e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BaseResp baseResp) {
        // Only responses to sending a message are handled. ERR_OK reports the share for the item
        // currently on screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The share is reported for whatever item is on screen when the response arrives.
                mPresenter.share(mListPlayerView.getCurrentItem().getId());
            } else {
                showToast("分享失败");
            }
        }
    }

    @Override
    public void shareResult(CodeBean result) {
        // Passes the returned data back to the player view.
        mListPlayerView.shareResult(result.getData());
    }

    private void onRefresh() {
        mIsLoadMore = false;
        // A refresh asks for the first page again, from the opened video rather than the cursor.
        mVideoId = getIntent().getIntExtra("id", 0);
        refreshListDatas();
    }

    private void onLoadMore() {
        // mVideoId still holds the last item's id from the previous page, so the request continues
        // from there.
        mIsLoadMore = true;
        refreshListDatas();
    }

    private void on4GToWifi() {
    }

    private void onWifiTo4G() {
        // Going from Wi-Fi to mobile data only shows a warning; playback is not changed here.
        ToastUtils.showShort(this, "当前为非Wi-Fi环境，请注意流量消耗");
    }

    private void onNetDisconnected() {
    }

    private void onReNetConnected(boolean isReconnect) {
    }

    private void onNetUnConnected() {
        // When the watchdog reports no connection, a toast is the only response.
        ToastUtils.showShort(this, "无网络");
    }

    // 列表刷新相关的回调。
    private static class MyOnRefreshListener implements AliyunListPlayerView.OnRefreshDataListener {

        /**
         * The list view holds this listener, and the weak reference keeps it from holding the
         * activity. After the activity is collected, callbacks are silently ignored.
         */
        private WeakReference<ListPlayerActivity> weakReference;

        public MyOnRefreshListener(ListPlayerActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onRefresh() {
            // get() returns null once the activity has been garbage collected, and then the call
            // is skipped.
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onRefresh();
            }
        }

        @Override
        public void onLoadMore() {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onLoadMore();
            }
        }
    }

    /**
     * Wi-Fi和4G切换监听。
     */
    private static class MyNetChangeListener implements NetWatchdog.NetChangeListener {

        /**
         * Weak for the same reason as in MyOnRefreshListener. Disconnect and 4G-to-Wi-Fi callbacks
         * reach empty activity methods.
         */
        private WeakReference<ListPlayerActivity> weakReference;

        public MyNetChangeListener(ListPlayerActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void onWifiTo4G() {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onWifiTo4G();
            }
        }

        @Override
        public void on4GToWifi() {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.on4GToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onNetDisconnected();
            }
        }
    }

    /**
     * 网络连接监听
     */
    private static class MyNetConnectedListener implements NetWatchdog.NetConnectedListener {
        /**
         * Also weak. A reconnect reaches an empty handler, while no connection shows a toast.
         */
        private final WeakReference<ListPlayerActivity> weakReference;

        public MyNetConnectedListener(ListPlayerActivity listPlayerActivity) {
            this.weakReference = new WeakReference<ListPlayerActivity>(listPlayerActivity);
        }

        @Override
        public void onReNetConnected(boolean isReconnect) {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onReNetConnected(isReconnect);
            }
        }

        @Override
        public void onNetUnConnected() {
            ListPlayerActivity activity = weakReference.get();
            if (activity != null) {
                activity.onNetUnConnected();
            }
        }
    }
}
