/*
 * Routes clicks from many screens through one View.OnClickListener: each instance keeps three
 * untyped slots and an integer kind, and onClick casts the slots to the types that kind expects
 * before calling the matching private handler. Several handlers start work in a view model or
 * lifecycle scope and dismiss their confirmation dialog right away, without waiting for that work.
 * Ref holders are read only when the click happens, so they carry values set after the listener
 * was built. The video import path checks the link through parseVideoLink and isLocalAddress
 * before extraction starts.
 */
package app.tasks

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.helper.widget.a_2
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import a4.NotePopupClickListener
import app.audio.extract.ExtractAudioFromPathAction
import app.auth.coroutine.LoginCoroutine
import app.dialog.DownloadOption
import app.login.LoginTimeoutRunnable
import app.viewmodel.tasks.ArchiveNoteLambda
import app.viewmodel.tasks.DeleteFolderCoroutine
import app.viewmodel.tasks.DeleteNoteTask
import app.voice.ExportType
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.databinding.DialogVideoLinkImportBinding
import com.solvenia.vv.databinding.ItemNoteCardBinding
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.OnboardingActivity
import com.solvenia.vv.ui.adapters.NoteAdapter
import com.solvenia.vv.ui.auth.CodeLoginActivity
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import com.solvenia.vv.ui.video.VideoExtractAudioActivity
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import java.io.Serializable
import java.net.InetAddress
import java.net.URI
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The meaning of container, task and dialog changes with actionKind, and the secondary
 * constructors reorder their arguments into these slots (the LoginActivity one stores the callback
 * in task with kind 5). Callers must pass exactly the types onClick casts to, or the click throws
 * ClassCastException.
 */
