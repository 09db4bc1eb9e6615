/*
 * Holds one user record; isBoth is the only var, so it alone can change after construction.
 */
package com.taltero.app.bean

data class FansData(
    val createTime: Any,
    val followedUserId: Any,
    val imageUrl: String,
    val modifyTime: Any,
    val nickName: String,
    val profile: String,
    val status: Any,
    val userId: Int,
    var isBoth: Int
)
