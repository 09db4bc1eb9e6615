/*
 * Immutable holder for one feed entry; every field is declared non-null, and worksPool nests a
 * WorksPool value.
 */
package com.taltero.app.bean

data class DynamicItem(
    val coverUrl: String,
    val createTime: String,
    val descrip: String,
    val id: Int,
    val newsType: Int,
    val type: Int,
    val wordCode: String,
    val workName: String,
    val duration: String,
    val content: String,
    val average : Float,
    val isRecommend : Int,
    val worksPool : WorksPool,
    val videoType:Int,

)
