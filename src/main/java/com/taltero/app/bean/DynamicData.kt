/*
 * One page of DynamicItem entries with its paging position and totals.
 */
package com.taltero.app.bean

data class DynamicData(
    val list: List<DynamicItem>,
    val pageNum: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
