package com.solvenia.vv.data.model

import java.time.LocalDateTime

data class User(
    val id: String,
    val phone: String,
    val nickname: String?,
    val avatarUrl: String? = null,
    val subscriptionType: SubscriptionType = SubscriptionType.FREE,
    val memberExpireTime: LocalDateTime? = null,
    val lastLoginTime: Long = 0,
    val createTime: Long = 0
)
