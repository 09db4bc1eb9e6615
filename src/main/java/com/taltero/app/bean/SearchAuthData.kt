/*
 * Holds one user's account, identity and profile fields as an immutable value with generated
 * equality, copy and toString.
 */
package com.taltero.app.bean

/**
 * Every property is non-nullable, and most are typed Any, so callers must check or cast them
 * before use.
 */
data class SearchAuthData(
    val accountId: Any,
    val birthday: Any,
    val idCard: Any,
    val imageUrl: String,
    val isAuth: Any,
    val nickName: String,
    val openId: Any,
    val profile: String,
    val realName: Any,
    val refuseReason: Any,
    val region: Any,
    val sex: Any,
    val sexStr: Any,
    val userId: Int,
    val userPhone: Any,
    val videoNumber: String
)
