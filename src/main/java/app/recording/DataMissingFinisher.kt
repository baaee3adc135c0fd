/*
 * Handles a missing record by showing a toast, setting needs_refresh in the refresh_flags
 * preferences, and then finishing the host activity.
 */
package app.recording

import android.content.Context
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/**
 * @Type DataMissingFinisher
 * @Desc 数据不存在时提示、标记需要刷新，并关闭 Activity。
 */
class DataMissingFinisher(private val fragment: RecordingDetailFragment) {

    suspend fun finish(): Unit? {
        Toast.makeText(fragment.requireContext(), "数据不存在", Toast.LENGTH_SHORT).show()
        val context = fragment.requireContext()
        val prefs = context.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("needs_refresh", true).apply()
        // Yields null when the fragment is no longer attached to an activity, and then nothing is
        // finished.
        return fragment.activity?.finish()
    }
}
