package com.solvenia.vv.data.remote.dto

import java.time.LocalDateTime

data class UserInfoDTO(
    val id: Long,
    val phoneNumber: String?,
    val nickname: String?,
    val avatarUrl: String?,
    val memberType: String,
    val memberExpireTime: LocalDateTime?,
    val createdAt: LocalDateTime?
)
