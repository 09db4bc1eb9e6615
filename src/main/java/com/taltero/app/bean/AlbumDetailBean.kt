/*
 * Pairs an integer code and a message with the AlbumDetailData payload.
 */
package com.taltero.app.bean

data class AlbumDetailBean(
    val code: Int,
    val data: AlbumDetailData,
    val message: String
)
