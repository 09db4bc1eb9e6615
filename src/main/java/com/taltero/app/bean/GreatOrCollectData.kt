/*
 * Immutable record of one item's video, cover and creator fields.
 */
package com.taltero.app.bean

/**
 * Counts are Strings, and follow, imageUrl and nickName are Any, needing checks or casts before
 * use.
 */
data class GreatOrCollectData(
    val aliyunUrl: String,
    val commentSize: String,
    val coverUrl: String,
    val createUserId: Int,
    val descrip: String,
    val follow: Any,
    val goodSize: String,
    val id: Int,
    val imageUrl: Any,
    val isDownload: Int,
    val nickName: Any,
    val videoAliyunId: String,
    val videoType: Int
)
