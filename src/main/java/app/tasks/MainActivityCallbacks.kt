/*
 * Serves MainActivity as both an activity-result callback and a bottom-navigation listener, and
 * the constructor's type chooses which result is handled. Permission results for types 0, 1 and 2
 * start recording, open the file picker through startActivityLauncher, or only warn. Any other
 * type treats the result as a picked file: it checks the format, keeps read access where it can
 * and launches AudioImportProcessor in the activity's lifecycle scope. Navigation clicks log an
 * event, then show content inside the activity or start another activity.
 */
package app.tasks

import android.content.Intent
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solvenia.vv.R
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
import com.solvenia.vv.ui.voice.VoiceRecordActivity
import app.dialog.PermissionType
import app.voice.AudioFileUtils
import app.voice.DialogHelper
import kotlinx.coroutines.launch

/**
 * MainActivity 中的多个回调类：ActivityResult 回调和底部导航选择监听。
 *
 * [type] 区分不同回调：
 * 0=录音权限申请结果, 1=存储权限申请结果, 2=音频访问权限申请结果, 其他=选择文件结果
 */
class MainActivityCallbacks(private val activity: MainActivity, private val type: Int) :
    ActivityResultCallback<Any?>,
    BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onActivityResult(result: Any?) {
        // The result is cast without checks, so types 0 to 2 must be registered with a contract
        // that returns Boolean and any other type with one that returns ActivityResult; otherwise
        // a ClassCastException is thrown.
        when (type) {
            0 -> {
                val isGranted = result as Boolean
                if (isGranted) {
                    // Recording starts in lifecycleScope, so the coroutine is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch { StartVoiceRecordingTask(activity).run() }
                } else {
                    DialogHelper.showPermissionDeniedDialog(activity, PermissionType.RECORD_AUDIO)
                }
            }
            1 -> {
                val isGranted = result as Boolean
                if (isGranted) {
                    val intent = AudioFileUtils.createDefaultPickIntent(activity, transcriptionScenario = "通用录音")
                    // Granting storage access immediately opens the audio picker with the general
                    // recording scenario.
                    activity.startActivityLauncher.launch(intent)
                } else {
                    Toast.makeText(activity, "需要存储权限才能选择文件", Toast.LENGTH_SHORT).show()
                    DialogHelper.showPermissionDeniedDialog(activity, PermissionType.STORAGE)
                }
            }
            2 -> {
                val isGranted = result as Boolean
                // Only denial is acted on here; a grant starts nothing.
                if (!isGranted) {
                    Toast.makeText(activity, "需要音频访问权限才能浏览文件", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val activityResult = result as ActivityResult
                // A cancelled picker, a missing Intent or a missing Uri each end silently, with no
                // toast.
                if (activityResult.resultCode == android.app.Activity.RESULT_OK) {
                    val data = activityResult.data
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            if (!AudioFileUtils.isSupportedAudioUri(activity, uri)) {
                                Toast.makeText(
                                    activity,
                                    AudioFileUtils.getUnsupportedFormatMessage(activity),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // 保留对所选文件的长期读取权限
                                if (uri.scheme == "content" && uri.authority != android.provider.MediaStore.AUTHORITY) {
                                    // Persistable grants are taken only for content Uris outside
                                    // MediaStore; if the provider refuses, the exception is caught
                                    // and the import still proceeds.
                                    try {
                                        activity.contentResolver.takePersistableUriPermission(
                                            uri,
                                            android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        )
                                    } catch (e: Exception) {
                                        uri.toString()
                                    }
                                }
                                // Unsupported formats never reach this import.
                                activity.lifecycleScope.launch { AudioImportProcessor(activity, uri).process() }
                            }
                        }
                    }
                }
            }
        }
    }

    // --- OnNavigationItemSelectedListener ---

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // While the activity changes the selected item itself, the click is accepted without
        // logging or navigation.
        if (activity.navigatingProgrammatically) return true
        // Home and profile swap content inside MainActivity, and voice may open
        // VoiceRecordActivity; all three return early. Only the document item falls through to the
        // startActivity below. Unknown ids return false, so the item is not shown as selected.
        val fragmentClass = when (item.itemId) {
            R.id.nav_home -> {
                val authUserId = activity.authManager.getUserId()
                activity.eventTracker.enqueueEvent(
                    "点击导航-首页",
                    "MainActivity", userId = authUserId
                )
                activity.showHomeContent()
                return true
            }
            R.id.nav_voice -> {
                val authUserId = activity.authManager.getUserId()
                activity.eventTracker.enqueueEvent(
                    "点击导航-语音",
                    "MainActivity", userId = authUserId
                )
                // The recorder opens only when verifyNetworkAndQuota passes, but true is returned
                // either way, so the voice item is still selected.
                if (activity.verifyNetworkAndQuota()) {
                    activity.startActivity(Intent(activity, VoiceRecordActivity::class.java))
                }
                return true
            }
            R.id.nav_document -> {
                val authUserId = activity.authManager.getUserId()
                activity.eventTracker.enqueueEvent(
                    "点击导航-文档",
                    "MainActivity", userId = authUserId
                )
                DocumentAnalysisActivityNew::class.java
            }
            R.id.nav_profile -> {
                val authUserId = activity.authManager.getUserId()
                activity.eventTracker.enqueueEvent(
                    "点击导航-我的",
                    "MainActivity", userId = authUserId
                )
                activity.showProfileContent()
                return true
            }
            else -> return false
        }
        activity.startActivity(Intent(activity, fragmentClass))
        return true
    }
}
