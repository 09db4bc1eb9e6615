/*
 * Pairs an integer code and a message with the AlbumData payload.
 */
package com.taltero.app.bean

data class AlbumBean(
    val code: Int,
    val data: AlbumData,
    val message: String
)
