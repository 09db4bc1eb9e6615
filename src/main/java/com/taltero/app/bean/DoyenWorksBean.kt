/*
 * Wraps a status code and message around one DoyenWorksData payload.
 */
package com.taltero.app.bean

data class DoyenWorksBean(
    val code: Int,
    val `data`: DoyenWorksData,
    val message: String
)
