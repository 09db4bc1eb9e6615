/*
 * Wraps one SearchWorkData payload with an integer code and message.
 */
package com.taltero.app.bean

data class SearchWorkBean(
    val code: Int,
    val `data`: SearchWorkData,
    val message: String
)
