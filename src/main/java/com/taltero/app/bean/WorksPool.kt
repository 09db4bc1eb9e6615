/*
 * Holds one work entry: its name, text fields, scores, counts, a nested Work list and a play list.
 * myPlay is its only var, so it alone can change after construction.
 */
package com.taltero.app.bean

/**
 * Fields typed Any take a value of any non-null type.
 */
data class WorksPool(
    val average: Any,
    val banners: String,
    val comment: Any,
    val commentSize: Any,
    val duration: Any,
    val forward: Any,
    val goodSize: Any,
    val id: Int,
    val isRecommend: Any,
    val leadingScore: Any,
    val makeScore: Any,
    var myPlay: Boolean,
    val newsSize: Int,
    val plotScore: Any,
    val recommendIndex: String,
    val recommendPro: Any,
    val sketch: String,
    val videoSize: Int,
    val videosNum: Any,
    val wordCode: String,
    val workList: List<Work>,
    val workName: String,
    val workResume: String,
    val descrip: String,
    val hasVideo:Boolean,
    val playList: List<String>,
)
