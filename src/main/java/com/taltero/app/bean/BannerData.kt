/*
 * Immutable value for one banner entry: its picture, link, name, sort order, type and operator
 * fields, with equality over all twelve properties.
 */
package com.taltero.app.bean

data class BannerData(
    val createTime: String,
    val id: Int,
    val isDelete: Int,
    val modifyTime: String,
    val name: String,
    val operatorId: Int,
    val operatorName: String,
    val pic: String,
    val sort: Int,
    val type: Int,
    val typeName: String,
    val url: String
)
