/*
 * Groups a user's interaction counts, all held as strings, in one immutable record.
 */
package com.taltero.app.bean

data class Interact(
    val fanNum: String,
    val followedNum: String,
    val greatNum: String,

    val videoNum: String,
    val newsNum: String,
    val likeNum: String,
    val collectNum: String,
    val commentPlayNum: String,
    val dynamicNum: String
)
