/*
 * Wraps a numeric code and a message around one WxLoginData payload.
 */
package com.taltero.app.bean

data class WxLoginBean(
    val code:Int,
    val data:WxLoginData,
    val message:String
)
