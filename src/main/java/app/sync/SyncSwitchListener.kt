/*
 * Reacts to a checked change on one of three sync switches, chosen by switchIndex, by taking one
 * of three paths on the activity. While restoringState is set, it only copies the new state into
 * the matching enabled flag. Otherwise a logged-out user gets the switch reverted to its stored
 * flag and is sent to LoginActivity. A logged-in user turning a switch on while its flag is false
 * gets it reset to off and handed to startSync. Any other change is stored, restyled and forwarded
 * to the matching set…SyncEnabled method. Each programmatic setChecked is wrapped in
 * restoringState true/false, so a re-entrant callback takes the record-only path.
 */
package app.sync

import android.content.Intent
import android.view.KeyEvent
import android.widget.CompoundButton
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.sync.SyncSettingsActivity

/**
 * Indices 0..2 are the recording, document and text-to-speech switches of SyncSettingsActivity;
 * no other index is used.
 */
class SyncSwitchListener(
    val target: KeyEvent.Callback,
    val switchIndex: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (switchIndex !in 0..2) {
            // 其他索引交给 Chip 自身的选中监听处理 (Chip's synthetic a, in no public version; no caller passes one)
            return
        }

        // The cast throws ClassCastException if target is any other KeyEvent.Callback. Only
        // indices 0..2 reach this line.
        val activity = target as SyncSettingsActivity

        // 正在恢复开关状态时只记录状态，不触发任何联动
        if (activity.restoringState) {
            when (switchIndex) {
                1 -> activity.documentEnabled = isChecked
                0 -> activity.recordingEnabled = isChecked
                2 -> activity.textToSpeechEnabled = isChecked
            }
        } else {
            // 检查是否已登录
            if (!activity.syncState.isLoggedIn()) {
                // 恢复开关到之前状态
                activity.restoringState = true
                when (switchIndex) {
                    // The revert uses the stored flag. If the user just turned a switch on while
                    // its flag was false, it goes back to off.
                    1 -> activity.binding.switchSyncDocumentFiles.setChecked(activity.documentEnabled)
                    0 -> activity.binding.switchSyncRecordingFiles.setChecked(activity.recordingEnabled)
                    2 -> activity.binding.switchSyncTextToSpeechFiles.setChecked(activity.textToSpeechEnabled)
                }
                activity.restoringState = false

                // 跳转登录页面，不返回登录结果
                val intent = Intent(activity, LoginActivity::class.java)
                // The extra key is return_to_activity and its value is this activity's fully
                // qualified class name.
                intent.putExtra("return_to_activity", SyncSettingsActivity::class.java.name)
                activity.startActivity(intent)
            } else {
                // 已登录，开关从关闭变为开启时先检查会员状态
                if (isChecked && !when (switchIndex) {
                        1 -> activity.documentEnabled
                        0 -> activity.recordingEnabled
                        2 -> activity.textToSpeechEnabled
                        else -> false
                    }
                ) {
                    // 先把开关复位为关闭
                    activity.restoringState = true
                    when (switchIndex) {
                        1 -> activity.binding.switchSyncDocumentFiles.setChecked(false)
                        0 -> activity.binding.switchSyncRecordingFiles.setChecked(false)
                        2 -> activity.binding.switchSyncTextToSpeechFiles.setChecked(false)
                    }
                    activity.restoringState = false
                    // 检查会员状态，通过后再开启
                    when (switchIndex) {
                        // Exactly one argument is true, in recording, document, text-to-speech
                        // order. For example, index 1 passes (false, true, false).
                        1 -> activity.startSync(false, true, false)
                        0 -> activity.startSync(true, false, false)
                        2 -> activity.startSync(false, false, true)
                    }
                    when (switchIndex) {
                        // Set false after startSync returns, matching the switch that was just
                        // reset to off.
                        1 -> activity.documentEnabled = false
                        0 -> activity.recordingEnabled = false
                        2 -> activity.textToSpeechEnabled = false
                    }
                } else {
                    // 记录开关状态，不联动其他开关
                    when (switchIndex) {
                        // Reached when a switch is turned off, or turned on while its flag is
                        // already true.
                        1 -> activity.documentEnabled = isChecked
                        0 -> activity.recordingEnabled = isChecked
                        2 -> activity.textToSpeechEnabled = isChecked
                    }
                    // 更新开关外观并设置同步状态
                    when (switchIndex) {
                        1 -> activity.updateSwitchAppearance(activity.binding.switchSyncDocumentFiles, isChecked)
                        0 -> activity.updateSwitchAppearance(activity.binding.switchSyncRecordingFiles, isChecked)
                        2 -> activity.updateSwitchAppearance(activity.binding.switchSyncTextToSpeechFiles, isChecked)
                    }
                    when (switchIndex) {
                        // Runs after the flag and appearance updates, the same order
                        // SyncMembershipCheck uses when it enables switches.
                        1 -> activity.setDocumentSyncEnabled(isChecked)
                        0 -> activity.setRecordingSyncEnabled(isChecked)
                        2 -> activity.setTextToSpeechSyncEnabled(isChecked)
                    }
                }
            }
        }
    }
}
