/*
 * Holds three Boolean flags, each paired with a same-prefixed String code.
 */
package com.taltero.app.bean

data class VideoMemberData(
    val aqy: Boolean,
    val aqyCode: String,
    val tx: Boolean,
    val txCode: String,
    val yk: Boolean,
    val ykCode: String
)
