/*
 * Holds one top-level comment, with its replies nested in commentSonList.
 */
package com.taltero.app.bean

/**
 * likeNum, isLike and isUnroll are var, so they can change after construction, and isUnroll
 * defaults to false when omitted.
 */
data class CommentData(
    val commentSonList: List<CommentSon>,
    val content: String,
    val createTime: String,
    val createTimeStr: String,
    val fromUid: Int,
    val id: Int,
    val imageUrl: String,
    val nickName: String,
    val wordCode: String,
    val average: Float,
    val isRecommend: Int,
    val levelName: String,
    var likeNum: String,
    var isLike: Boolean,
    var isUnroll: Boolean=false
)
