/*
 * Fetches the folder list through the activity's api in a suspend call.
 */
package app.tasks

import com.solvenia.vv.ui.MainActivity

class FetchFoldersCoroutine(private val activity: MainActivity) {
    suspend fun run() = activity.api.getFolders()
}
