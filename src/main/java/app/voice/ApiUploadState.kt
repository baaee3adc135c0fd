/*
 * Bundles an API service with mutable upload size, local path and remote id fields.
 */
package app.voice

import com.solvenia.vv.data.api.QuickNoteApiService

class ApiUploadState(val apiService: QuickNoteApiService) {
    var sizeBytes: Long = 0; var localPath: String? = null; var remoteId: String? = null
}
