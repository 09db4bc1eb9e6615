/*
 * Pairs an integer code and message with a list of GreatOrCollectData.
 */
package com.taltero.app.bean

data class GreatOrCollectBean(
    val code: Int,
    val `data`: List<GreatOrCollectData>,
    val message: String
)
