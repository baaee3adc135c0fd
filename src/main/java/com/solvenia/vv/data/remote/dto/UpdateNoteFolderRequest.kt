package com.solvenia.vv.data.remote.dto

data class UpdateNoteFolderRequest(
    val folderId: Long?,
    val folderIds: List<Long>
)
