/*
 * Wraps a LoginData payload together with an integer code and a message string.
 */
package com.taltero.app.bean

data class LoginBean(
    val code: Int,
    val data: LoginData,
    val message: String
)
