/*
 * Wraps a status code and message around one DoyenData payload.
 */
package com.taltero.app.bean

data class DoyenBean(
    val code: Int,
    val `data`: DoyenData,
    val message: String
)
