package androidx.constraintlayout.motion.widget

import app.document.analysis.ProgressClickListener
import app.login.ActivityNavigationAction
import app.recording.FileUploadState
import app.tts.TranscriptionStage
import app.voice.DialogHelper
import util.ToStringHelper

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.window.layout.WindowLayoutInfo

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.service.NativeExpressAdLoadListener
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import com.solvenia.vv.ui.payment.PaymentActivity
import com.solvenia.vv.ui.quota.QuotaLogAdapter
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

import java.io.BufferedReader

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

import org.apache.commons.io.input.ReadAheadInputStream
import org.apache.xmlbeans.impl.tool.CodeGenUtil

// Dispatches to one of several deferred actions, selected by classId.
class a_2(val first: Any,
          val second: Any,
          val classId: Int) : Runnable {



    /**
     * Each classId expects a fixed pair of types in first and second, and a mismatched pair throws
     * ClassCastException here. Any id outside 0 to 24 falls through to the BufferedReader and
     * StringBuilder branch.
     */
    override fun run() {
        when (classId) {
            24 -> {
                // Left out of the build (README): commons-io's synthetic ReadAheadInputStream.c, in no public version
                // ReadAheadInputStream.c(
                // first as ReadAheadInputStream,
                // second as ByteArray
                // )
            }
            0 -> {
                // Left out of the build (README): ConstraintLayout's synthetic ViewTransition.a, in no public version
                // ViewTransition.a(
                // first as ViewTransition,
                // second as Array<View>
                // )
            }
            1 -> {
                // Left out of the build (README): core's synthetic ResourcesCompat.FontCallback.b, in no public version
                // ResourcesCompat.FontCallback.b(
                // first as ResourcesCompat.FontCallback,
                // second as Typeface
                // )
            }
            2 -> {
                // Left out of the build (README): fragment's synthetic FragmentStrictMode.a, in no public version
                // FragmentStrictMode.a(
                // first as FragmentStrictMode.Policy,
                // second as Violation
                // )
            }
            3 -> {
                // Left out of the build (README): fragment's synthetic FragmentStrictMode.b, in no public version
                // FragmentStrictMode.b(
                // first as String,
                // second as Violation
                // )
            }
            4 -> {
                // Left out of the build (README): lifecycle's internal DispatchQueue and its synthetic a, in no public version
                // DispatchQueue.a(
                // first as DispatchQueue,
                // second as Runnable
                // )
            }
            5 -> {
                // Left out of the build (README): profileinstaller's synthetic ProfileInstallerInitializer.a, in no public version
                // ProfileInstallerInitializer.a(
                // first as ProfileInstallerInitializer,
                // second as Context
                // )
            }
            6 -> {
                // Left out of the build (README): Room's internal MultiInstanceInvalidationClient callback and its synthetic a, in no public version
                // `MultiInstanceInvalidationClient$callback$1`.a(
                // first as MultiInstanceInvalidationClient,
                // second as Array<String>
                // )
            }
            7 -> {
                // Left out of the build (README): Room's internal TransactionExecutor and its synthetic a, in no public version
                // TransactionExecutor.a(
                // first as Runnable,
                // second as TransactionExecutor
                // )
            }
            8 -> {
                // Left out of the build (README): window's internal ExtensionEmbeddingBackend.SplitListenerWrapper and its synthetic a, in no public version
                // ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                // first as ExtensionEmbeddingBackend.SplitListenerWrapper,
                // second as List<*>
                // )
            }
            9 -> {
                // Left out of the build (README): window's internal SidecarWindowBackend.WindowLayoutChangeCallbackWrapper and its synthetic a, in no public version
                // SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                // first as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                // second as WindowLayoutInfo
                // )
            }
            10 -> {
                val container = first as ViewGroup
                val activity = second as Activity
                try {
                    // The ad is sized to the container's current width and height, so both are 0
                    // if the container has not been laid out yet.
                    val adSlot = AdSlot.Builder()
                        .setCodeId("YOUR_BANNER_CODE_ID") //穿山甲的横幅广告id
                        .setImageAcceptedSize(container.width, container.height)
                        .build()

                    TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, NativeExpressAdLoadListener(container, activity))
                } catch (e: Exception) {
                    Log.e("GroMoreAdManager", "Banner广告加载异常", e)
                    // Any failure while building or loading hides the container so no empty banner
                    // space is left.
                    container.visibility = View.GONE
                }

            }
            11 -> {
                // The BooleanRef is shared by everyone who may fire this action, so onDismiss runs
                // at most once per ref no matter how many times this runnable is posted.
                val startHandled = first as Ref.BooleanRef
                val onDismiss = second as Function0<*>
                if (startHandled.element) {
                    return
                }
                startHandled.element = true
                onDismiss.invoke()
            }
            12 -> {
                // Left out of the build (README): app.document.analysis.UploadState stands nowhere, and DocumentAnalysisProgressActivity has no uploadState, pendingTimeout, mainHandler, setStepState, uploadTask or showQuotaInsufficientDialog
                // val msg = first as String
                // val activity = second as DocumentAnalysisProgressActivity
                // if (msg.contains("timeout", ignoreCase = true) || msg.contains("超时")) {
                // }
                // // Three outcomes. During upload the error is shown in place. With an upload task
                // // the activity handles it. Before any upload starts, the page shows a toast and
                // // closes.
                // if (activity.uploadState == UploadState.UPLOADING) {
                //     // Still uploading: cancel the pending timeout and show the error in place.
                //     activity.pendingTimeout?.let { activity.mainHandler.removeCallbacks(it) }
                //     activity.pendingTimeout = null

                //     activity.binding.e.visibility = View.GONE
                //     // Only step 1 is marked as failed. Steps 2 and 3 are reset to idle.
                //     activity.setStepState(1, false, false, true)
                //     activity.setStepState(2, false, false, false)
                //     activity.setStepState(3, false, false, false)

                //     val isTimeout = msg.contains("timeout", ignoreCase = true) || msg.contains("超时")
                //     // 处理配额不足错误
                //     val errorMsg = when {
                //         msg.contains("配额") -> "配额不足"
                //         isTimeout -> "系统请求超时"
                //         else -> "文档加载失败"
                //     }

                //     activity.binding.m.setText(errorMsg)
                //     activity.binding.m.setTextColor(activity.resources.getColor(R.color.error_red, activity.theme))

                //     activity.binding.i.visibility = View.GONE
                //     activity.binding.d.visibility = View.VISIBLE

                //     // 根据错误类型设置按钮
                //     if (msg.contains("配额")) {
                //         activity.binding.d.text = "配额不足，点击购买"
                //         activity.binding.d.setOnClickListener (ProgressClickListener(activity, 4))
                //     } else if (isTimeout) {
                //         activity.binding.d.text = "重试"
                //         activity.binding.d.setOnClickListener (ProgressClickListener(activity, 5))
                //     } else {
                //         activity.binding.d.text = "重试"
                //         activity.binding.d.setOnClickListener (ProgressClickListener(activity, 6))
                //     }
                //     activity.binding.b.visibility = View.VISIBLE
                //     activity.binding.l.visibility = View.GONE
                //     // A quota error gets a purchase button and also this dialog.
                //     if (msg.contains("配额")) {
                //         DialogHelper.showQuotaInsufficientDialog(
                //             activity, ActivityNavigationAction(
                //                 activity, 2
                //             )
                //         )
                //     }
                // } else if (activity.uploadTask != null) {
                //     activity.showError(msg)
                // } else {
                //     // 尚未开始上传：提示错误并关闭页面
                //     Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                //     activity.finish()
                // }
            }
            13 -> {
                val it = first as Collection<*>
                val activity = second as FolderManagementActivity
                // An empty collection leaves the scroll position unchanged.
                if (!it.isEmpty()) {
                    val rv = activity.binding.rvFolders
                    val manager = rv.layoutManager
                    // Layout managers that are not linear are skipped by the safe cast.
                    val linearManager = manager as? LinearLayoutManager
                    // 滑动到顶部，就滑动到列表的第一项
                    linearManager?.scrollToPositionWithOffset(0, 0)
                }
            }
            14 -> {
                val activity = first as PaymentActivity
                val orderNo = second as String
                // A blank order number shows nothing.
                if (orderNo.isNotBlank()) {
                    if (activity.paymentResultReported) {
                        // 已收到支付结果，不再显示支付确认提示框
                    } else if (!activity.isFinishing && !activity.isDestroyed) {
                        // 创建自定义Dialog
                        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_payment_confirm, null)

                        val screenWidth = activity.resources.displayMetrics.widthPixels
                        // For example, a 1080 px wide screen gives a 918 px dialog.
                        val dialogWidth = (screenWidth * 0.85f).toInt()  // 设置为屏幕宽度的85%

                        dialogView.minimumWidth = dialogWidth
                        // The view is inflated without a parent, so layoutParams may be null, and
                        // then sizes are assigned through setLayoutSize.
                        dialogView.layoutParams?.let {
                            it.width = dialogWidth
                            dialogView.layoutParams = it
                        } ?: ToStringHelper.setLayoutSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView)

                        // The dialog is not cancelable, so it closes only through one of the two
                        // buttons.
                        val dialog = AlertDialog.Builder(activity)
                            .setView(dialogView)
                            .setCancelable(false)
                            .create()

                        // 设置Window背景透明
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                        // 已支付按钮
                        val btnPaid = dialogView.findViewById<MaterialButton>(R.id.btn_paid)
                        // Both buttons get the same dialog and orderNo. Only the trailing id tells
                        // the listeners apart.
                        // Left out of the build (README): app.payment.PaymentDialogClickListener stands nowhere
                        // btnPaid.setOnClickListener (PaymentDialogClickListener(dialog, activity, orderNo, 0))

                        // 未支付按钮
                        val btnNotPaid = dialogView.findViewById<MaterialButton>(R.id.btn_not_paid)
                        // Left out of the build (README): app.payment.PaymentDialogClickListener stands nowhere
                        // btnNotPaid.setOnClickListener (PaymentDialogClickListener(dialog, activity, orderNo, 1))

                        dialog.show()

                        // Dialog显示后再次确认宽度
                        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
            }
            15 -> {
                val holder = first as QuotaLogAdapter.ViewHolder
                val remark = second as String
                val layout = holder.remarkView.layout
                if (layout != null) {
                    val lineCount = layout.lineCount
                    val lastLine = lineCount - 1
                    val lastLineEnd = if (lastLine >= 0) layout.getLineEnd(lastLine) else 0
                    // If the laid-out text ends before the remark does, the remark is cut off and
                    // shown in primary blue. For example, lastLineEnd 40 with a 55-character
                    // remark gives blue. A layout with zero lines gives lastLine -1 and keeps the
                    // secondary color.
                    if (lastLine >= 0 && lastLineEnd < remark.length) {
                        holder.remarkView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.primary_blue))
                    } else {
                        holder.remarkView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
                    }
                } else {
                    // There is no layout yet, so truncation is estimated by measuring the full
                    // remark against the padded view width.
                    val paint = holder.remarkView.paint
                    val textWidth = paint.measureText(remark)
                    val availableWidth = holder.remarkView.width - holder.remarkView.paddingStart - holder.remarkView.paddingEnd
                    // A width of zero or less means the view has not been measured, and the remark
                    // is then treated as fitting.
                    if (textWidth <= availableWidth || availableWidth <= 0) {
                        holder.remarkView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
                    } else {
                        holder.remarkView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.primary_blue))
                    }
                }
            }
            16 -> {
                // Left out of the build (README): TextToSpeechProgressActivity has no transcriptionStage, pendingTimeout, mainHandler, setStepState or uploadTask
                // val activity = first as TextToSpeechProgressActivity
                // val message = second as String
                // // Nothing is done once the activity is finishing or destroyed.
                // if (!activity.isFinishing && !activity.isDestroyed) {

                //     // Same three-way handling as the document upload error. The timeout is
                //     // cancelled, step 1 is marked as failed and steps 2 and 3 are reset.
                //     if (activity.transcriptionStage == TranscriptionStage.UPLOADING) {
                //         // Still uploading: cancel the pending timeout and show the error in place.
                //         activity.pendingTimeout?.let { activity.mainHandler.removeCallbacks(it) }
                //         activity.pendingTimeout = null

                //         activity.binding.e.visibility = View.GONE
                //         activity.setStepState(1, false, false, isError = true)
                //         activity.setStepState(2, false, false, false)
                //         activity.setStepState(3, false, false, false)

                //         val isTimeout = message.contains("timeout", ignoreCase = true) || message.contains("超时")
                //         // 处理配额不足错误
                //         val errorMsg = when {
                //             // Quota is checked before timeout, so a message containing both is
                //             // reported as a quota error.
                //             message.contains("配额") -> "配额不足"
                //             isTimeout -> "系统请求超时"
                //             else -> "录音文件初始化失败"
                //         }

                //         activity.binding.n.text = errorMsg
                //         activity.binding.n.setTextColor(activity.resources.getColor(R.color.error_red, activity.theme))

                //         activity.binding.i.visibility = View.GONE
                //         activity.binding.d.visibility = View.VISIBLE
                //         activity.binding.d.text = "重试"

                //         activity.binding.b.visibility = View.VISIBLE
                //         activity.binding.m.visibility = View.GONE
                //     } else if (activity.uploadTask != null) {
                //         activity.showError(message)
                //     } else {
                //         // 尚未开始上传：提示错误并关闭页面
                //         Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                //         activity.finish()
                //     }
                // }
            }
            17 -> {
                val activity = first as TextToSpeechSynthesisProgressActivity
                val message = second as String

                // The message is shown before finish(), so it stays visible after the page closes.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

                // 自动退回
                activity.finish()
            }
            18 -> {
                // Left out of the build (README): RecordingDetailFragment's binding is private and has no shrinker-named i and j (the content and padding views can't be told by name)
                // val fragment = first as RecordingDetailFragment
                // val nestedScrollView = second as ScrollView

                // // 获取内容区域的位置
                // val contentLocation = IntArray(2)
                // fragment.binding.i.getLocationInWindow(contentLocation)

                // // 减去顶部内边距
                // val relativeY = contentLocation[1] - fragment.binding.j.paddingTop

                // // 不滚动到负位置
                // val targetY = if (relativeY > 0) relativeY else 0

                // // 执行滚动
                // nestedScrollView.smoothScrollTo(0, targetY)
            }
            19 -> {
                val activity = first as RecordingDetailHostActivity
                val entity = second as LocalVoiceNoteEntity
                activity.bindLocalVoiceNote(entity)
            }
            20 -> {
                val activity = first as RecordingDetailHostActivity
                val serverNote = second as NoteDetailDTO
                activity.bindNoteDetail(serverNote)
            }
            21 -> {
                val activity = first as RecordingDetailHostActivity
                val entity = second as NoteEntity
                activity.bindNoteEntity(entity)
            }
            22 -> {
                // Left out of the build (README): RecordingFileProgressActivity has no uploadState, pendingTimeout, mainHandler, setStepState or uploadTask, and its binding's views are read by the shrinker's names e, n, i, d, which can't be told by name
                // val msg = first as String
                // val activity = second as RecordingFileProgressActivity
                // if (msg.contains("timeout", ignoreCase = true) || msg.contains("超时")) {
                // }
                // // Same flow as the document upload error, but with this activity's listener ids
                // // and navigation id.
                // if (activity.uploadState == FileUploadState.UPLOADING) {
                //     // Still uploading: cancel the pending timeout and show the error in place.
                //     activity.pendingTimeout?.let { activity.mainHandler.removeCallbacks(it) }
                //     activity.pendingTimeout = null

                //     activity.binding.e.visibility = View.GONE
                //     activity.setStepState(1, false, false, isError = true)
                //     activity.setStepState(2, false, false, false)
                //     activity.setStepState(3, false, false, false)

                //     val isTimeout = msg.contains("timeout", ignoreCase = true) || msg.contains("超时")
                //     // 处理配额不足错误
                //     val errorMsg = when {
                //         // Quota is checked before timeout, so a message containing both is
                //         // reported as a quota error.
                //         msg.contains("配额") -> "配额不足"
                //         isTimeout -> "系统请求超时"
                //         else -> "录音文件初始化失败"
                //     }

                //     activity.binding.n.text = errorMsg
                //     activity.binding.n.setTextColor(activity.resources.getColor(R.color.error_red, activity.theme))

                //     activity.binding.i.visibility = View.GONE
                //     activity.binding.d.visibility = View.VISIBLE

                //     // 根据错误类型设置按钮
                //     if (msg.contains("配额")) {
                //         activity.binding.d.text = "配额不足，点击购买"
                //         activity.binding.d.setOnClickListener (RecordingFileProgressClickListener(activity, 1))
                //     } else if (isTimeout) {
                //         activity.binding.d.text = "重试"
                //         activity.binding.d.setOnClickListener (RecordingFileProgressClickListener(activity, 2))
                //     } else {
                //         activity.binding.d.text = "重试"
                //         activity.binding.d.setOnClickListener (RecordingFileProgressClickListener(activity, 3))
                //     }
                //     activity.binding.b.visibility = View.VISIBLE
                //     activity.binding.m.visibility = View.GONE
                //     // A quota error gets a purchase button and also this dialog.
                //     if (msg.contains("配额")) {
                //         DialogHelper.showQuotaInsufficientDialog(
                //             activity, ActivityNavigationAction(
                //                 activity, 12
                //             )
                //         )
                //     }
                // } else if (activity.uploadTask != null) {
                //     activity.showError(msg)
                // } else {
                //     // 尚未开始上传：提示错误并关闭页面
                //     Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                //     activity.finish()
                // }
            }
            23 -> {
                val it = first as List<*>
                val activity = second as VoiceRecordLiveActivity
                // An empty list gives -1, so no scroll is done.
                val position = it.size - 1
                if (position >= 0) {
                    activity.binding.recyclerTranscription.smoothScrollToPosition(position)
                }
            }
            else -> {
                // Left out of the build (README): xmlbeans' synthetic CodeGenUtil.c, in no public version
                // CodeGenUtil.c(
                // first as BufferedReader,
                // second as StringBuilder
                // )
            }
        }
    }
}
