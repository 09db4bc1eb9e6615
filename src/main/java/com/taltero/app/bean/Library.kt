/*
 * Holds one library work's id, name, word code, sketch, banners text and video count.
 */
package com.taltero.app.bean

data class Library (

    val banners: String,
    val id: Int,
    val recommendIndex: String,
    val sketch: String,
    val videosNum: Int,
    val wordCode: String,
    val workName: String
)
