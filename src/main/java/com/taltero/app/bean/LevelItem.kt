/*
 * Holds one level entry: id, name, min and max values, weight, display fields and current flag.
 */
package com.taltero.app.bean

data class LevelItem (

    val badgeShow: Int,
    val commentShow: Int,
    val current: Boolean,
    val id: Int,
    val levelName: String,
    val max: Int,
    val memberType: Int,
    val min: Int,
    val weight: Int
)
