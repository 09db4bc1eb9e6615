/*
 * Wraps a MyWorksData payload together with an integer code and a message string.
 */
package com.taltero.app.bean

data class MyWorksBean (

    val code: Int,
    val `data`: MyWorksData,
    val message: String
)
