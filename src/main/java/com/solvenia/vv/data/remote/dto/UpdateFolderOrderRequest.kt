package com.solvenia.vv.data.remote.dto

data class UpdateFolderOrderRequest(
    val folderIds: List<String>
)
