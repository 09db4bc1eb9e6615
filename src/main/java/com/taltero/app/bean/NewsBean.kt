/*
 * Immutable wrapper that pairs an integer code and a message with a list of NewsData.
 */
package com.taltero.app.bean

data class NewsBean(
    val code: Int,
    val data: List<NewsData>,
    val message: String
)
