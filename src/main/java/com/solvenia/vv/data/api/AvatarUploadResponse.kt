/*
 * Holds the avatar URL returned by an avatar upload.
 */
package com.solvenia.vv.data.api

data class AvatarUploadResponse(
    val avatarUrl: String
)
