/*
 * Pairs a numeric code and a message with one CommentInfo value in data.
 */
package com.taltero.app.bean

data class CommentBean(
    val code: Int,
    val message: String,
    val data:CommentInfo
)
