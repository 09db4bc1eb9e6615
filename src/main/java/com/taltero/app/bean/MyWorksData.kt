/*
 * Immutable holder that pairs a list of MyWorksList records with an integer topSize.
 */
package com.taltero.app.bean

data class MyWorksData(
    val list: List<MyWorksList>,
    val topSize: Int
)
