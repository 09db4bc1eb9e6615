/*
 * One video record shared by VideoDetailBean and VideoListBean, holding URLs, uploader details,
 * counters and flags, plus a nested WorksPool.
 */
package com.taltero.app.bean

data class VideoListItem(
    val aliyunUrl: String,
    var commentSize: String,
    val coverUrl: String,
    val createUserId: Int,
    val descrip: String,
    val duration: Any,
    var follow: Boolean,
    var goodSize: String,
    var great: Boolean,
    val id: Int,
    val imageUrl: String,
    val isDownload: Int,
    val nickName: String,
    val videoAliyunId: String,
    val videoNumber: String,
    val videoType: Int,
    var forward: String,
    var collection: Boolean,
    val firstFrame: String,
    val wordCode: String,
    val worksPool: WorksPool
)
