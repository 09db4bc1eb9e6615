/*
 * Wraps a numeric code, a non-null PersonalInfoData payload and a message.
 */
package com.taltero.app.bean

data class PersonalInfoBean (
    val code: Int,
    val data: PersonalInfoData,
    val message: String
)
