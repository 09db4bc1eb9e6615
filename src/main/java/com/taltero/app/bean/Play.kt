/*
 * Immutable record of one work and its video count, with equality generated from all eleven
 * properties.
 */
package com.taltero.app.bean

data class Play(
    val banners: String,
    val createTime: String,
    val id: Int,
    val isDelete: Int,
    val modifyTime: String,
    val workName: String,
    val typeId: Int,
    val userId: Int,
    val videosNum: Int,
    val wordCode: String,
    val recommendIndex:String
)
