/*
 * Endpoint, key pair, bucket and audio/document folder names for object-storage access.
 */
package com.solvenia.vv.data.model

data class OssConfig(
    val endpoint: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val bucketName: String,
    val audioFolder: String,
    val docFolder: String
)
