/*
 * Wraps one page of CommentData entries together with the page counts.
 */
package com.taltero.app.bean

data class CommentInfo(
    val pageNum: Int,
    val pageSize: Int,
    val totalPage: Int,
    val total: Int,
    val list: List<CommentData>
)
