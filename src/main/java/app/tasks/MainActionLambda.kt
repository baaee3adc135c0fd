package app.tasks

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.config.ConfigManager
import app.config.PrivacyConsentConfigLambda
import app.dialog.PermissionType
import app.voice.DialogHelper
import app.viewmodel.tasks.NoteFilter
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatformTools

class MainActionLambda(
    private val activity: MainActivity,
    private val action: Int,
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> activity.startActivity(Intent(activity, MembershipActivity::class.java))
            // Queued on the main looper, so ActionRunnable runs after this call returns rather
            // than inside it.
            1 -> Handler(Looper.getMainLooper()).post(ActionRunnable(activity, 4))
            2 -> {
                // Reapplies the current filter, or NoteFilter.ALL when its value is null.
                val currentFilter = activity.viewModel.currentFilter.value ?: NoteFilter.ALL
                activity.viewModel.setFilter(currentFilter)
            }

            3 -> activity.viewModel.loadTodos(forceRefresh = true)
            4 -> activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            5 -> {
                // 处理挂起的待办
                activity.pendingTodo?.let {
                    activity.scheduleTodoReminder(it)
                    activity.pendingTodo = null
                }
            }

            6 -> {
                // 清空待处理的待办并显示日历权限引导
                activity.pendingTodo = null
                DialogHelper.showPermissionGuide(activity, PermissionType.CALENDAR, null)
            }

            7 -> {
                // 隐私协议同意后执行
                activity.getSharedPreferences("privacy_consent_prefs", android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("has_consent", true)
                    .apply()

                (activity.application as? QuickNoteApplication)?.onPrivacyGranted()
                // The config fetch runs in a background coroutine, and an exception while
                // resolving ConfigManager is only logged, so startup continues below either way.
                try {
                    val configManager = lazy<Any?>(
                        KoinPlatformTools.defaultLazyMode(),
                        KoinServiceResolver(activity, 0)
                    ).value as ConfigManager
                    CoroutineScope(Dispatchers.IO).launch {
                        PrivacyConsentConfigLambda(configManager)()
                    }
                } catch (e: Exception) {
                    Log.e("MainActivity", "配置服务器获取任务启动失败", e)
                }

                activity.continueStartup(null)
            }

            else -> {
                // 隐私协议拒绝，结束进程
                activity.finish()
                // Any code outside 0 to 7, including negatives, ends here: the activity finishes
                // and the process is killed.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }
}
