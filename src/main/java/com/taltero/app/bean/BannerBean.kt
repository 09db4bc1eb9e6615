/*
 * Pairs a list of BannerData items with an Int code and a message.
 */
package com.taltero.app.bean

data class BannerBean(
    val code: Int,
    val data: List<BannerData>,
    val message: String
)
