/*
 * Holds one page of Library items with page number, page size, total and page count.
 */
package com.taltero.app.bean

data class LibraryData (

    val list: List<Library>,
    val pageNum: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
