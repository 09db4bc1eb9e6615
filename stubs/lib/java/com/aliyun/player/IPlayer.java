// Stand-in for the AliPlayer SDK's IPlayer: the player state constants and the listener types
// that the app and the AliyunVodPlayerView stand-in use; not the real SDK. Nothing here plays
// media.
package com.aliyun.player;

public interface IPlayer {

    /** No source, or released. */
    int idle = 0;
    /** A source is set and is being prepared. */
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    /** Reached the end without circle play. */
    int completion = 6;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnCompletionListener {
        void onCompletion();
    }
}
