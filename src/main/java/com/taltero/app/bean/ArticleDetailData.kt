/*
 * Holds one article's details in an immutable data class whose fields mix text, numbers, flags,
 * untyped Any values and one nested WorksPool value.
 */
package com.taltero.app.bean

/**
 * Counts such as commentSize, goodSize and forward are kept as Strings, while isTop is an Int and
 * not a Boolean like collection, follow and great.
 */
data class ArticleDetailData(
    val activitys: String,
    val average: Any,
    val banners: String,
    val collection: Boolean,
    val commentSize: String,
    val coverUrl: String,
    val createTime: String,
    val createUserId: Int,
    val createUserName: String,
    val follow: Boolean,
    val forward: String,
    val goodSize: String,
    val great: Boolean,
    val id: Int,
    val imageUrl: Any,
    val isTop: Int,
    val newsContent: String,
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
    val videoNumber: String,
    val worksPool: WorksPool
)
