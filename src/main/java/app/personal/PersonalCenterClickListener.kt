/*
 * Maps one integer action code to the behaviour of a control on the personal center screen, so the
 * fragment can attach one listener per view with a different code. Several branches first queue a
 * tracking event through fragment.sessionService with the user id from fragment.authRepository.
 * They then start an activity or call fragment.openLink. Codes 4 and 5 build a confirmation dialog
 * whose buttons get DialogDismissListener and PersonalDialogClickListener, and code 12 shares a
 * web page through WxShareHelper. The fragment's context, resources and settings are read at click
 * time, so requireContext and requireActivity throw if the fragment is no longer attached.
 */
package app.personal

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.solvenia.vv.service.WxShareHelper
import com.solvenia.vv.ui.feedback.FeedbackActivity
import com.solvenia.vv.ui.knowledge.FolderManagementActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import com.solvenia.vv.ui.quota.BraleRixActivity
import com.solvenia.vv.ui.report.ReportActivity
import com.solvenia.vv.ui.sync.SyncSettingsActivity
import app.tasks.DialogDismissListener
import app.tasks.PermissionStrings
import util.ToStringHelper

/**
 * fragment supplies context, services and link opening, and action selects the branch. Any code
 * outside 0 to 13, negatives included, falls into the else branch.
 */
class PersonalCenterClickListener(val fragment: PersonalCenterFragment, val action: Int) : View.OnClickListener {

