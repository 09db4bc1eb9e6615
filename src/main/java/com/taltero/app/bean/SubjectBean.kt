/*
 * Pairs an integer code and a message with a list of SubjectData entries.
 */
package com.taltero.app.bean

data class SubjectBean(
    val code: Int,
    val data: List<SubjectData>,
    val message: String
)