class ClickHandler(
    @JvmField val container: Any?,
    @JvmField val task: Any?,
    @JvmField val actionKind: Int,
    @JvmField val dialog: Any?
) : View.OnClickListener {

    // LoginActivity：协议确认弹窗点击继续
    constructor(activity: LoginActivity?, dialog: AlertDialog?, finalCallback: (() -> Unit)?) :
            this(activity, finalCallback, 5, dialog)

    // 以 Ref 持有弹窗或选择结果的点击事件
    constructor(ref: Ref.ObjectRef<*>?, container: Serializable?, dialog: Any?, actionKind: Int) :
            this(container, ref, actionKind, dialog)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        // Kinds 0 to 10 select a named handler; any other value falls through to the double-tap
        // handler.
        when (actionKind) {
            0 -> ensureDeleteVoiceNote(
                container as MainActivity,
                task as Ref.ObjectRef<LocalVoiceNoteEntity?>,
                dialog as AlertDialog
            )
            1 -> onConfirmDelete(container as MainActivity, task as Note, dialog as AlertDialog)
            2 -> onOnboardingNext(container as OnboardingActivity, task as ImageView, dialog as MaterialButton)
            3 -> showNotePopupMenu(
                container as NoteAdapter.NoteViewHolder,
                task as ItemNoteCardBinding,
                dialog as Note
            )
            4 -> onVerifyCodeLogin(
                container as CodeLoginActivity,
                task as android.app.AlertDialog,
                dialog as (() -> Unit)?
            )
            5 -> onFinalLogin(container as LoginActivity, dialog as AlertDialog, task as (() -> Unit)?)
            6 -> onDownloadOptionSelected(
                container as (Any?, Dialog) -> Unit,
                task as Ref.ObjectRef<Dialog?>,
                dialog as DownloadOption
            )
            7 -> onExportSelected(
                task as Ref.ObjectRef<ExportType?>,
                container as Ref.ObjectRef<Dialog?>,
                dialog as (ExportType, Dialog) -> Unit
            )
            8 -> onConfirmDeleteFolder(container as FolderManagementActivity, task as Folder, dialog as AlertDialog)
            9 -> onConfirmArchive(container as KnowledgeBaseFragment, task as Note, dialog as AlertDialog)
            10 -> onVideoImport(
                container as DialogVideoLinkImportBinding,
                task as VideoExtractAudioActivity,
                dialog as AlertDialog
            )
            else -> handleDoubleTapClicks(
                container as RecyclerView.ViewHolder,
                task as TranscriptionAdapter,
                dialog as TranscriptionSegment
            )
        }
    }

    // 确认删除 LocalVoiceNoteEntity
    private fun ensureDeleteVoiceNote(activity: MainActivity, ref: Ref.ObjectRef<LocalVoiceNoteEntity?>, confirmDialog: AlertDialog) {
        // The id is read when the click happens. A null entity or id skips the delete, but the
        // dialog is still dismissed.
        val noteId = ref.element?.noteId

        activity.lifecycleScope.launch(Dispatchers.IO) { noteId?.let { activity.transcriptionManager.noteDao.deleteByNoteId(it) } }
        // Dismissal does not wait for the IO delete to finish.
        confirmDialog.dismiss()
    }

    // 确认删除笔记
    private fun onConfirmDelete(activity: MainActivity, note: Note, confirmDialog: AlertDialog) {
        val viewModel = activity.viewModel

        // The delete runs in the view model's scope, so its lifetime follows the view model rather
        // than the dialog.
        viewModel.viewModelScope.launch { DeleteNoteTask(viewModel, note.id).run() }
        confirmDialog.dismiss()
    }

    // 引导页：下一页或进入应用
    private fun onOnboardingNext(activity: OnboardingActivity, imageView: ImageView, button: TextView) {
        val images = activity.images
        // With three images, lastIndex is 2. A click on page 0 shows page 1 with the "next" label,
        // and a click on page 1 shows page 2 with the "enter" label. A click on page 2 finishes
        // onboarding.
        if (activity.currentPage >= images.lastIndex) {
            activity.finishOnboarding()
        } else {
            // The pre-increment both advances currentPage and indexes the new page.
            imageView.setImageResource(images[++activity.currentPage])
            button.text = activity.getString(
                if (activity.currentPage >= images.lastIndex) R.string.onboarding_enter else R.string.onboarding_next
            )
        }
    }

    // 显示笔记卡片的更多菜单
    private fun showNotePopupMenu(holder: NoteAdapter.NoteViewHolder, binding: ItemNoteCardBinding, note: Note) {
        val context = binding.root.context
        val anchor: View = binding.moreIcon
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_note_menu, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setElevation(0f)
        // Outside touches and focus let the popup close when the user taps elsewhere or presses
        // back.
        popupWindow.setOutsideTouchable(true)
        popupWindow.setFocusable(true)

        // The cast throws if the holder is bound to a different adapter type.
        val adapter = holder.bindingAdapter as NoteAdapter
        popupView.findViewById<View>(R.id.tv_assign_folder)?.setOnClickListener(NotePopupClickListener(popupWindow, adapter, note))
        popupView.findViewById<View>(R.id.tv_delete).setOnClickListener(NotePopupClickListener(adapter, note, popupWindow))

        // The popup is not laid out yet, so it is measured with UNSPECIFIED specs to get its
        // natural width; without this, measuredWidth would be 0.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val popupWidth = popupView.measuredWidth
        // 菜单右边缘与更多按钮对齐
        popupWindow.showAsDropDown(anchor, anchor.width - popupWidth, 4)
    }

    // 勾选协议后验证输入内容并登录
    private fun onVerifyCodeLogin(activity: CodeLoginActivity, confirmDialog: Dialog, finalStep: (() -> Unit)?) {
        val binding = activity.binding
        // The agreement checkbox is ticked because confirming this dialog counts as accepting the
        // terms.
        binding.cbAgreement.setChecked(true)
        confirmDialog.dismiss()

        // A supplied callback replaces the default login. Without one, an invalid account or an
        // empty code ends here with no message.
        if (finalStep != null) {
            finalStep()
        } else {
            val phone = binding.etAccount.text?.toString().orEmpty()
            val code = binding.etCode.text?.toString().orEmpty()
            if (CodeLoginActivity.isValidAccount(phone) && code.isNotEmpty()) {
                val viewModel = activity.viewModel
                viewModel.viewModelScope.launch { LoginCoroutine(phone, viewModel, code).run() }
            }
        }
    }

    // 协议确认后继续登录
    private fun onFinalLogin(activity: LoginActivity, confirmDialog: AlertDialog, finalCallback: (() -> Unit)?) {
        activity.wechatLoginStarted = true
        activity.quickLogin?.setPrivacyState(true)
        confirmDialog.dismiss()
        // Clearing the reference means the activity no longer holds a dialog that has already been
        // dismissed.
        activity.agreementDialog = null

        // 用户点击继续，协议已勾选
        if (finalCallback != null) {
            finalCallback()
        } else {
            // 点击继续但没有回调，尝试重新触发登录
            val handler = Handler(Looper.getMainLooper())
            // Login is retried on the main thread after 200 ms.
            handler.postDelayed(LoginTimeoutRunnable(activity, 1), 200L)
        }
    }

    // 点击下载选项
    private fun onDownloadOptionSelected(actionCallback: (Any?, Dialog) -> Unit, dialogRef: Ref.ObjectRef<Dialog?>, option: DownloadOption) {
        // If the dialog reference was never filled, the click does nothing.
        val dialog = dialogRef.element
        if (dialog != null) {
            actionCallback(option.type, dialog)
        }
    }

    // 确认所选导出类型
    private fun onExportSelected(selectedTypeRef: Ref.ObjectRef<ExportType?>, dialogRef: Ref.ObjectRef<Dialog?>, onSelected: (ExportType, Dialog) -> Unit) {
        val selectedType = selectedTypeRef.element
        // Both a chosen export type and a dialog must be present. For example, a click before any
        // type is selected is ignored.
        if (selectedType != null) {
            val dialog = dialogRef.element
            if (dialog != null) {
                onSelected(selectedType, dialog)
            }
        }
    }

    // 确认删除文件夹
    private fun onConfirmDeleteFolder(activity: FolderManagementActivity, folder: Folder, confirmDialog: AlertDialog) {
        val viewModel = activity.viewModel

        // The folder deletion is tied to the view model's scope, and the dialog closes
        // immediately.
        viewModel.viewModelScope.launch { DeleteFolderCoroutine(viewModel, folder.id).execute() }
        confirmDialog.dismiss()
    }

    // 确认归档笔记
    private fun onConfirmArchive(fragment: KnowledgeBaseFragment, note: Note, confirmDialog: AlertDialog) {
        val viewModel = fragment.viewModel

        // ArchiveNoteLambda is invoked as a function inside the coroutine.
        viewModel.viewModelScope.launch { ArchiveNoteLambda(viewModel, note.id)() }

        confirmDialog.dismiss()
    }

    // 解析视频地址并执行
    private fun onVideoImport(binding: DialogVideoLinkImportBinding, activity: VideoExtractAudioActivity, confirmDialog: AlertDialog) {
        val link = binding.etLink.text?.toString()?.trim().orEmpty()
        if (!binding.cbCopyright.isChecked) {
            Toast.makeText(activity, "请先勾选版权确认", Toast.LENGTH_SHORT).show()
        } else {
            // The dialog is dismissed only on success. On failure it stays open so the link can be
            // edited, and the toast shows the failure message or a fallback text.
            parseVideoLink(link)
                .onSuccess { confirmedUrl ->
                    confirmDialog.dismiss()
                    activity.lifecycleScope.launch(block = ExtractAudioFromPathAction(activity, confirmedUrl))
                }
                .onFailure { error ->
                    Toast.makeText(activity, error.message ?: "链接无效", Toast.LENGTH_LONG).show()
                }
        }
    }

    // 校验视频链接：仅允许 http/https，且不能指向本地或内网地址
    private fun parseVideoLink(urlStr: String): Result<String> {
        // The input is trimmed again so this check also holds for callers that pass untrimmed
        // text.
        val url = urlStr.trim()
        if (url.isEmpty()) {
            return Result.failure(IllegalArgumentException("请输入视频链接"))
        }
        // The URI constructor throws on malformed syntax, for example on a link with spaces
        // inside, and that becomes a failure result.
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return Result.failure(IllegalArgumentException("链接格式不正确"))
        }
        // A link without a scheme, such as "example.com/v", has a null scheme and is rejected
        // here.
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme != "http" && scheme != "https") {
            return Result.failure(IllegalArgumentException("仅支持 http / https"))
        }
        val host = uri.host?.trim()?.removePrefix("[")?.removeSuffix("]")?.lowercase(Locale.ROOT)
            ?: return Result.failure(IllegalArgumentException("链接无效"))
        if (isLocalAddress(host)) {
            return Result.failure(IllegalArgumentException("不支持本地或内网地址"))
        }
        return Result.success(url)
    }

    /**
     * Returns true only for localhost names or IP-like hosts in local ranges. Ordinary hostnames
     * are not resolved and return false.
     */
    private fun isLocalAddress(host: String): Boolean {
        if (host == "localhost" || host.endsWith(".localhost")) {
            return true
        }
        if (Regex("^[\\d.a-fA-F:]+$").matches(host)) {
            try {
                val address = InetAddress.getByName(host)
                return address.isLoopbackAddress || address.isLinkLocalAddress ||
                        address.isSiteLocalAddress || address.isAnyLocalAddress
            } catch (e: Exception) {
                // 无法解析时不视为本地地址
            }
        }
        // Hosts that match the pattern but fail to parse also end up here as non-local.
        return false
    }

    private fun handleDoubleTapClicks(holder: RecyclerView.ViewHolder, adapter: TranscriptionAdapter, segment: TranscriptionSegment) {
        val currentTime = System.currentTimeMillis()
        // The cast throws unless the holder is a TranscriptionAdapter.VH, which stores the last
        // click time for each row.
        val vh = holder as TranscriptionAdapter.VH
        val lastClickTime = vh.lastClickTime
        // For example, a tap at 1000 ms stores 1000. A tap at 1300 ms is 300 ms later, under the
        // 500 ms limit, and counts as a double tap. A stored 0 means no pending first tap.
        if (currentTime - lastClickTime < 500L && lastClickTime > 0L) {
            // 双击事件
            adapter.onSpeakerClick?.invoke(segment)
            // The reset keeps a third quick tap from pairing with the second one.
            vh.lastClickTime = 0L
        } else {
            // 单击：延迟执行，等待可能的双击
            vh.lastClickTime = currentTime
            val clickRunnable = a_2(holder, 18)
            // The runnable is posted on the row's text view after the same 500 ms window that the
            // double-tap check uses.
            vh.textView.postDelayed(clickRunnable, 500L)
        }
    }
}
