/*
 * Bundles an integer code and a message with a list of RecommendData.
 */
package com.taltero.app.bean

data class RecommendBean(
    val code: Int,
    val data: List<RecommendData>,
    val message: String
)
