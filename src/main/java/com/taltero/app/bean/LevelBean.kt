/*
 * Pairs a status code and message with a LevelData payload.
 */
package com.taltero.app.bean

data class LevelBean(
    val code: Int,
    val data: LevelData,
    val message: String
)
