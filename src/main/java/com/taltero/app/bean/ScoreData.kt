/*
 * Holds one score record as an immutable data class with generated equality, copy and toString.
 */
package com.taltero.app.bean

/**
 * Only id, isRecommend, content and the three Float scores have fixed types; the rest are typed
 * Any and so take any non-null value.
 */
data class ScoreData(
    val average: Any,
    val content: String,
    val createTime: Any,
    val createTimeStr: Any,
    val fromUid: Any,
    val id: Int,
    val imageUrl: Any,
    val isDelete: Any,
    val isRecommend: Int,
    val leadingScore: Float,
    val makeScore: Float,
    val nickName: Any,
    val operatorName: Any,
    val plotScore: Float,
    val replyId: Any,
    val replyType: Any,
    val toNickName: Any,
    val toUid: Any,
    val topicId: Any,
    val type: Any,
    val videoNumber: Any,
    val wordCode: Any
)
