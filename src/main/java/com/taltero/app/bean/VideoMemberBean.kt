/*
 * Wraps a VideoMemberData payload with an integer code and a message string.
 */
package com.taltero.app.bean

data class VideoMemberBean(
    val code: Int,
    val data: VideoMemberData,
    val message: String
)
