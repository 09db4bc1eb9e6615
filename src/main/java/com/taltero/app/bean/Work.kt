/*
 * Immutable value holding an id, platform name and URL, plus Int isPay and solo.
 */
package com.taltero.app.bean

data class Work(
    val id: Int,
    val isPay: Int,
    val platformName: String,
    val platformUrl: String,
    val solo: Int,
)
