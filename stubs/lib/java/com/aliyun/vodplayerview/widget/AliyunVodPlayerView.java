// Stand-in for the Aliyun VOD player module's AliyunVodPlayerView (customised for this app),
// with only the members the app calls; not the real module and not a real player. It draws no
// video: a black FrameLayout with an optional cover image and a small full-screen toggle. It
// keeps a player's state (source, prepared/playing/paused, position, duration, screen mode,
// circle play, autoplay) and calls the app's listeners as a player would:
//   setLocalSource -> (next main-loop turn) onPrepared -> if autoplay: onRenderingStart, then
//   info AutoPlayStart; when playback reaches the end: onCompletion, then with circle play
//   info LoopingStart and playback restarts at 0, otherwise the state becomes completion.
// Playback time runs on SystemClock.uptimeMillis and a main-thread Handler, so a Robolectric
// test advances it with ShadowLooper.idleFor(...). The media pretends to last 15 s unless
// setStandInDuration says otherwise; finishPlayback() ends it at once. Both are the stand-in's
// own members, for tests.
package com.aliyun.vodplayerview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.listener.LockPortraitListener;
import com.bumptech.glide.Glide;

public class AliyunVodPlayerView extends FrameLayout {

    /** Which screen the player is on; kept only. */
    public enum PlayerType {
        discover,
        detail
    }

    /** Colour theme of the module's controls; kept only (the stand-in has no themed controls). */
    public enum Theme {
        Orange
    }

    public interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    private static final long DEFAULT_DURATION_MS = 15_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView cover;
    private final TextView screenToggle;

    private UrlSource source;
    private int state = IPlayer.idle;
    private boolean playWhenReady;
    private boolean rendered;
    private long durationMs = DEFAULT_DURATION_MS;
    /** Position at the last start/pause/seek. */
    private long positionMs;
    /** uptimeMillis when playback last started or seeked while playing. */
    private long startedAtMs;

    private boolean autoPlay;
    private boolean circlePlay;
    private boolean allowGmsDisplay;
    private PlayerType playerType;
    private Theme theme;
    private String cacheDir;
    private AliyunScreenMode screenMode = AliyunScreenMode.Small;

