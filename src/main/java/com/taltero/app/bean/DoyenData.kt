/*
 * Holds one user's profile, interaction, follow and level fields as plain values.
 */
package com.taltero.app.bean

data class DoyenData(
    val accountId: Any,
    val birthday: Any,
    val idCard: Any,
    val imageUrl: String,
    val interact: Interact,
    val isAuth: Int,
    val nickName: String,
    val openId: Any,
    val profile: String,
    val realName: Any,
    val refuseReason: Any,
    val region: Any,
    val sex: Int,
    val sexStr: String,
    val userId: Int,
    val userPhone: Any,
    val videoNumber: String,
    val follow:Boolean,
    val levelName:String,
    val levelNumber:Int

)
