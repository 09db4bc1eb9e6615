/*
 * Wraps a numeric code and a message around a single Boolean data value.
 */
package com.taltero.app.bean

data class CheckNameBean(
    val code: Int,
    val data: Boolean,
    val message: String
)
