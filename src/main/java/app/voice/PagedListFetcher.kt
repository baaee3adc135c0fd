/*
 * Returns one zero-based page of the items the repository returns for query.
 */
package app.voice

class PagedListFetcher(
        private val repository: TranscriptionManager,
        private val query: String,
        private val pageIndex: Int,
        private val pageSize: Int
) {
    suspend fun fetchPage(): List<com.solvenia.vv.ui.voice.model.TranscriptionSegment> {
        val allItems = repository.findNoteById(query)
        // Example: with 25 items and pageSize 10, page 2 covers indices 20 to 25 and page 3 is
        // empty.
        val fromIndex = pageIndex * pageSize
        val toIndex = minOf(fromIndex + pageSize, allItems.size)
        
        // 如果起始索引超过列表大小，返回空列表（表示已加载完所有数据）
        if (fromIndex >= allItems.size) {
            return emptyList()
        }
        
        return allItems.subList(fromIndex, toIndex)
    }
}
