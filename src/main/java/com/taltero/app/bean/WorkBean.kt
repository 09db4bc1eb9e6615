/*
 * Pairs a WorkData payload with an Int code and a message.
 */
package com.taltero.app.bean

data class WorkBean(
    val code: Int,
    val data: WorkData,
    val message: String,
)
