/*
 * Holds a numeric code, a message and a String value named data.
 */
package com.taltero.app.bean

data class CodeBean(
    val code: Int,
    val `data`: String,
    val message: String
)
