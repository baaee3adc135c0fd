/*
 * Sign-in result: the token, the user, and expiresIn as a Long.
 */
package com.solvenia.vv.data.api

import com.solvenia.vv.data.model.User

data class AuthResponse(
    val token: String,
    val user: User,
    val expiresIn: Long
)
