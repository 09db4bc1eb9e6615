/*
 * Wraps a Data payload together with an integer code and a message string.
 */
package com.taltero.app.bean

data class MyPlayBean (

    val code: Int,
    val `data`: Data,
    val message: String
)
