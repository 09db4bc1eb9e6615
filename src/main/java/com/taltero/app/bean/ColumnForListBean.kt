/*
 * Pairs a numeric code and a message with a list of columnForListData items.
 */
package com.taltero.app.bean

data class ColumnForListBean(
    val code: Int,
    val data: List<columnForListData>,
    val message: String
)
