package com.solvenia.vv.data.model

/** The remote config's Aliyun content-security credentials, read by AliyunSecurityCallLambda. */
data class AliyunContentSecurityConfig(
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val endpoint: String? = null
)
