package com.taltero.app.bean

/**
 * Fields keep the snake_case key names of the token response, and none is nullable.
 */
data class WXTokenBean(
    val access_token: String,//访问令牌
    val expires_in: Int,//Access Token 的有效期
    val refresh_token: String,//用于刷新 Access Token
    val openid: String,//用于标识用户
    val scope: String,//授权的权限范围
    val unionid: String,//用户的唯一标识符
)
