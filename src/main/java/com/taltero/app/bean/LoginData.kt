/*
 * Holds a login token string and an integer user id, neither of them nullable.
 */
package com.taltero.app.bean

data class LoginData(
    val token: String,
    val userId: Int
)
