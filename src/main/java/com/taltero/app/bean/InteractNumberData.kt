/*
 * Holds only the fan, followed and great counts, each a string.
 */
package com.taltero.app.bean

data class InteractNumberData(
    val fanNum: String,
    val followedNum: String,
    val greatNum: String
)
