/*
 * Same code and message shape as VideoDetailBean, but carries a list of VideoListItem.
 */
package com.taltero.app.bean

data class VideoListBean(
    val code: Int,
    val data: List<VideoListItem>,
    val message: String
)
