/*
 * Holds a business ID together with a secret ID and key as one value.
 */
package com.solvenia.vv.data.model

data class YidunConfig(
    val businessId: String,
    val secretId: String,
    val secretKey: String
)
