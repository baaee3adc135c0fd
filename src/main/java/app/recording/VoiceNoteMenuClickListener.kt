/*
 * Dispatches a click on the voice note page by the item type fixed at construction: types 0 to 5
 * select a named scenario, 6 starts recording and any other value opens the recording-file upload.
 * The record and upload paths both queue an event and save tab 0 as last selected. They then send
 * a user who is not logged in to the login screen. Recording also checks the microphone
 * permission. With it, a start job is launched in the fragment's lifecycle scope; without it, an
 * explanation dialog appears.
 */
package app.recording

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.voice.VoiceNoteFragment

import app.voice.DialogHelper

import kotlinx.coroutines.launch

/**
 * 语音笔记页点击监听器：0-5 选择场景，6 开始录音，其余为上传录音文件
 */
class VoiceNoteMenuClickListener(private val fragment: VoiceNoteFragment, private val itemType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // The type-to-scenario mapping is fixed here. For example, itemType 3 selects "讲座", while
        // 7 or -1 falls through to the upload branch.
        when (itemType) {
            0 -> {
                fragment.selectScenario("会议记录")
            }
            1 -> {
                fragment.selectScenario("课堂笔记")
            }
            2 -> {
                fragment.selectScenario("访谈记录")
            }
            3 -> {
                fragment.selectScenario("讲座")
            }
            4 -> {
                fragment.selectScenario("个人备忘")
            }
            5 -> {
                // This is the same scenario name UploadRecordingFileJob sends when no scenario is
                // set.
                fragment.selectScenario("通用录音")
            }
            6 -> {
                // The event is queued before the login check, so it is recorded even when the user
                // is sent to log in.
                fragment.noteRepository.enqueueEvent(
                    eventName = "点击语音录制-开始录音",
                    pageName = "VoiceNoteFragment",
                    userId = fragment.limitsService.getUserId()
                )
                // Tab 0 is saved before the login and permission checks, so it is stored even if
                // recording never starts. apply writes asynchronously.
                fragment.requireContext().getSharedPreferences("voice_record_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("last_selected_tab", 0)
                    .apply()
                // A user who is not logged in only gets the login screen; this listener does not
                // start recording after login.
                if (!fragment.limitsService.isLoggedIn()) {
                    val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                    fragment.startActivity(intent)
                } else {
                    // The permission is checked at click time because the user can revoke it at
                    // any moment.
                    val hasPermission = ContextCompat.checkSelfPermission(
                        fragment.requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED
                    if (hasPermission) {
                        val startAction = VoiceNoteAction(fragment, 1)
                        // The start job runs in the fragment's lifecycle scope, so it is cancelled
                        // when that lifecycle is destroyed.
                        fragment.lifecycleScope.launch {
                            StartRecordingJob(fragment, startAction).invoke()
                        }
                    } else {
                        val message = "为了确保您在使用时能够实现语音转文字和智能笔记功能，\"听写本\"需要申请录音权限"
                        // Without permission, recording does not start here. The dialog gets the
                        // explanation, a callback bound to this fragment and the shared dialog
                        // button texts.
                        DialogHelper.showPermissionRequestDialog(
                            fragment.requireContext(),
                            message,
                            RechargeDialogCallback(fragment, 1),
                            DialogStrings.negativeAction,
                            DialogStrings.dismissAction,
                            DialogStrings.cancelAction
                        )
                    }
                }
            }
            else -> {
                // This branch repeats the event, tab and login steps of the recording branch with
                // its own event name and no permission check.
                fragment.noteRepository.enqueueEvent(
                    eventName = "点击语音录制-上传录音文件",
                    pageName = "VoiceNoteFragment",
                    userId = fragment.limitsService.getUserId()
                )
                fragment.requireContext().getSharedPreferences("voice_record_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("last_selected_tab", 0)
                    .apply()
                if (!fragment.limitsService.isLoggedIn()) {
                    val intent = Intent(fragment.requireContext(), LoginActivity::class.java)
                    fragment.startActivity(intent)
                } else {
                    // The upload job also runs in the fragment's lifecycle scope and is cancelled
                    // with it.
                    fragment.lifecycleScope.launch {
                        OpenRecordingFileUploadJob(fragment).invoke()
                    }
                }
            }
        }
    }
}