    private IPlayer.OnPreparedListener onPreparedListener;
    private IPlayer.OnRenderingStartListener onRenderingStartListener;
    private IPlayer.OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private LockPortraitListener lockPortraitListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            state = IPlayer.prepared;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            // A listener may have paused or replaced the source meanwhile.
            if (state == IPlayer.prepared && playWhenReady) {
                start();
                if (autoPlay) {
                    fireInfo(InfoCode.AutoPlayStart);
                }
            }
        }
    };

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            finishPlayback();
        }
    };

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        screenToggle = new TextView(context);
        screenToggle.setTextColor(Color.WHITE);
        screenToggle.setTextSize(12);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        screenToggle.setPadding(pad, pad, pad, pad);
        screenToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeScreenMode(screenMode == AliyunScreenMode.Full
                        ? AliyunScreenMode.Small : AliyunScreenMode.Full, false);
            }
        });
        addView(screenToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        showScreenMode();
    }

    // ---- settings that are kept only ----

    public void setIsDetail(PlayerType type) {
        this.playerType = type;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /** Whether playing on a mobile network is allowed; kept only. */
    public void setAllowGmsDisplay(boolean allow) {
        this.allowGmsDisplay = allow;
    }

    /** Playback cache settings; kept only, nothing is downloaded. */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationS, int maxSizeMB) {
        this.cacheDir = enable ? saveDir : null;
    }

    // ---- settings that change behaviour ----

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** With circle play, reaching the end reports info LoopingStart and plays again from 0. */
    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setCoverUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            cover.setImageDrawable(null);
        } else {
            Glide.with(getContext().getApplicationContext()).load(uri).into(cover);
        }
    }

    public void setCoverVisibility(boolean visible) {
        cover.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        this.onRenderingStartListener = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /**
     * With this set, changeScreenMode does not turn the screen: it reports the requested mode
     * (1 small, 2 full) to the listener.
     */
    public void setLockPortraitMode(LockPortraitListener listener) {
        this.lockPortraitListener = listener;
    }

    // ---- playback ----

    /** Sets the source and prepares it on the next main-loop turn; autoplay then starts it. */
    public void setLocalSource(UrlSource urlSource) {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(endOfMedia);
        source = urlSource;
        positionMs = 0;
        rendered = false;
        playWhenReady = autoPlay;
        state = IPlayer.initalized;
        handler.post(prepareTask);
    }

    public void pause() {
        if (state == IPlayer.started) {
            positionMs = getmCurrentPosition();
            handler.removeCallbacks(endOfMedia);
            state = IPlayer.paused;
        } else if (state == IPlayer.prepared) {
            state = IPlayer.paused;
        }
        playWhenReady = false;
    }

    /** Pauses, keeping the position; onResume goes on from there. */
    public void onStop() {
        pause();
    }

    /** Goes on playing if paused; while still preparing, plays once prepared. */
    public void onResume() {
        if (state == IPlayer.paused) {
            start();
        } else if (state == IPlayer.initalized) {
            playWhenReady = true;
        }
    }

    /** Releases the player: no source, idle, no pending callbacks. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        state = IPlayer.idle;
        playWhenReady = false;
        positionMs = 0;
    }

    /** Moves to {@code position} ms (clamped to the media); also before prepare. */
    public void seekTo(long position) {
        long p = Math.max(0L, position);
        if (durationMs > 0) {
            p = Math.min(p, durationMs);
        }
        positionMs = p;
        if (state == IPlayer.started) {
            startedAtMs = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    /** Current position in ms. */
    public long getmCurrentPosition() {
        if (state != IPlayer.started) {
            return positionMs;
        }
        long p = positionMs + (SystemClock.uptimeMillis() - startedAtMs);
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    /** Media length in ms once prepared, 0 before. */
    public long getDuration() {
        return (state == IPlayer.idle || state == IPlayer.initalized) ? 0L : durationMs;
    }

    /** One of the IPlayer state constants. */
    public int getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == IPlayer.started;
    }

    /**
     * Records the mode. With a LockPortraitListener set, reports the request to it (1 small,
     * 2 full); without one, turns the hosting activity to landscape (reverse if asked) or back
     * to portrait.
     */
    public void changeScreenMode(AliyunScreenMode mode, boolean isReverse) {
        screenMode = mode;
        showScreenMode();
        if (lockPortraitListener != null) {
            lockPortraitListener.onLockScreenMode(mode == AliyunScreenMode.Full ? 2 : 1);
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity != null) {
            if (mode == AliyunScreenMode.Full) {
                activity.setRequestedOrientation(isReverse
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    // ---- the stand-in's own members, for tests ----

    /** The stand-in's own: the length the media pretends to have, in ms (default 15000). */
    public void setStandInDuration(long durationMs) {
        this.durationMs = Math.max(1L, durationMs);
        if (state == IPlayer.started) {
            positionMs = getmCurrentPosition();
            startedAtMs = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    /**
     * The stand-in's own: playback reaches the end now. Calls onCompletion; then with circle
     * play reports info LoopingStart and plays again from 0, otherwise the state becomes
     * IPlayer.completion. Does nothing before prepare or after release.
     */
    public void finishPlayback() {
        if (state != IPlayer.prepared && state != IPlayer.started && state != IPlayer.paused) {
            return;
        }
        handler.removeCallbacks(endOfMedia);
        positionMs = durationMs;
        state = IPlayer.completion;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
        if (circlePlay && state == IPlayer.completion) {
            positionMs = 0;
            start();
            fireInfo(InfoCode.LoopingStart);
        }
    }

    // ---- internals ----

    private void start() {
        state = IPlayer.started;
        startedAtMs = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!rendered) {
            rendered = true;
            if (onRenderingStartListener != null) {
                onRenderingStartListener.onRenderingStart();
            }
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (durationMs > 0) {
            handler.postDelayed(endOfMedia, Math.max(0L, durationMs - positionMs));
        }
    }

    private void fireInfo(InfoCode code) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(code));
        }
    }

    private void showScreenMode() {
        screenToggle.setText(screenMode == AliyunScreenMode.Full ? "退出全屏" : "全屏");
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
