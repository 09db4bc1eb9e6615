/*
 * Wraps one page of Play items together with the page counts.
 */
package com.taltero.app.bean

data class Data(
    val list: List<Play>,
    val pageNum: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
