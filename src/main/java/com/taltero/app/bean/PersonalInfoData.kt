/*
 * Holds one account's profile, verification, level and display fields as an immutable value, with
 * equals, hashCode, copy and toString generated from every property.
 */
package com.taltero.app.bean

/**
 * No property has a default or is nullable, so every constructor call must pass each field.
 */
data class PersonalInfoData(
    val accountId: Long,
    val birthday: String,
    val idCard: String,
    val imageUrl: String,
    val isAuth: Int,
    val nickName: String,
    val openId: String,
    val profile: String,
    val realName: String,
    val refuseReason: String,
    val region: String,
    val sex: Int,
    val sexStr: String,
    val userId: Int,
    val userPhone: String,
    val videoNumber: String,

    val interact: Interact,
    val levelName: String,
    val levelNumber: Int,
    val levelDescrip: String,
    val moneyChanger: String,
    val medalWall: String
)
