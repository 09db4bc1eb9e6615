/*
 * Holds one album entry: name, id, image URL, total, and cover URLs.
 */
package com.taltero.app.bean

data class Album(
    val albumName: String,
    val id: Int,
    val imageUrl: String,
    val total: Int,
    val coverList: List<String>
)
