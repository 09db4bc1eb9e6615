/*
 * Wraps a status code and message around the three interaction counts.
 */
package com.taltero.app.bean

data class InteractNumberBean(
    val code: Int,
    val message: String,
    val data: InteractNumberData
)
