/*
 * Binds a service to one note so that note's detail can be requested again by its id.
 */
package app.note.nav

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.NoteDetailDTO

import retrofit2.Response

/** 按 id 重新拉取笔记详情。 */
class NoteByIdFetcher(
    private val service: QuickNoteApiService,
    private val note: Note
) {

    /**
     * Returns the raw response unchecked, so callers must inspect the HTTP success and the body
     * themselves.
     */
    suspend fun fetch(): Response<ApiResponse<NoteDetailDTO>> =
        service.getNoteById(note.id)
}
