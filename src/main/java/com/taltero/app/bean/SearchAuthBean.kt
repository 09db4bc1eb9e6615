/*
 * Wraps a list of SearchAuthData with an Int code and message.
 */
package com.taltero.app.bean

data class SearchAuthBean(
    val code: Int,
    val `data`: List<SearchAuthData>,
    val message: String
)
