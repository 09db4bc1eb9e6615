/*
 * Holds one recommended item's values as read-only properties with no logic of its own; as a data
 * class, it gets equality, hashing, copy and destructuring built from every constructor property.
 */
package com.taltero.app.bean

/**
 * All twenty-four properties are non-null and have no defaults, so every one must be supplied;
 * commentSize and goodSize are typed String, not Int.
 */
data class RecommendData(
    val aliyunUrl: String,
    val collection: Boolean,
    val commentSize: String,
    val coverUrl: String,
    val firstFrame: String,
    val createUserId: Int,
    val descrip: String,
    val duration: String,
    val follow: Boolean,
    val forward: String,
    val goodSize: String,
    val great: Boolean,
    val id: Int,
    val imageUrl: String,
    val isDownload: Int,
    val nickName: String,
    val videoAliyunId: String,
    val videoNumber: String,
    val videoType: Int,
    val ratio: Float,
    val topicType: Int,
    val wordCode: String,
    val newsType: Int,
    val newsTitle: String
)
