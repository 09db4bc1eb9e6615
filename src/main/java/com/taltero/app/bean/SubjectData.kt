/*
 * A plain id and name pair, used as the items in SubjectBean's list.
 */
package com.taltero.app.bean

data class SubjectData(
    val id: Int,
    val name: String
)
