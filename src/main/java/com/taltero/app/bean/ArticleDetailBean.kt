/*
 * Pairs an integer code and a message with the ArticleDetailData payload.
 */
package com.taltero.app.bean

data class ArticleDetailBean(
    val code: Int,
    val data: ArticleDetailData,
    val message: String
)
