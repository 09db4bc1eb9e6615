/*
 * Carries a bind flag, a message text and an integer user id.
 */
package com.taltero.app.bean

data class WxLoginData(
    val isBind: Boolean,
    val msg: String,
    val userId: Int
)
