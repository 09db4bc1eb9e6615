/*
 * Holds one reply nested under a CommentData, with both its sender and its recipient.
 */
package com.taltero.app.bean

/**
 * endTime, operatorName, startTime and topicId are typed Any, so this class fixes no type for
 * them.
 */
data class CommentSon(
    val content: String,
    val createTime: String,
    val createTimeStr: String,
    val endTime: Any,
    val fromUid: Int,
    val id: Int,
    val imageUrl: String,
    val nickName: String,
    val operatorName: Any,
    val replyId: Int,
    val replyType: Int,
    val startTime: Any,
    val toNickName: String,
    val toUid: Int,
    val topicId: Any
)
