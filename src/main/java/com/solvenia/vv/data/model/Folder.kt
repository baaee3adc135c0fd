package com.solvenia.vv.data.model

import com.solvenia.vv.data.remote.dto.FolderDTO

/** A folder as the lists show it: the server's folder with the note counts of the current view. */
data class Folder(
    val id: String,
    val name: String,
    val color: String?,
    val noteCount: Int = 0,
    val filteredCount: Int = 0,
    val isDefault: Boolean = false
) {
    companion object {
        fun fromDTO(dto: FolderDTO, noteCount: Int = dto.noteCount, filteredCount: Int = 0) =
            Folder(dto.id, dto.name, dto.color, noteCount, filteredCount)
    }
}
