/*
 * Groups a list of Album entries with a list of Special entries.
 */
package com.taltero.app.bean

data class AlbumData(
    val albumList: List<Album>,
    val specialList: List<Special>
)
