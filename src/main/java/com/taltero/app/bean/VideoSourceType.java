package com.taltero.app.bean;

/**
 * 视频源类型
 */
public enum VideoSourceType {
    /**url播放*/
    TYPE_URL,
    /**sts播放*/
    TYPE_STS,
    /**直播播放*/
    TYPE_LIVE,
    /**此类型的错误不会显示错误弹窗*/
    TYPE_ERROR_NOT_SHOW
}
