/*
 * Short-lived upload credentials with the target bucket, object key and upload URL, plus an
 * expiration value.
 */
package com.solvenia.vv.data.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class OssUploadToken(
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val endpoint: String,
    val bucketName: String,
    val objectKey: String,
    val uploadUrl: String,
    val expiration: Long
): Parcelable
