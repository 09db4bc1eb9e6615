/*
 * Wraps a status code and message around a list of FansData entries.
 */
package com.taltero.app.bean

data class FansBean(
    val code: Int,
    val data: List<FansData>,
    val message: String
)
