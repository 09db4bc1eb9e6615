/*
 * Holds one list entry's fields as a data class; follow, great and collection are var so they can
 * be changed in place, while every other field is fixed.
 */
package com.taltero.app.bean

/**
 * Generated equals, hashCode and copy cover every constructor property, including the three
 * mutable flags.
 */
data class columnForListData(
    val aliyunUrl: String,
    val commentSize: String,
    val coverUrl: String,
    val createUserId: Int,
    val descrip: String,
    val duration: Any,
    var follow: Boolean,
    var great: Boolean,
    val goodSize: String,
    val id: Int,
    val imageUrl: String,
    val isDownload: Int,
    val nickName: String,
    val videoAliyunId: String,
    val videoType: Int,
    val forward:String,
    var collection: Boolean
)
