// Stand-in for the Aliyun player module's LockPortraitListener that the app sets on
// AliyunVodPlayerView; not the real module. With one set, the player does not turn the screen
// itself: changeScreenMode reports the requested mode here instead, 1 for small, 2 for full.
package com.aliyun.vodplayerview.listener;

public interface LockPortraitListener {

    void onLockScreenMode(int mode);
}
