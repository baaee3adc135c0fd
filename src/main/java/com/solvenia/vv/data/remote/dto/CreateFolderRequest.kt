/*
 * Pairs a new folder's name with a color string; both are required.
 */
package com.solvenia.vv.data.remote.dto

data class CreateFolderRequest(
    val name: String,
    val color: String
)
