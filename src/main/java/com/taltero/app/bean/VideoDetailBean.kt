/*
 * Wraps a single VideoListItem together with an integer code and a message string.
 */
package com.taltero.app.bean

data class VideoDetailBean(
    val code: Int,
    val data: VideoListItem,
    val message: String
)
