/*
 * Holds album details with its WorksPool list, while coverList and id are typed Any.
 */
package com.taltero.app.bean

data class AlbumDetailData(
    val albumName: String,
    val coverList: Any,
    val descrip: String,
    val id: Any,
    val imageUrl: String,
    val total: Int,
    val worksPoolList: List<WorksPool>
)
