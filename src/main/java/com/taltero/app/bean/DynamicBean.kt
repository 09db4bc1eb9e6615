/*
 * Wraps a status code and message around one DynamicData page.
 */
package com.taltero.app.bean

data class DynamicBean(
    val code: Int,
    val data: DynamicData,
    val message: String
)
