/*
 * Holds one work's record as a single value: score and count fields, text fields and its list of
 * Work entries.
 */
package com.taltero.app.bean

/**
 * Equality, hashCode and copy use every property; myPlay is the only mutable one, and forward,
 * goodSize and id are typed Any, so readers must cast them.
 */
data class WorkData(
    val average: String,
    val banners: String,
    val comment: Boolean,
    val commentSize: String,
    val duration: Int,
    val forward: Any,
    val goodSize: Any,
    val id: Any,
    val recommendPro: String,
    val isRecommend: String,
    val leadingScore: String,
    val makeScore: String,
    var myPlay: Boolean,
    val newsSize: Int,
    val plotScore: String,
    val recommendIndex: String,
    val sketch: String,
    val videoSize: Int,
    val videosNum: Int,
    val wordCode: String,
    val workList: List<Work>,
    val workName: String,
    val workResume: String
)
