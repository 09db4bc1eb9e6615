/*
 * Wraps a LibraryData payload together with an integer code and a message string.
 */
package com.taltero.app.bean

data class LibraryBean(
    val code: Int,
    val data: LibraryData,
    val message: String
)
