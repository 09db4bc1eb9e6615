/*
 * Callback reporting a direction, a vid and its AliyunVodPlayerView.
 */
package com.taltero.app.listener

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView

interface OnPortraitChangeListener{
    fun onChanged(direction: Int, vid: String, mAliyunVodPlayerView: AliyunVodPlayerView)
}
