/*
 * Handles taps on the recording detail host screen. Each instance holds a fixed action code, and
 * onClick dispatches on it. Depending on the code, it starts the title-edit coroutine, shows an
 * unsynced-data explanation dialog whose confirm button opens sync, leaves the screen, or exports
 * a summary.
 */
package app.recording

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

/**
 * 点击事件监听器
 */
class RecordingDetailClickListener2(
    private val activity: RecordingDetailHostActivity,
    private val action: Int
) : View.OnClickListener {
    /**
     * The action code picks the behaviour: 0 edits the title, 1 shows the unsynced-data dialog,
     * 2 goes back, 3 exports with true, and any other value exports with false.
     */
    override fun onClick(v: View?) {
        when (action) {
            // Launched in lifecycleScope so the title dialog's coroutine is cancelled with the
            // activity's lifecycle.
            0 -> activity.lifecycleScope.launch { ShowTitleDialogLambda(activity).run() }
            1 -> {
                try {
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_note, null)
                    val screenWidth = activity.resources.displayMetrics.widthPixels
                    // Dialog width is 85% of screen width in pixels; e.g. a 1080 px screen gives
                    // (1080 * 0.85f).toInt() = 918 px.
                    val dialogWidth = (screenWidth * 0.85f).toInt()
                    dialogView.minimumWidth = dialogWidth
                    // A view inflated without a parent may have no layout params, so new ones are
                    // made with that width and wrap-content height.
                    val layoutParams = dialogView.layoutParams ?: ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.width = dialogWidth
                    dialogView.layoutParams = layoutParams
                    val dialog = AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setCancelable(true)
                        .create()
                    // A transparent window background means only the inflated layout's own
                    // background is drawn behind the content.
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    // Every lookup is null-safe, so a layout lacking one of these ids simply skips
                    // that part of the dialog.
                    dialogView.findViewById<ImageView>(R.id.iv_icon)?.apply {
                        setImageResource(R.drawable.ic_info)
                        setColorFilter(resources.getColor(R.color.speaker_yellow, activity.theme))
                    }
                    dialogView.findViewById<TextView>(R.id.tv_title)?.text = "未同步说明"
                    dialogView.findViewById<TextView>(R.id.tv_content)?.text =
                        "未同步说明当前数据仅在当前设备上，如果切换设备或卸载后，这些转录数据和录音原文件将丢失（笔记记录和智能总结记录不会丢失，仅完整转录内容和原录音文件），如果这些转录数据和原文件很重要，建议您开启同步功能。"
                    dialogView.findViewById<MaterialButton>(R.id.btn_cancel)?.apply {
                        text = "知道了"
                        setOnClickListener { dialog.dismiss() }
                    }
                    dialogView.findViewById<MaterialButton>(R.id.btn_confirm)?.apply {
                        text = "开启"
                        setBackgroundColor(resources.getColor(R.color.primary_blue, activity.theme))
                        setTextColor(resources.getColor(R.color.white, activity.theme))
                        setOnClickListener {
                            dialog.dismiss()
                            activity.navigateToSync()
                        }
                    }
                    dialog.show()
                    // Applied after show() so the 85% width is set on the shown window itself, not
                    // only on the content view.
                    dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                    Log.e("RecordingDetailHost", "显示未同步说明弹窗失败", e)
                }
            }
            2 -> {
                // With fromSummary=true, the main activity is brought forward with
                // CLEAR_TOP|SINGLE_TOP, which clears activities above an existing instance rather
                // than stacking a new one, and then this screen finishes.
                if (activity.intent.getBooleanExtra("fromSummary", false)) {
                    val mainIntent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(mainIntent)
                    activity.finish()
                } else {
                    activity.finish()
                }
            }
            3 -> activity.exportSummary(true)
            else -> activity.exportSummary(false)
        }
    }
}
