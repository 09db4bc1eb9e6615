/*
 * Immutable value holder whose generated equals, hashCode and copy cover all twenty-four
 * constructor properties.
 */
package com.taltero.app.bean

/**
 * Most properties are typed Any, so callers must check or cast their runtime type before use, and
 * none are declared nullable.
 */
data class SearchWork(
    val average: String,
    val banners: String,
    val comment: Any,
    val commentSize: Any,
    val descrip: Any,
    val duration: Any,
    val forward: Any,
    val goodSize: Any,
    val id: Int,
    val isRecommend: Any,
    val leadingScore: Any,
    val makeScore: Any,
    val myPlay: Any,
    val newsSize: Any,
    val plotScore: Any,
    val recommendIndex: String,
    val recommendPro: Any,
    val sketch: String,
    val videoSize: Any,
    val videosNum: Int,
    val wordCode: String,
    val workList: Any,
    val workName: String,
    val workResume: Any
)
