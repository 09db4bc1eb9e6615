/*
 * Pairs an integer code and a message string with a ScoreData payload in one immutable value.
 */
package com.taltero.app.bean

data class ScoreBean(
    val code: Int,
    val `data`: ScoreData,
    val message: String
)
