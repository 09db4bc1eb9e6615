/*
 * Pairs a numeric code and a message with a list of CloumnData records.
 */
package com.taltero.app.bean

data class CloumnBean(
    val code: Int,
    val data: List<CloumnData>,
    val message: String
)
