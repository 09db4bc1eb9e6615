/*
 * Pairs a list of MyWorksList entries with a separate integer, topSize.
 */
package com.taltero.app.bean

data class DoyenWorksData(
    val list: List<MyWorksList>,
    val topSize: Int
)
