/*
 * Immutable record of one entry: ten fields are strings, and only isTop, videoId and videoType are
 * integers.
 */
package com.taltero.app.bean

data class MyWorksList(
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
    val videoId: Int,
    val videoType: Int
)
