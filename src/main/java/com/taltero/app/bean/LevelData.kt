/*
 * Holds a level's image, explanation, name, nickname and its list of LevelItem entries.
 */
package com.taltero.app.bean

data class LevelData (

    val image: String,
    val levelExplain: String,
    val levelName: String,
    val list: List<LevelItem>,
    val nickName: String
)
