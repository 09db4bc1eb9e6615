/*
 * Immutable record of one video's links, author, description, counts and flags.
 */
package com.taltero.app.bean

/**
 * Counts and duration are strings, so numeric use needs parsing first.
 */
data class HomeVideo(
    val aliyunUrl: String,
    val commentSize: String,
    val coverUrl: String,
    val createUserId: Int,
    val descrip: String,
    val duration: String,
    val follow: Boolean,
    val great: Boolean,
    val goodSize: String,
    val id: Int,
    val imageUrl: String,
    val isDownload: Int,
    val nickName: String,
    val videoAliyunId: String,
    val videoType: Int,
    val videoNumber:String
)
