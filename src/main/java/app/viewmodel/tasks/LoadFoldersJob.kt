/*
 * Fetches folders from apiService and publishes them in _folders. An HTTP error, an unsuccessful
 * body or an exception each publish an empty list, so the old value is always replaced.
 */
package app.viewmodel.tasks

import android.util.Log

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

/**
 * 加载文件夹列表
 */
internal suspend fun KnowledgeBaseViewModel.loadFolders() {
    try {
        val response = apiService.getFolders()
        if (response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody?.isSuccess() == true) {
                val dtoList = responseBody.data
                val folderList = dtoList?.map { com.bumptech.glide.g_2.p(it) } ?: emptyList()
                _folders.value = folderList
                // This runs only on the success path, after _folders holds the new list; a null
                // data field still arrives here as an empty list.
                applyFolderCounts()
            } else {
                _folders.value = emptyList()
            }
        } else {
            _folders.value = emptyList()
        }
    } catch (e: Exception) {
        Log.e("KnowledgeBaseVM", "加载文件夹异常", e)
        _folders.value = emptyList()
    }
}
