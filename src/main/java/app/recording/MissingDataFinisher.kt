/*
 * Handles the case where the shown note no longer exists: it tells the user, leaves a flag for
 * another screen to reload, and closes the page.
 */
package app.recording

import android.content.Context
import android.widget.Toast
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/**
 * 处理“数据不存在”：提示，设置刷新标记并关闭详情页。
 */
class MissingDataFinisher(private val fragment: RecordingDetailFragment) {
    suspend operator fun invoke() {
        // 客户端提示
        Toast.makeText(fragment.requireContext(), "数据不存在", Toast.LENGTH_SHORT).show()
        // 设置刷新标记
        fragment.requireContext().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            .edit().putBoolean("needs_refresh", true).apply()
        // 返回上一页
        fragment.activity?.finish()
    }
}
