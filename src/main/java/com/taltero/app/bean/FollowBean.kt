/*
 * Pairs an integer code and message with a list of FollowData.
 */
package com.taltero.app.bean

data class FollowBean(
    val code: Int,
    val `data`: List<FollowData>,
    val message: String
)
