/*
 * Immutable holder for one video work; its counts are strings, while isTop and videoId are
 * integers.
 */
package com.taltero.app.bean

data class DoyenWorksItem(
    val clickNum: String,
    val collection: String,
    val comment: String,
    val coverUrl: String,
    val createTime: String,
    val descrip: String,
    val download: String,
    val effectivePlay: String,
    val forward: String,
    val isTop: Int,
    val likes: String,
    val videoId: Int
)
