/*
 * Groups a list of WorksPool entries under an id and album name.
 */
package com.taltero.app.bean

data class Special(
    val albumName: String,
    val id: Int,
    val worksPoolList: List<WorksPool>
)
