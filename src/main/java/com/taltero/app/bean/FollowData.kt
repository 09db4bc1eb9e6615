/*
 * Follow record whose only mutable field, status, also feeds equals and hashCode.
 */
package com.taltero.app.bean

data class FollowData(
    val createTime: Any,
    val followedUserId: Long,
    val imageUrl: String,
    val modifyTime: Any,
    val nickName: String,
    val profile: String,
    var status: Int,
    val userId: Int
)
