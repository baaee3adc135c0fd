package com.solvenia.vv.data.model

/**
 * 会员类型，与服务端 memberType 同名
 */
enum class SubscriptionType {
    FREE,
    PROFESSIONAL,
    FLAGSHIP
}
