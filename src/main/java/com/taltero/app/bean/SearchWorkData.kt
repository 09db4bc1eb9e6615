/*
 * Holds one page of SearchWork entries with page number, size and totals.
 */
package com.taltero.app.bean

data class SearchWorkData(
    val list: List<SearchWork>,
    val pageNum: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
