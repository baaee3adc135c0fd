/*
 * Routes clicks on the file transcription page by a fixed action id. Id 0 closes the page, and 1
 * opens a picker that writes the chosen scene back to the activity. Id 2 starts a quota check, and
 * any other id starts an upload once both a file and a scene are set. Work from ids 2 and above
 * runs in the activity's lifecycleScope.
 */
package app.recording

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingFileActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 处理录音文件转录页面的各种点击事件
 */
class RecordingFileClickListener(
    private val actionId: Int,
    private val activity: RecordingFileActivity
) : View.OnClickListener {

    /**
     * 点击事件处理
     */
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val scenes = arrayOf("通用录音", "会议录音", "课堂录音", "访谈录音", "演讲录音")
                // indexOf gives -1 when selectedScene is null or not in the list, so the dialog
                // opens with no item checked; picking the second item sets this to 1.
                var selectedIndex = scenes.indexOf(activity.selectedScene)
                
                AlertDialog.Builder(activity)
                    .setTitle("选择转录场景")
                    .setSingleChoiceItems(scenes, selectedIndex) { _, which -> selectedIndex = which }
                    .setPositiveButton("确定") { _, _ ->
                        if (selectedIndex in scenes.indices) {
                            activity.selectedScene = scenes[selectedIndex]
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            2 -> {
                // Runs on Main in lifecycleScope, so it ends when the activity is destroyed.
                activity.lifecycleScope.launch {
                    QuotaCheckCoroutine(activity).invoke()
                }
            }
            else -> {
                if (activity.selectedFile != null && activity.selectedScene != null) {
                    // The dialog cannot be dismissed by the user, and this reference goes only to
                    // the upload task.
                    val progressDialog = AlertDialog.Builder(activity)
                        .setTitle("上传中")
                        .setMessage("正在上传录音文件...")
                        .setCancelable(false)
                        .create()
                    progressDialog.show()
                    
                    activity.lifecycleScope.launch {
                        RecordingFileUploadTask(activity, progressDialog).invoke()
                    }
                } else {
                    // The upload needs both values; if either is null, only a message is shown.
                    activity.showMessage("请选择文件和转录场景")
                }
            }
        }
    }
}
