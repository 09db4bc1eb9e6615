/*
 * Holds one news item as an immutable record of 29 non-null properties, so every value must be
 * supplied whenever an instance is built.
 */
package com.taltero.app.bean

/**
 * Properties typed Any have no fixed shape and must be cast before use; commentSize and goodSize
 * are Strings, not numbers.
 */
data class NewsData (
    val activitys: String,
    val average: Any,
    val banners: Any,
    val collection: Any,
    val commentSize: String,
    val coverUrl: String,
    val createTime: String,
    val createUserId: Int,
    val createUserName: String,
    val nickName: String,
    val follow: Any,
    val forward: Any,
    val goodSize: String,
    val great: Any,
    val id: Int,
    val imageUrl: Any,
    val isTop: Int,
    val newsContent: Any,
    val newsDescription: String,
    val newsTitle: String,
    val newsType: Int,
    val recommendIndex: Any,
    val source: String,
    val sourceType: Int,
    val status: Int,
    val tags: String,
    val wordCode: String,
    val workName: String,
    val worksPool: Any
)
