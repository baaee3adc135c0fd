/*
 * Runs one MainActivity UI task, chosen by the integer action fixed at construction, so one class
 * can be posted for several jobs. Action 0 builds the consent dialog. It wires the two link spans
 * to a shared PrivacyNavigator and the two buttons to ConsentButtonListener with MainActionLambda
 * callbacks. Action 2 posts a fresh instance with action 3 onto the notes list, so a second scroll
 * happens later. Every code outside 0 to 4 falls through to updateNavigationMenu.
 */
package app.tasks

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.ConsentButtonListener
import app.dialog.PolicyLinkSpan
import app.dialog.PrivacyNavigator
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.MainActivity

/**
 * MainActivity 使用的 Runnable，根据 [action] 执行不同动作：
 * - 0：显示隐私同意确认弹窗，并注册同意/拒绝回调；
 * - 1：清理底部导航按钮的背景；
 * - 2：把笔记列表滚动到顶部，并排队执行动作 3；
 * - 3：再次滚动笔记列表到顶部并清除待办排序状态；
 * - 4：关闭初始化进度弹窗并显示异常恢复弹窗；
 * - 其他：更新导航菜单。
 */
class ActionRunnable(
    val activity: MainActivity,
    val action: Int
) : Runnable {
    override fun run() {
        when(action) {
            0 -> {
                val privacyNavigator = PrivacyNavigator(activity)
                // Callbacks with codes 7 and 8 go to the confirm and cancel listeners; they are
                // not invoked here.
                val onConfirm = MainActionLambda(activity, 7)
                val onReject = MainActionLambda(activity, 8)
                val context = privacyNavigator.context
                // Inflating with a null root drops the layout root's size attributes, which is why
                // the window width is set explicitly below.
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_consent, null)
                // The dialog takes 70% of the screen width, truncated: a 1080 px screen gives 756
                // px.
                val width = (context.resources.displayMetrics.widthPixels * 0.7f).toInt()
                // Not cancelable, so the back key and outside taps leave it open. Only the button
                // listeners, which receive this dialog, can act on it.
                val dialog = AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .create()
                // window is null-checked. The transparent background lets the layout's own drawing
                // show, and attributes is reassigned so the new size takes effect.
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    val params = attributes
                    params.width = width
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes = params
                }
                view.findViewById<TextView>(R.id.tv_title).text = "服务协议和隐私政策"
                val contentView = view.findViewById<TextView>(R.id.tv_content)
                val fullText = "请你务必审慎阅读、充分理解\"服务及隐私政策\"各条款,包括但不限于:为了向你提供语音记录、文字转语音、文档分析等服务,我们需要收集你的设备信息、操作日志;在你使用文字转语音文字输入页面时,我们会读取剪贴板(剪切板)中的文本内容(用于快捷粘贴,仅在进入该页面时读取,不在后台持续读取)等个人信息。你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。你可阅读《隐私协议》及《用户协议》了解详细信息。如你同意,请点击\"同意\"开始接受我们的服务。"
                val spannable = SpannableString(fullText)
                val privacyText = "《隐私协议》"
                // indexOf finds only the first occurrence. If the marker is edited out of
                // fullText, it returns -1 and the link is skipped instead of crashing.
                val privacyIndex = fullText.indexOf(privacyText)
                if (privacyIndex >= 0) {
                    // Argument 0 marks the privacy link and 1 the user agreement link. The
                    // exclusive flags keep text inserted at either edge out of the span.
                    spannable.setSpan(
                        PolicyLinkSpan(privacyNavigator, 0),
                        privacyIndex,
                        privacyIndex + privacyText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val color = context.getColor(android.R.color.holo_blue_dark)
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        privacyIndex,
                        privacyIndex + privacyText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                val userAgreementText = "《用户协议》"
                val userAgreementIndex = fullText.indexOf(userAgreementText)
                if (userAgreementIndex >= 0) {
                    spannable.setSpan(
                        PolicyLinkSpan(privacyNavigator, 1),
                        userAgreementIndex,
                        userAgreementIndex + userAgreementText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val color = context.getColor(android.R.color.holo_blue_dark)
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        userAgreementIndex,
                        userAgreementIndex + userAgreementText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                contentView.text = spannable
                // Without a movement method, the TextView would not route taps to the link spans.
                contentView.movementMethod = LinkMovementMethod.getInstance()
                val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
                val btnOk = view.findViewById<MaterialButton>(R.id.btn_confirm)
                // Cancel is mode 0 with the reject callback; OK is mode 1 with the confirm
                // callback.
                btnCancel.setOnClickListener(ConsentButtonListener(privacyNavigator, onReject, dialog, 0))
                btnOk.setOnClickListener(ConsentButtonListener(privacyNavigator, onConfirm, dialog, 1))
                dialog.show()
            }
            1 -> {
                val bottomNav = activity.binding.bottomNavigation
                try {
                    // Only the first child is examined, and only when it is a ViewGroup. Any
                    // exception during the loop is swallowed, leaving earlier buttons already
                    // cleared.
                    val child = bottomNav.getChildAt(0)
                    val group = if (child is ViewGroup) child else null
                    if (group != null) {
                        // 遍历导航按钮并清理其背景
                        val count = group.childCount
                        for (index in 0 until count) {
                            val btn = group.getChildAt(index)
                            // A transparent resource and then null leave no background drawable,
                            // after which clearBackgrounds is applied to the same view.
                            btn.setBackgroundResource(android.R.color.transparent)
                            btn.background = null
                            MainActivity.clearBackgrounds(btn)
                        }
                    }
                } catch (_: Exception) {
                }
            }
            2 -> {
                activity.scrollNotesToTop()
                val binding = activity.binding
                binding.rvNotes.post(ActionRunnable(activity, 3))
            }
            3 -> {
                activity.scrollNotesToTop()
                activity.todoSortActive= false
            }
            4 -> {
                activity.dismissInitProgressDialog()
                activity.clearQuotaFlags()
            }
            else -> {
                // Any other value, negatives included, only refreshes the navigation menu.
                activity.updateNavigationMenu()
            }
        }
    }
}