    /**
     * The clicked view is ignored, so two views with the same action code behave identically.
     */
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // 跳转登录页面
                val intent = android.content.Intent(fragment.requireContext(), com.solvenia.vv.ui.auth.LoginActivity::class.java)
                fragment.startActivity(intent)
            }
            // The event is queued before startActivity, so the click is recorded even if the
            // launch then throws.
            1 -> {
                // 埋点：个人中心-配额明细
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-配额明细",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                // 跳转到配额明细页面
                val intent = android.content.Intent(fragment.requireContext(), BraleRixActivity::class.java)
                fragment.startActivity(intent)
            }
            2 -> {
                // 埋点：个人中心-数据同步
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-数据同步",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                // 跳转到数据同步设置页面
                val intent = android.content.Intent(fragment.requireContext(), SyncSettingsActivity::class.java)
                fragment.startActivity(intent)
            }
            3 -> {
                val intent = android.content.Intent(fragment.requireContext(), com.solvenia.vv.ui.about.AboutActivity::class.java)
                fragment.startActivity(intent)
            }
            4 -> {
                // 创建注销确认弹窗
                val dialogView = android.view.LayoutInflater.from(fragment.requireContext())
                    .inflate(com.solvenia.vv.R.layout.dialog_agreement_prompt, null)
                
                // 计算85%屏幕宽度
                val displayMetrics = fragment.resources.displayMetrics
                // For example, a 1080 px wide screen gives 1080 * 0.85 = 918 px; toInt truncates,
                // so a 1001 px screen gives 850.
                val dialogWidth = (displayMetrics.widthPixels * 0.85f).toInt()
                
                // 设置弹窗宽度
                dialogView.minimumWidth = dialogWidth
                // Inflating with a null root leaves layoutParams null, so the run branch normally
                // applies the width through ToStringHelper.applyLayoutSize.
                dialogView.layoutParams?.let { params ->
                    params.width = dialogWidth
                    dialogView.layoutParams = params
                } ?: run {
                    ToStringHelper.applyLayoutSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView)
                }
                
                val alertDialog = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                
                // 设置背景透明和遮罩
                alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // The transparent window background lets the layout's own background show, and 0.5
                // dims the screen behind the dialog by half.
                alertDialog.window?.setDimAmount(0.5f)
                // The window size is set after show(), so the 85% width is the last size applied
                // to the created window; minimumWidth on the content view alone does not set the
                // window width.
                alertDialog.show()
                
                // 重新设置窗口宽度
                alertDialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                
                // 设置按钮事件
                val tvTitle = dialogView.findViewById<android.widget.TextView>(com.solvenia.vv.R.id.tv_title)
                val tvContent = dialogView.findViewById<android.widget.TextView>(com.solvenia.vv.R.id.tv_content)
                val btnCancel = dialogView.findViewById<com.google.android.material.button.MaterialButton>(com.solvenia.vv.R.id.btn_cancel)
                val btnContinue = dialogView.findViewById<com.google.android.material.button.MaterialButton>(com.solvenia.vv.R.id.btn_continue)
                
                tvTitle.text = "注销账号"
                tvContent.text = "确定要注销账号吗？\n\n注销后：\n• 您的笔记等数据将被删除\n• 账号将无法登录\n• 此操作不可恢复"
                btnCancel.text = "取消"
                btnContinue.text = "确认"
                // Only this delete-account confirm button is recolored white; the logout dialog
                // keeps the layout's button colour.
                btnContinue.setTextColor(ContextCompat.getColor(fragment.requireContext(), com.solvenia.vv.R.color.white))
                
                // Cancel passes 11 here and 10 in the logout branch, and confirm passes 1 here and
                // 0 there. These codes are what let the shared listener classes tell the two
                // dialogs apart.
                btnCancel.setOnClickListener(DialogDismissListener(alertDialog, 11))
                btnContinue.setOnClickListener(PersonalDialogClickListener(alertDialog, fragment, 1))
            }
            // Repeats the dialog construction of code 4 with logout texts, but queues a tracking
            // event first, which code 4 does not.
            5 -> {
                // 埋点：个人中心-退出登录
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-退出登录",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                // 创建退出登录确认弹窗
                val dialogView = android.view.LayoutInflater.from(fragment.requireContext())
                    .inflate(com.solvenia.vv.R.layout.dialog_agreement_prompt, null)
                
                // 计算85%屏幕宽度
                val displayMetrics = fragment.resources.displayMetrics
                // Same 85% width rule as the delete dialog, e.g. 720 px gives 612 px.
                val dialogWidth = (displayMetrics.widthPixels * 0.85f).toInt()
                
                // 设置弹窗宽度
                dialogView.minimumWidth = dialogWidth
                dialogView.layoutParams?.let { params ->
                    params.width = dialogWidth
                    dialogView.layoutParams = params
                } ?: run {
                    ToStringHelper.applyLayoutSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView)
                }
                
                val alertDialog = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                
                // 设置背景透明和遮罩
                alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                alertDialog.window?.setDimAmount(0.5f)
                alertDialog.show()
                
                // 重新设置窗口宽度
                alertDialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                
                // 设置按钮事件
                val tvTitle = dialogView.findViewById<android.widget.TextView>(com.solvenia.vv.R.id.tv_title)
                val tvContent = dialogView.findViewById<android.widget.TextView>(com.solvenia.vv.R.id.tv_content)
                val btnCancel = dialogView.findViewById<com.google.android.material.button.MaterialButton>(com.solvenia.vv.R.id.btn_cancel)
                val btnContinue = dialogView.findViewById<com.google.android.material.button.MaterialButton>(com.solvenia.vv.R.id.btn_continue)
                
                tvTitle.text = "退出登录"
                tvContent.text = "确定要退出登录吗？"
                btnCancel.text = "取消"
                btnContinue.text = "退出"
                
                btnCancel.setOnClickListener(DialogDismissListener(alertDialog, 10))
                // PersonalDialogClickListener receives both the dialog and the fragment, so
                // confirming can dismiss the dialog and act on the fragment.
                btnContinue.setOnClickListener(PersonalDialogClickListener(alertDialog, fragment, 0))
            }
            6 -> {
                // 埋点：个人中心-升级会员
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-升级会员",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                // 跳转到会员详情页面
                val intent = android.content.Intent(fragment.requireContext(), MembershipActivity::class.java)
                fragment.startActivity(intent)
            }
            7 -> {
                // Codes 7 and 8 open their screens without queuing any tracking event.
                fragment.startActivity(android.content.Intent(fragment.requireContext(), FeedbackActivity::class.java))
            }
            8 -> {
                fragment.startActivity(android.content.Intent(fragment.requireContext(), ReportActivity::class.java))
            }
            9 -> {
                // 埋点：个人中心-在线客服
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-在线客服",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                // Actions 9, 10 and 13 all go through fragment.openLink, with a page key and a
                // title.
                fragment.openLink("online_service", "在线客服")
            }
            10 -> {
                fragment.openLink("user_agreement", "用户协议")
            }
            11 -> {
                // 跳转到隐私设置页面
                val intent = android.content.Intent(fragment.requireContext(), com.solvenia.vv.ui.privacy.PrivacySettingsActivity::class.java)
                fragment.startActivity(intent)
            }
            12 -> {
                // 埋点：个人中心-分享应用
                fragment.sessionService.enqueueEvent(
                    title = "点击我的-分享应用",
                    pageName = "PersonalCenterFragment",
                    userId = fragment.authRepository.getUserId()
                )
                
                try {
                    // 从配置获取分享内容，如果没有则使用默认值
                    val shareConfig = fragment.settingsStore.getUrls()
                    // takeIf with isNotBlank makes a blank or whitespace-only configured value
                    // fall back to the default, exactly as a null config or null field would. For
                    // example, a shareTitle of "  " yields the default title.
                    val shareTitle = shareConfig?.shareTitle?.takeIf { it.isNotBlank() } ?: "全能录音文字转换配音助手"
                    val shareDescription = shareConfig?.shareContent?.takeIf { it.isNotBlank() } ?: "专业录音文字转换，自动识别说话人，文字转语音与配音，视频文字提取与SRT字幕导出，支持导出Word文档"
                    // 分享链接（使用配置的URL或代码中的固定值）
                    val shareUrl = shareConfig?.shareUrl?.takeIf { it.isNotBlank() } ?: "https://app.example/api/static/share_vv.html"
                    
                    // requireActivity sits inside the try, so a detached fragment, like any
                    // exception from the share call, ends in the log line and toast below.
                    val activity = fragment.requireActivity()
                    // PermissionStrings.SHARE_OPTION and PersonalCenterCallback with code 3 are
                    // passed through unchanged; the share result is delivered to that callback,
                    // not handled here.
                    WxShareHelper.shareWebPage(
                        activity,
                        shareTitle,
                        shareDescription,
                        shareUrl,
                        PermissionStrings.SHARE_OPTION,
                        PersonalCenterCallback(fragment, 3)
                    )
                } catch (e: Exception) {
                    // The exception is logged under the fragment's tag, and the user only sees a
                    // generic retry message.
                    android.util.Log.e("PersonalCenterFragment", "分享异常", e)
                    android.widget.Toast.makeText(
                        fragment.requireContext(), 
                        "分享失败，请稍后重试", 
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            }
            13 -> {
                // Same openLink path as codes 9 and 10, but with no tracking event.
                fragment.openLink("personal_info_list", "个人信息收集清单")
            }
            else -> {
                // 跳转到文件夹管理页面
                val intent = android.content.Intent(fragment.requireContext(), FolderManagementActivity::class.java)
                // Reached by every unlisted code, so a mistyped action value opens folder
                // management instead of failing.
                fragment.startActivity(intent)
            }
        }
    }

}
