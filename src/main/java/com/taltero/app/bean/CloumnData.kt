/*
 * Immutable column record holding a name, remarks, sort order, id and creation and modification
 * times.
 */
package com.taltero.app.bean

data class CloumnData(
    val columnName: String,
    val createTime: String,
    val id: Int,
    val isDelete: Int,
    val modifyTime: String,
    val remarks: String,
    val sort: Int
)
