/*
 * Holds one video item's fields as read-only values, with a WorksPool object nested inside.
 */
package com.taltero.app.bean

/**
 * Fields typed Any accept values of any type, so callers must cast them before using type-specific
 * members; commentSize, goodSize and duration are stored as strings, not numbers.
 */
data class FilmVideoData(
    val aliyunUrl: String,
    val collection: Any,
    val commentSize: String,
    val coverUrl: String,
    val createUserId: Int,
    val descrip: String,
    val duration: String,
    val firstFrame: String,
    val follow: Any,
    val forward: Any,
    val goodSize: String,
    val great: Any,
    val id: Int,
    val imageUrl: Any,
    val isDownload: Int,
    val newsTitle: Any,
    val newsType: Any,
    val nickName: Any,
    val ratio: Double,
    val topicType: Int,
    val videoAliyunId: String,
    val videoNumber: Any,
    val videoType: Int,
    val worksPool: WorksPool
)
