// Stand-in for the Aliyun player module's AliyunScreenMode (Small, Full) that the app passes to
// AliyunVodPlayerView.changeScreenMode; not the real module.
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small,
    Full
}
