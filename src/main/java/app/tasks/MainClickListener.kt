package app.tasks

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.voice.AudioFileUtils
import app.viewmodel.tasks.NoteFilter
import app.viewmodel.tasks.SortMode
import app.voice.DialogHelper
import com.solvenia.vv.R
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.todo.TodoCenterActivity
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import com.solvenia.vv.ui.voice.VoiceRecordActivity
import kotlinx.coroutines.launch

/**
 * Values 0 to 12 each have their own branch. Any other value, negative or larger, falls to the
 * last branch and selects the document filter.
 */
class MainClickListener(
    private val activity: MainActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Retry clears the error first, then force-reloads whichever list is showing. A null
            // filter counts as ALL, so notes are reloaded in that case.
            0 -> {
                activity.eventTracker.enqueueEvent("点击首页-重试", "MainActivity", userId = activity.authManager.getUserId())
                val viewModel = activity.viewModel
                viewModel.mutableError.value = null
                val filter = viewModel.currentFilter.value ?: NoteFilter.ALL
                if (filter == NoteFilter.TODO) {
                    viewModel.loadTodos(true)
                } else {
                    viewModel.loadNotes(true)
                }
            }
            // The event is logged before the login check, so taps from logged-out users are
            // counted too. Recording then needs login, then verifyNetworkAndQuota, then the
            // microphone permission.
            1 -> {
                activity.eventTracker.enqueueEvent("点击首页-录音实时撰写", "MainActivity", userId = activity.authManager.getUserId())
                if (!activity.authManager.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else if (activity.verifyNetworkAndQuota()) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, a rationale dialog is shown. MainActionLambda
                        // with code 4 is passed as its first callback, and the three
                        // OnePassCallback handlers are passed for the other outcomes.
                        DialogHelper.showPermissionDialog(
                            activity,
                            "为了确保您在使用时能够实现语音转文字和智能笔记功能，「${activity.getString(R.string.app_name)}」需要申请录音权限",
                            MainActionLambda(activity, 4),
                            OnePassCallback.onDenied,
                            OnePassCallback.onCancelled,
                            OnePassCallback.onDismissed
                        )
                    } else {
                        // With the permission already granted, recording starts in the activity's
                        // lifecycleScope.
                        activity.lifecycleScope.launch { StartVoiceRecordingTask(activity).run() }
                    }
                }
            }
            2 -> {
                val intent = Intent(activity, TodoCenterActivity::class.java)
                intent.putExtra("quick_add", true)
                activity.startActivity(intent)
            }
            // The sort mode is set before loadTodos is called, the reload is not forced, and the
            // list is then scrolled back to the top.
            3 -> {
                val viewModel = activity.viewModel
                viewModel.mutableSortMode.value = SortMode.URGENT
                viewModel.loadTodos(false)
                activity.binding.rvNotes.smoothScrollToPosition(0)
            }
            4 -> {
                val viewModel = activity.viewModel
                viewModel.mutableSortMode.value = SortMode.RECENT
                viewModel.loadTodos(false)
                activity.binding.rvNotes.smoothScrollToPosition(0)
            }
            5 -> {
                activity.eventTracker.enqueueEvent("点击首页-录音文件转文字", "MainActivity", userId = activity.authManager.getUserId())
                if (!activity.authManager.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    val pickFileIntent = AudioFileUtils.createDefaultPickIntent(activity, true, "通用录音")
                    // The picker result is delivered to the activity's startActivityLauncher, not
                    // to this listener.
                    activity.startActivityLauncher.launch(pickFileIntent)
                }
            }
            6 -> {
                activity.eventTracker.enqueueEvent("点击首页-文字转语音配音", "MainActivity", userId = activity.authManager.getUserId())
                if (!activity.authManager.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    val voiceIntent = Intent(activity, VoiceRecordActivity::class.java)
                    // VoiceRecordActivity receives tab index 1 through the selected_tab extra.
                    voiceIntent.putExtra("selected_tab", 1)
                    activity.startActivity(voiceIntent)
                }
            }
            7 -> {
                activity.eventTracker.enqueueEvent("点击首页-视频提取文字", "MainActivity", userId = activity.authManager.getUserId())
                if (!activity.authManager.isLoggedIn()) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    activity.startActivity(Intent(activity, VideoExtractAudioActivity::class.java))
                }
            }
            8 -> {
                activity.showProfileContent()
            }
            9 -> {
                // This branch clicks tabAll in code, so whatever listener is attached to that tab
                // runs.
                activity.binding.tabAll.performClick()
            }
            10 -> {
                activity.highlightSortTab(activity.binding.tabAll)
                activity.viewModel.setFilter(NoteFilter.ALL)
            }
            11 -> {
                activity.highlightSortTab(activity.binding.tabTodo)
                activity.viewModel.setFilter(NoteFilter.TODO)
                // 若待办标记为需刷新，则强制刷新并清除标记
                val sp = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                if (sp.getBoolean("needs_refresh", false)) {
                    if (activity.viewModel.currentFilter.value == NoteFilter.TODO) {
                        activity.viewModel.loadTodos(true)
                    }
                    activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE).edit().putBoolean("needs_refresh", false).apply()
                }
            }
            12 -> {
                activity.highlightSortTab(activity.binding.tabVoice)
                activity.viewModel.setFilter(NoteFilter.VOICE)
            }
            else -> {
                activity.highlightSortTab(activity.binding.tabDocument)
                activity.viewModel.setFilter(NoteFilter.DOCUMENT)
            }
        }
    }
}
