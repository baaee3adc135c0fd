/*
 * Drives the document-analysis entry screen. The user picks a file through the system picker,
 * drops one onto the upload card (handled by a DocumentDragListener) or types a link, chooses one
 * of sixteen analysis type cards, and then picks a creator or reader role in a dialog. After that,
 * DocumentAnalysisProgressActivity is launched with the file URI or link, the type and the role as
 * extras. Selection state lives in four mutable fields (selectedFileUri, selectedFileUrl,
 * analysisType, analysisRole), and choosing a file or a link clears the other. Type and source can
 * be chosen in either order; whichever step completes second calls startAnalysis. After a launch,
 * resumeRefresh makes the next onResume wipe the selection, and every resume also refreshes the
 * quota.
 */
package com.solvenia.vv.ui.document

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.c_2
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ActivityDocumentAnalysisBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.viewmodel.DocumentAnalysisViewModel
import app.voice.AuthTokenStore
import app.voice.DialogHelper
import app.voice.LimitsConfigManager
import app.voice.QuotaManager
import app.document.analysis.DocumentDragListener
import app.document.analysis.QuotaCheckCoroutine2
import app.document.analysis.QuotaRefresher
import app.document.analysis.quotaCheckCoroutine
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin's inject() needs KoinComponent; the activity implements it so the auth store and the event
 * reporter are resolved lazily on first access.
 */
class DocumentAnalysisActivityNew : AppCompatActivity(), KoinComponent {
    
    /**
     * Assigned in onCreate; the view accesses below assume onCreate has already run.
     */
    private lateinit var binding: ActivityDocumentAnalysisBinding
    /**
     * Obtained through ViewModelProvider in onCreate; its progress and loading LiveData drive the
     * quota text and the upload card's enabled state.
     */
    internal lateinit var viewModel: DocumentAnalysisViewModel
    /**
     * Created in onCreate with this activity as context; internal so other code in the module can
     * reach it.
     */
    internal lateinit var quotaManager: QuotaManager
    
    /**
     * The single prompt snackbar. It is LENGTH_INDEFINITE, so it is dismissed explicitly when a
     * type is chosen, when the state is reset, when a new prompt replaces it, and in onDestroy.
     */
    private var snackbar: Snackbar? = null
    /**
     * Resolved by Koin only on first access through session.
     */
    private val sessionLazy: kotlin.Lazy<AuthTokenStore> = inject()
    
    /**
     * Used for the login checks that guard upload, file and link entry, and for the user id in the
     * analytics event.
     */
    internal val session: AuthTokenStore
        get() = sessionLazy.value
    
    // 配置管理
    private val sizeLimitConfig by lazy { LimitsConfigManager.getInstance(this) }
    
    // 用户选择的数据
    private var selectedFileUri: Uri? = null
    /**
     * Link from the link dialog or the intent; choosing a file clears it, and choosing a link
     * clears selectedFileUri.
     */
    private var selectedFileUrl: String? = null
    /**
     * Type key from a quick-analysis card or the intent, such as GENERAL_ANALYSIS. It stays set
     * while the picker is open, so a file picked after choosing a type starts analysis at once.
     */
    private var analysisType: String? = null
    /**
     * Cleared after each launch from startAnalysis and whenever a new file or link is chosen;
     * while it is null, startAnalysis asks for the role in a dialog.
     */
    private var analysisRole: String? = null
    /**
     * Set just before the progress screen is launched; the next onResume consumes it and resets
     * the selection, so the user comes back to an empty upload card.
     */
    private var resumeRefresh = false
    
    // 支持的文件格式
    private val supportedExtensions = setOf(
        "txt", "doc", "docx", "pdf", "xlsx", "epub", "mobi", 
        "md", "csv", "json", "bmp", "png", "jpg", "jpeg", "gif"
    )
    
    // 分析统计接口
    private val analyticsLazy: kotlin.Lazy<EventReportService> = inject()
    
    /**
     * Receives the click event logged in onUploadDocumentClick.
     */
    internal val analytics: EventReportService
        get() = analyticsLazy.value
    
    // 权限请求launcher
    internal val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Permission was granted through the rationale flow in requestFilePicker, so the
            // picker opens straight away.
            openFilePicker()
        } else {
            // A denial only shows this message; the selection state is left as it was.
            Toast.makeText(this, "需要存储权限来选择文件", Toast.LENGTH_SHORT).show()
        }
    }
    
    // 文件选择launcher
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled picker, or a result without a URI, is ignored, and any earlier selection
            // stays in place.
            result.data?.data?.let { uri ->
                onFileChosen(uri)
            }
        }
    }
    
    /**
     * Validates a picked file and makes it the current source. The extension taken from the
     * display name must be in supportedExtensions, and the size must not exceed the configured
     * limit. A rejected file leaves the previous selection untouched. On success the link and the
     * role are cleared and the file info is shown. Analysis then starts at once if a type was
     * already chosen; otherwise an indefinite prompt asks for one.
     */
    private fun onFileChosen(uri: Uri) {
        val fileName = getFileName(uri)
        // The size comes from the file descriptor; a URI that cannot be opened yields 0, which
        // passes the limit check below.
        val fileSize = getFileSize(uri)
        // substringAfterLast returns the whole name when there is no dot, so "README" gives
        // "readme", and an unreadable URI gives an empty name and extension; both fail the set
        // lookup. Lowercasing lets "Report.PDF" match "pdf".
        val extension = getFileName(uri).substringAfterLast('.').lowercase()
        val isSupport = supportedExtensions.contains(extension)
        
        if (!isSupport) {
            Toast.makeText(this, "不支持的文件类型", Toast.LENGTH_SHORT).show()
        } else {
            // The limit is in bytes from LimitsConfigManager; the toast shows it through
            // formatFileSize, so 20971520 is shown as "20MB".
            val maxSize = sizeLimitConfig.getMaxDocumentFileSizeBytes()
            // A file exactly at the limit is accepted; only a strictly larger size is rejected.
            if (fileSize > maxSize) {
                Toast.makeText(this, "文件大小超过限制 (${formatFileSize(maxSize)})", Toast.LENGTH_SHORT).show()
                return
            }
            selectedFileUri = uri
            selectedFileUrl = null  // 清除之前选择的链接
            analysisRole = null  // 清除之前的角色选择
            showSelectedFileInfo(uri)
            
            // 让页面滚动到底部，目的是让页面往上移动，快速分析框快速露出
            binding.scrollView.post {
                // post defers the scroll until after the layout pass that makes the quick-analysis
                // section visible, so fullScroll works with the new content height.
                binding.scrollView.fullScroll(View.FOCUS_DOWN)
            }
            
            // 如果之前已经选择了分析类型，自动开始分析
            if (analysisType != null) {
                // A type is already chosen, so startAnalysis goes on to the role dialog.
                startAnalysis()
            } else {
                // 如果没有选择分析类型，显示提示
                snackbar?.dismiss()
                // Any earlier prompt is dismissed first so only one snackbar exists.
                // LENGTH_INDEFINITE keeps it on screen until a type card is tapped or the state is
                // reset.
                snackbar = Snackbar.make(
                    binding.rootLayout,
                    "请选择分析类型,越贴近越好,若不确定请选择通用分析",
                    Snackbar.LENGTH_INDEFINITE
                ).apply {
                    setBackgroundTint(Color.parseColor("#FF6B35"))
                    setTextColor(Color.WHITE)
                    // The text view is looked up by the app's R.id.snackbar_text; if no such view
                    // is found, the ?. call skips the centering and the default alignment remains.
                    view.findViewById<TextView>(com.solvenia.vv.R.id.snackbar_text)?.apply {
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        gravity = android.view.Gravity.CENTER
                    }
                    show()
                }
            }
        }
    }
    
    /**
     * Records the tapped type, then continues with whichever step is still missing. If a file or
     * link is already chosen, analysis starts; otherwise the picker opens, and onFileChosen starts
     * analysis once a file comes back.
     */
    private fun onAnalysisTypeChosen(type: String) {
        analysisType = type
        
        // 关闭滑动提示框
        snackbar?.dismiss()
        snackbar = null
        
        // 如果文件/附件已选择，直接开始分析
        if (selectedFileUri != null || selectedFileUrl != null) {
            startAnalysis()
        } else {
            // 文件未选择，弹起文件选择框
            requestFilePicker()
        }
    }
    
    /**
     * Gatekeeper for launching: it needs a type, then a role, then a source. With no role yet, it
     * opens the role dialog for the file (preferred when both are set) or for the link, and
     * returns. The dialog launches the progress screen itself with the tapped role, so
     * startAnalysis is not entered again.
     */
    private fun startAnalysis() {
        val fileUri = selectedFileUri
        val fileUrl = selectedFileUrl
        val type = analysisType

        if (type==null) {
            // Without a type nothing is launched; the toast asks for one.
            Toast.makeText(this, "请先选择分析类型", Toast.LENGTH_SHORT).show()
            return
        }

        // 选择用户类型
        if(analysisRole==null)
        {
            // A file takes precedence over a link when both are set; that can happen only when
            // both intent extras were supplied to onCreate.
            if(fileUri!=null) {
                chooseTypeDialog2(fileUri, type)
                return
            }

            if(fileUrl!=null) {
                chooseTypeDialog1(fileUrl, type)
                return
            }
        }

        // 开始分析
        if(fileUri!=null) {
            // The role is cleared after launching so the next analysis asks for it again.
            startProgressForFile(fileUri, type, analysisRole!!)
            analysisRole=null
            return
        }

        if(fileUrl!=null) {
            startProgressForUrl(fileUrl, type, analysisRole!!)
            analysisRole=null
            return
        }

        // 若都为null,则提示用户选择一个
        Toast.makeText(this, "请先选择文件或输入链接", Toast.LENGTH_SHORT).show()


    }

    /**
     * Role dialog for a link source. It is non-cancelable, so back presses and outside taps do
     * nothing. It closes through the close icon, which leaves every selection as is, or through a
     * role card, which highlights that card and then, after a short delay, launches the progress
     * screen for the link.
     */
    private fun chooseTypeDialog1(fileUrl:String,analysisType:String){
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_document_role_selection, null)
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        
        dialog.window?.let { c_2.z(0, it) }
        // For a 1080 px wide screen, 90% gives a 972 px dialog. The transparent window background
        // lets the layout's own card shape show instead of the default dialog frame.
        dialog.setOnShowListener {
            val metrics = resources.displayMetrics
            val dialogWidth = (metrics.widthPixels * 0.90).toInt()
            dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close)
        val cardCreator = dialogView.findViewById<MaterialCardView>(R.id.card_creator)
        val cardReader = dialogView.findViewById<MaterialCardView>(R.id.card_reader)

        val tvCreatorTitle = dialogView.findViewById<TextView>(R.id.tv_creator_title)
        val tvCreatorDesc = dialogView.findViewById<TextView>(R.id.tv_creator_desc)
        val tvReaderTitle = dialogView.findViewById<TextView>(R.id.tv_reader_title)
        val tvReaderDesc = dialogView.findViewById<TextView>(R.id.tv_reader_desc)
        val ivCreatorIcon = dialogView.findViewById<ImageView>(R.id.iv_creator_icon)
        val ivReaderIcon = dialogView.findViewById<ImageView>(R.id.iv_reader_icon)

        // Colors are resolved once per dialog and passed to the styling helpers;
        // colorPrimaryBlueTint resolves the same resource as colorPrimaryBlue.
        val colorWhite = ContextCompat.getColor(this, R.color.white)
        val colorTextPrimary = ContextCompat.getColor(this, R.color.text_primary)
        val colorTextSecondary = ContextCompat.getColor(this, R.color.text_secondary)
        val colorPrimaryBlue = ContextCompat.getColor(this, R.color.primary_blue)
        val colorBackgroundCard = ContextCompat.getColor(this, R.color.background_card)
        val colorPrimaryBlueTint = ContextCompat.getColor(this, R.color.primary_blue)
        val colorSuccessGreen = ContextCompat.getColor(this, R.color.success_green)

        // 初始默认状态
        applyRoleCardStyles(
            cardCreator = cardCreator,
            cardReader = cardReader,
            tvCreatorTitle = tvCreatorTitle,
            tvCreatorDesc = tvCreatorDesc,
            tvReaderTitle = tvReaderTitle,
            tvReaderDesc = tvReaderDesc,
            ivCreatorIcon = ivCreatorIcon,
            ivReaderIcon = ivReaderIcon,
            selectedRole = null,
            colorWhite = colorWhite,
            colorTextPrimary = colorTextPrimary,
            colorTextSecondary = colorTextSecondary,
            colorPrimaryBlue = colorPrimaryBlue,
            colorBackgroundCard = colorBackgroundCard,
            colorPrimaryBlueTint = colorPrimaryBlueTint,
            colorSuccessGreen = colorSuccessGreen
        )

        // Both cards route through applyRoleCardsAndOpenUrl with a fixed role key, and that key
        // must match the strings applyRoleCardStyles compares against.
        cardCreator.setOnClickListener { view ->
            applyRoleCardsAndOpenUrl(
                cardCreator = cardCreator,
                cardReader = cardReader,
                tvCreatorTitle = tvCreatorTitle,
                tvCreatorDesc = tvCreatorDesc,
                tvReaderTitle = tvReaderTitle,
                tvReaderDesc = tvReaderDesc,
                ivCreatorIcon = ivCreatorIcon,
                ivReaderIcon = ivReaderIcon,
                selectedRole = "CREATOR",
                dialog = dialog,
                fileUrl = fileUrl,
                analysisType = analysisType,
                colorWhite = colorWhite,
                colorTextPrimary = colorTextPrimary,
                colorTextSecondary = colorTextSecondary,
                colorPrimaryBlue = colorPrimaryBlue,
                colorBackgroundCard = colorBackgroundCard,
                colorPrimaryBlueTint = colorPrimaryBlueTint,
                colorSuccessGreen = colorSuccessGreen
            )
        }

        cardReader.setOnClickListener { view ->
            applyRoleCardsAndOpenUrl(
                cardCreator = cardCreator,
                cardReader = cardReader,
                tvCreatorTitle = tvCreatorTitle,
                tvCreatorDesc = tvCreatorDesc,
                tvReaderTitle = tvReaderTitle,
                tvReaderDesc = tvReaderDesc,
                ivCreatorIcon = ivCreatorIcon,
                ivReaderIcon = ivReaderIcon,
                selectedRole = "READER",
                dialog = dialog,
                fileUrl = fileUrl,
                analysisType = analysisType,
                colorWhite = colorWhite,
                colorTextPrimary = colorTextPrimary,
                colorTextSecondary = colorTextSecondary,
                colorPrimaryBlue = colorPrimaryBlue,
                colorBackgroundCard = colorBackgroundCard,
                colorPrimaryBlueTint = colorPrimaryBlueTint,
                colorSuccessGreen = colorSuccessGreen
            )
        }

        // Closing dismisses only this dialog. The type and link stay selected, so tapping a type
        // card again calls startAnalysis, which reopens it.
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Role dialog for a picked file, with the same layout, sizing and close behaviour as
     * chooseTypeDialog1. Here the cards use applyRoleCardColors and applyRoleCardsAndOpenFile, and
     * the launch carries the file URI.
     */
    private fun chooseTypeDialog2(fileUri:Uri,analysisType:String){
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_document_role_selection, null)
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()

        dialog.window?.let { c_2.z(0, it) }
        dialog.setOnShowListener {
            val metrics = resources.displayMetrics
            val dialogWidth = (metrics.widthPixels * 0.90).toInt()
            dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }

        val btnClose = dialogView.findViewById<ImageView>(R.id.btn_close)
        val cardCreator = dialogView.findViewById<MaterialCardView>(R.id.card_creator)
        val cardReader = dialogView.findViewById<MaterialCardView>(R.id.card_reader)

        val tvCreatorTitle = dialogView.findViewById<TextView>(R.id.tv_creator_title)
        val tvCreatorDesc = dialogView.findViewById<TextView>(R.id.tv_creator_desc)
        val tvReaderTitle = dialogView.findViewById<TextView>(R.id.tv_reader_title)
        val tvReaderDesc = dialogView.findViewById<TextView>(R.id.tv_reader_desc)
        val ivCreatorIcon = dialogView.findViewById<ImageView>(R.id.iv_creator_icon)
        val ivReaderIcon = dialogView.findViewById<ImageView>(R.id.iv_reader_icon)

        val colorWhite = ContextCompat.getColor(this, R.color.white)
        val colorTextPrimary = ContextCompat.getColor(this, R.color.text_primary)
        val colorTextSecondary = ContextCompat.getColor(this, R.color.text_secondary)
        val colorPrimaryBlue = ContextCompat.getColor(this, R.color.primary_blue)
        val colorBackgroundCard = ContextCompat.getColor(this, R.color.background_card)
        val colorPrimaryBlueTint = ContextCompat.getColor(this, R.color.primary_blue)
        val colorSuccessGreen = ContextCompat.getColor(this, R.color.success_green)

        // 初始默认状态
        applyRoleCardColors(
            cardCreator = cardCreator,
            cardReader = cardReader,
            tvCreatorTitle = tvCreatorTitle,
            tvCreatorDesc = tvCreatorDesc,
            tvReaderTitle = tvReaderTitle,
            tvReaderDesc = tvReaderDesc,
            ivCreatorIcon = ivCreatorIcon,
            ivReaderIcon = ivReaderIcon,
            selectedRole = null,
            colorWhite = colorWhite,
            colorTextPrimary = colorTextPrimary,
            colorTextSecondary = colorTextSecondary,
            colorPrimaryBlue = colorPrimaryBlue,
            colorBackgroundCard = colorBackgroundCard,
            colorPrimaryBlueTint = colorPrimaryBlueTint,
            colorSuccessGreen = colorSuccessGreen
        )

        cardCreator.setOnClickListener { view ->
            val creatorRole = "CREATOR"
            // The tapped role is handed straight to the launch helper; analysisRole is not
            // updated.
            applyRoleCardsAndOpenFile(
                cardCreator = cardCreator,
                cardReader = cardReader,
                tvCreatorTitle = tvCreatorTitle,
                tvCreatorDesc = tvCreatorDesc,
                tvReaderTitle = tvReaderTitle,
                tvReaderDesc = tvReaderDesc,
                ivCreatorIcon = ivCreatorIcon,
                ivReaderIcon = ivReaderIcon,
                selectedRole = creatorRole,
                dialog = dialog,
                fileUri = fileUri,
                analysisType = analysisType,
                colorWhite = colorWhite,
                colorTextPrimary = colorTextPrimary,
                colorTextSecondary = colorTextSecondary,
                colorPrimaryBlue = colorPrimaryBlue,
                colorBackgroundCard = colorBackgroundCard,
                colorPrimaryBlueTint = colorPrimaryBlueTint,
                colorSuccessGreen = colorSuccessGreen
            )
        }
        cardReader.setOnClickListener { view ->
            val readerRole = "READER"
            applyRoleCardsAndOpenFile(
                cardCreator = cardCreator,
                cardReader = cardReader,
                tvCreatorTitle = tvCreatorTitle,
                tvCreatorDesc = tvCreatorDesc,
                tvReaderTitle = tvReaderTitle,
                tvReaderDesc = tvReaderDesc,
                ivCreatorIcon = ivCreatorIcon,
                ivReaderIcon = ivReaderIcon,
                selectedRole = readerRole,
                dialog = dialog,
                fileUri = fileUri,
                analysisType = analysisType,
                colorWhite = colorWhite,
                colorTextPrimary = colorTextPrimary,
                colorTextSecondary = colorTextSecondary,
                colorPrimaryBlue = colorPrimaryBlue,
                colorBackgroundCard = colorBackgroundCard,
                colorPrimaryBlueTint = colorPrimaryBlueTint,
                colorSuccessGreen = colorSuccessGreen
            )
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Highlights the card for selectedRole and resets the other one. The selected card gets the
     * primary blue background with a white title, description and icon. The unselected card gets
     * the card background, primary and secondary text colors, and its own icon tint: blue for
     * creator, green for reader. A null or unknown role leaves both cards unselected, which is the
     * dialog's initial look.
     */
    private fun applyRoleCardStyles(
        cardCreator: MaterialCardView,
        cardReader: MaterialCardView,
        tvCreatorTitle: TextView?,
        tvCreatorDesc: TextView?,
        tvReaderTitle: TextView?,
        tvReaderDesc: TextView?,
        ivCreatorIcon: ImageView?,
        ivReaderIcon: ImageView?,
        selectedRole: String?,
        colorWhite: Int,
        colorTextPrimary: Int,
        colorTextSecondary: Int,
        colorPrimaryBlue: Int,
        colorBackgroundCard: Int,
        colorPrimaryBlueTint: Int,
        colorSuccessGreen: Int
    ) {
        // Only the exact keys "CREATOR" and "READER" match, and the comparison is case-sensitive.
        val isCreatorSelected = selectedRole == "CREATOR"
        val isReaderSelected = selectedRole == "READER"

        cardCreator.setCardBackgroundColor(if (isCreatorSelected) colorPrimaryBlue else colorBackgroundCard)
        cardReader.setCardBackgroundColor(if (isReaderSelected) colorPrimaryBlue else colorBackgroundCard)

        tvCreatorTitle?.setTextColor(if (isCreatorSelected) colorWhite else colorTextPrimary)
        tvCreatorDesc?.setTextColor(if (isCreatorSelected) colorWhite else colorTextSecondary)
        tvReaderTitle?.setTextColor(if (isReaderSelected) colorWhite else colorTextPrimary)
        tvReaderDesc?.setTextColor(if (isReaderSelected) colorWhite else colorTextSecondary)

        ivCreatorIcon?.setColorFilter(if (isCreatorSelected) colorWhite else colorPrimaryBlueTint)
        ivReaderIcon?.setColorFilter(if (isReaderSelected) colorWhite else colorSuccessGreen)
    }

    /**
     * Applies the same selection rule as applyRoleCardStyles. The file-source dialog uses this
     * helper, so a change to the look has to be made in both helpers to keep the two dialogs
     * alike.
     */
    private fun applyRoleCardColors(
        cardCreator: MaterialCardView,
        cardReader: MaterialCardView,
        tvCreatorTitle: TextView?,
        tvCreatorDesc: TextView?,
        tvReaderTitle: TextView?,
        tvReaderDesc: TextView?,
        ivCreatorIcon: ImageView?,
        ivReaderIcon: ImageView?,
        selectedRole: String?,
        colorWhite: Int,
        colorTextPrimary: Int,
        colorTextSecondary: Int,
        colorPrimaryBlue: Int,
        colorBackgroundCard: Int,
        colorPrimaryBlueTint: Int,
        colorSuccessGreen: Int
    ) {
        val isCreatorSelected = selectedRole == "CREATOR"
        val isReaderSelected = selectedRole == "READER"

        cardCreator.setCardBackgroundColor(if (isCreatorSelected) colorPrimaryBlue else colorBackgroundCard)
        cardReader.setCardBackgroundColor(if (isReaderSelected) colorPrimaryBlue else colorBackgroundCard)

        tvCreatorTitle?.setTextColor(if (isCreatorSelected) colorWhite else colorTextPrimary)
        tvCreatorDesc?.setTextColor(if (isCreatorSelected) colorWhite else colorTextSecondary)
        tvReaderTitle?.setTextColor(if (isReaderSelected) colorWhite else colorTextPrimary)
        tvReaderDesc?.setTextColor(if (isReaderSelected) colorWhite else colorTextSecondary)

        ivCreatorIcon?.setColorFilter(if (isCreatorSelected) colorWhite else colorPrimaryBlueTint)
        ivReaderIcon?.setColorFilter(if (isReaderSelected) colorWhite else colorSuccessGreen)
    }

    /**
     * Shows the tapped card as selected, then launches the link analysis after 120 ms so the
     * highlight is visible before the dialog closes.
     */
    private fun applyRoleCardsAndOpenUrl(
        cardCreator: MaterialCardView,
        cardReader: MaterialCardView,
        tvCreatorTitle: TextView?,
        tvCreatorDesc: TextView?,
        tvReaderTitle: TextView?,
        tvReaderDesc: TextView?,
        ivCreatorIcon: ImageView?,
        ivReaderIcon: ImageView?,
        selectedRole: String,
        dialog: AlertDialog,
        fileUrl: String,
        analysisType: String,
        colorWhite: Int,
        colorTextPrimary: Int,
        colorTextSecondary: Int,
        colorPrimaryBlue: Int,
        colorBackgroundCard: Int,
        colorPrimaryBlueTint: Int,
        colorSuccessGreen: Int
    ) {
        applyRoleCardStyles(
            cardCreator, cardReader,
            tvCreatorTitle, tvCreatorDesc,
            tvReaderTitle, tvReaderDesc,
            ivCreatorIcon, ivReaderIcon,
            selectedRole,
            colorWhite, colorTextPrimary, colorTextSecondary,
            colorPrimaryBlue, colorBackgroundCard,
            colorPrimaryBlueTint, colorSuccessGreen
        )
        // 稍作延迟后关闭并跳转
        cardCreator.postDelayed({
            // If both cards are tapped within the delay, two runnables are queued. The first one
            // dismisses the dialog, so the second finds it not showing and does not launch again.
            // The same check skips the launch when the close icon was tapped during the delay.
            if (dialog.isShowing) {
                dialog.dismiss()
                startProgressForUrl(fileUrl, analysisType, selectedRole)
            }
        }, 120)
    }

    /**
     * File-source counterpart of applyRoleCardsAndOpenUrl: it styles the cards through
     * applyRoleCardColors and launches startProgressForFile with the tapped role.
     */
    private fun applyRoleCardsAndOpenFile(
        cardCreator: MaterialCardView,
        cardReader: MaterialCardView,
        tvCreatorTitle: TextView?,
        tvCreatorDesc: TextView?,
        tvReaderTitle: TextView?,
        tvReaderDesc: TextView?,
        ivCreatorIcon: ImageView?,
        ivReaderIcon: ImageView?,
        selectedRole: String,
        dialog: AlertDialog,
        fileUri: Uri,
        analysisType: String,
        colorWhite: Int,
        colorTextPrimary: Int,
        colorTextSecondary: Int,
        colorPrimaryBlue: Int,
        colorBackgroundCard: Int,
        colorPrimaryBlueTint: Int,
        colorSuccessGreen: Int
    ) {
        applyRoleCardColors(
            cardCreator, cardReader,
            tvCreatorTitle, tvCreatorDesc,
            tvReaderTitle, tvReaderDesc,
            ivCreatorIcon, ivReaderIcon,
            selectedRole,
            colorWhite, colorTextPrimary, colorTextSecondary,
            colorPrimaryBlue, colorBackgroundCard,
            colorPrimaryBlueTint, colorSuccessGreen
        )
        // Same 120 ms delay and isShowing check as the link variant, so two quick taps still
        // produce a single launch.
        cardCreator.postDelayed({
            if (dialog.isShowing) {
                dialog.dismiss()
                startProgressForFile(fileUri, analysisType, selectedRole)
            }
        }, 120)
    }

    /**
     * Handler for the upload card. The click is logged even for logged-out users; they are then
     * sent to the login screen, and everyone else continues into QuotaCheckCoroutine2, which
     * receives this activity.
     */
    internal fun onUploadDocumentClick() {
        analytics.enqueueEvent(
            "点击文档分析-上传文档",
            "DocumentAnalysisActivityNew",
            userId = session.getUserId() ?: null
        )

        // 检查登录状态
        if (!session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        
        CoroutineScope(Dispatchers.Main).launch {
            QuotaCheckCoroutine2(this@DocumentAnalysisActivityNew).run()
        }
    }

    /**
     * Module-internal entry for a file that arrives from outside the picker. After the login
     * check, it runs the same validation as a picked file by going through onFileChosen.
     */
    internal fun uploadFile(fileUri: Uri) {
        // 检查登录状态
        if (!session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }

        // Launched on the main dispatcher so onFileChosen's view updates run on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            onFileChosen(fileUri)
        }
    }
    
    /**
     * Module-internal entry for a link, called by the link dialog after its own empty check;
     * logged-out users go to the login screen instead.
     */
    internal fun uploadLink(fileUrl: String) {
        // 检查登录状态
        if (!session.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        
        CoroutineScope(Dispatchers.Main).launch {
            showSelectedLink(fileUrl)
        }
    }

    /**
     * Restores any type, file URI or link passed as intent extras, wires the sixteen type cards to
     * their keys, and shows a prior selection. A URI from the intent is displayed without the
     * extension and size checks that onFileChosen applies.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityDocumentAnalysisBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        
        // 获取传递的参数
        intent.getStringExtra("selected_analysis_type")?.let {
            analysisType = it
        }
        intent.getStringExtra("selected_file_uri")?.let {
            // The URI arrives as a string and is parsed back; showSelectedFileInfo below displays
            // it.
            selectedFileUri = Uri.parse(it)
        }
        intent.getStringExtra("selected_file_url")?.let {
            selectedFileUrl = it
        }
        
        // 初始化ViewModel
        viewModel = ViewModelProvider(this).get(DocumentAnalysisViewModel::class.java)


        
        // 初始化配额管理
        quotaManager = QuotaManager(this)
        
        // 设置下划线
        val linkFileSpannable = SpannableString("选择文件").apply {
            // The underline covers the whole label, from index 0 to length.
            setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.btnSelectFile.text = linkFileSpannable
        
        // Index 0 to 1 colors the first character secondary gray, index 1 (the space) stays
        // unstyled, and 2 to length colors the link words primary blue. Changing the label text
        // means moving these offsets.
        val linkUrlSpannable = SpannableString("或 输入链接").apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@DocumentAnalysisActivityNew, R.color.text_secondary)),
                0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@DocumentAnalysisActivityNew, R.color.primary_blue)),
                2, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.btnInputLink.text = linkUrlSpannable
        
        // 设置点击事件
        binding.ivBack.setOnClickListener { finish() }
        
        // 上传卡片点击
        binding.uploadCard.setOnClickListener {
            onUploadDocumentClick()
        }
        
        // 选择文件按钮
        binding.btnSelectFile.setOnClickListener {
            // With a file already chosen, everything is reset first, including the type, so the
            // next pick waits for a new type choice.
            if (selectedFileUri != null) {
                // 已选择文件，点击后重新选择
                resetUploadState()
                requestFilePicker()
            } else {
                // 未选择文件，点击后选择文件
                requestFilePicker()
            }
        }
        
        // 输入链接
        binding.btnInputLink.setOnClickListener {
            // Link entry goes through quotaCheckCoroutine with this activity rather than opening
            // the link dialog directly.
            CoroutineScope(Dispatchers.Main).launch { quotaCheckCoroutine(this@DocumentAnalysisActivityNew) }
        }
        
        // 快速分析按钮点击
        binding.cardContractReview.setOnClickListener {
            // Each card passes a fixed type key to onAnalysisTypeChosen, and the key is forwarded
            // unchanged as the analysis_type extra.
            onAnalysisTypeChosen("CONTRACT_REVIEW")
        }
        
        binding.cardPaper.setOnClickListener {
            onAnalysisTypeChosen("PAPER")
        }
        
        binding.cardProjectDocument.setOnClickListener {
            onAnalysisTypeChosen("PROJECT_PROPOSAL")
        }
        
        binding.cardFinancialAnalysis.setOnClickListener {
            onAnalysisTypeChosen("FINANCIAL_REPORT_INTERPRETATION")
        }
        
        binding.cardBiddingDocument.setOnClickListener {
            onAnalysisTypeChosen("BIDDING_DOCUMENT_EDUCATION")
        }
        binding.cardLegalDocument.setOnClickListener {
            onAnalysisTypeChosen("LEGAL_DOCUMENTS")
        }
        binding.cardTechnicalSolution.setOnClickListener {
            onAnalysisTypeChosen("TECHNICAL_SOLUTION")
        }
        binding.cardBusinessPlan.setOnClickListener {
            onAnalysisTypeChosen("BUSINESS_PLAN")
        }
        binding.cardResearchReport.setOnClickListener {
            onAnalysisTypeChosen("RESEARCH_REPORT")
        }
        binding.cardDataReport.setOnClickListener {
            onAnalysisTypeChosen("DATA_REPORT")
        }
        binding.cardPolicyDocument.setOnClickListener {
            onAnalysisTypeChosen("POLICY_DOCUMENT")
        }
        binding.cardMarketResearch.setOnClickListener {
            onAnalysisTypeChosen("MARKET_RESEARCH")
        }
        binding.cardGeneralAnalysis.setOnClickListener {
            onAnalysisTypeChosen("GENERAL_ANALYSIS")
        }
        binding.cardProductManual.setOnClickListener {
            onAnalysisTypeChosen("PRODUCT_MANUAL")
        }
        binding.cardProductPromotion.setOnClickListener {
            onAnalysisTypeChosen("PRODUCT_PROMOTIONAL_MATERIALS")
        }
        binding.cardProductDocument.setOnClickListener {
            onAnalysisTypeChosen("PRODUCT_INTRODUCTION_DOCUMENTS")
        }
        
        // 更新支持的格式说明
        val formatText = "支持TXT、DOC、DOCX、PDF、XLSX、EPUB、MOBI、MD、CSV、JSON、BMP、PNG、JPG/JPEG、GIF・最大" +
            (sizeLimitConfig.getMaxDocumentFileSizeBytes() / 1048576) + "MB"
        // The limit in this text is whole megabytes by integer division: 52428800 bytes shows
        // 50MB, and 52428799 shows 49MB. The extension list in the text is kept separately from
        // supportedExtensions.
        binding.tvSupportedFormats.text = formatText
        
        // 设置拖拽监听器
        binding.uploadCard.setOnDragListener(DocumentDragListener(this@DocumentAnalysisActivityNew))
        
        // 观察 ViewModel 数据
        viewModel.progressLiveData.observe(this) { pageCountText ->
            setPageCountText(pageCountText)
        }
        // The upload card is disabled only while loading is true; false or null enables it again.
        viewModel.loadingLiveData.observe(this) { loading ->
            binding.uploadCard.isEnabled = loading != true
        }
        
        // 如果已经有选择的文件或链接，恢复显示
        if (selectedFileUri != null) {
            // A file from the intent only shows its info. A link goes through showSelectedLink,
            // which also starts analysis if a type was passed as well. If both were passed, the
            // file wins.
            showSelectedFileInfo(selectedFileUri!!)
        } else if (selectedFileUrl != null) {
            showSelectedLink(selectedFileUrl!!)
        }
        
        // 设置WindowInsets
        ViewCompat.setOnApplyWindowInsetsListener(binding.rootLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system-bar insets and returns the insets unconsumed, so child
            // views still receive them.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The indefinite snackbar is attached to this activity's views, so it is dismissed
        // explicitly here.
        snackbar?.dismiss()
        snackbar = null
    }

    override fun onResume() {
        super.onResume()
        // Set by startProgressForFile or startProgressForUrl, so returning from the progress
        // screen, or from a launch that threw, clears the old selection once.
        if (resumeRefresh) {
            resetUploadState()
            resumeRefresh = false
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The quota display is refreshed on every resume, including the first one after
            // onCreate.
            QuotaRefresher(this@DocumentAnalysisActivityNew).refresh()
        }
    }
    
    /**
     * Swaps the upload card's hint texts for the file's name and formatted size, and reveals the
     * quick-analysis section. It also restyles the select-file button as a bold, underlined blue
     * text link for reselection, while the link button stays hidden. resetUploadState undoes each
     * of these changes.
     */
    private fun showSelectedFileInfo(uri: Uri) {
        val fileName = getFileName(uri)
        val fileSize = getFileSize(uri)
        
        // 隐藏原来的提示文字，显示文件信息
        binding.tvDragFileHere.visibility = View.GONE
        binding.tvOrClickUpload.visibility = View.GONE
        binding.btnSelectFile.visibility = View.GONE
        binding.btnInputLink.visibility = View.GONE

        // 显示文件信息
        binding.tvDragFileHere.text = "已选择文件: $fileName"
        binding.tvDragFileHere.visibility = View.VISIBLE
        
        binding.tvOrClickUpload.text = "文件大小: ${formatFileSize(fileSize)}"
        binding.tvOrClickUpload.visibility = View.VISIBLE
        
        // 显示快速分析框
        binding.quickAnalysisSection.visibility = View.VISIBLE
        
        // 修改按钮样式为文本按钮
        binding.btnSelectFile.apply {
            text = SpannableString("重新选择").apply {
                setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.parseColor("#2563EB"))
            textSize = 14f
            visibility = View.VISIBLE
        }
    }
    
    /**
     * Returns the screen to its empty state. It clears all four selection fields and the prompt,
     * restores the hint strings but leaves them hidden, and hides the quick-analysis section. Both
     * buttons get back the labels and styling that onCreate set and showSelectedFileInfo changed.
     */
    internal fun resetUploadState() {
        // 清除选择的数据
        selectedFileUri = null
        selectedFileUrl = null
        analysisType = null
        analysisRole = null
        
        // 关闭提醒框
        snackbar?.dismiss()
        snackbar = null
        
        // 恢复原来的提示文字
        binding.tvDragFileHere.text = getString(R.string.drag_file_here)
        binding.tvDragFileHere.visibility = View.GONE
        binding.tvOrClickUpload.text = getString(R.string.or_click_upload)
        binding.tvOrClickUpload.visibility = View.GONE
        
        // 隐藏快速分析框
        binding.quickAnalysisSection.visibility = View.GONE
        
        // 恢复按钮样式
        val linkFileSpannable = SpannableString("选择文件").apply {
            setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.btnSelectFile.apply {
            text = linkFileSpannable
            // Restores the background that showSelectedFileInfo replaced with a transparent color.
            setBackgroundResource(R.drawable.button_primary_background)
            setTextColor(Color.WHITE)
            textSize = 16f
            visibility = View.VISIBLE
        }
        
        // Same span offsets as in onCreate: the first character in gray, and the link words from
        // index 2 in blue.
        val linkUrlSpannable = SpannableString("或 输入链接").apply {
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@DocumentAnalysisActivityNew, R.color.text_secondary)),
                0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this@DocumentAnalysisActivityNew, R.color.primary_blue)),
                2, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.btnInputLink.apply {
            text = linkUrlSpannable
            visibility = View.VISIBLE
        }
    }
    
    /**
     * From API 29 (Q) on, the picker opens without a permission check. On older versions
     * WRITE_EXTERNAL_STORAGE must be granted first; otherwise DialogHelper shows a rationale with
     * one callback that launches the permission request and one that shows the denial toast. A
     * grant comes back through permissionLauncher, which opens the picker.
     */
    internal fun requestFilePicker() {
        // Android 10+ 直接调用文件选择器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openFilePicker()
        } else {
            // Android 9 及以下需要检查权限
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                openFilePicker()
            } else {
                DialogHelper.showPermissionRationale(
                    this,
                    "为了确保您在使用时能够保存和导出文件，\"示例应用\"需要申请存储权限",
                    { permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) },
                    { Toast.makeText(this, "需要存储权限来选择文件", Toast.LENGTH_SHORT).show() },
                    {},
                    {}
                )
            }
        }
    }
    
    internal fun openFilePicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(
                Intent.EXTRA_MIME_TYPES, arrayOf(
                    "application/pdf",
                    "application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/epub+zip",
                    "application/x-mobipocket-ebook",
                    "text/plain",
                    "text/markdown",
                    "text/x-markdown",
                    "application/x-markdown",
                    "text/csv",
                    "text/comma-separated-values",
                    "application/json",
                    "text/json",
                    "image/bmp",
                    "image/x-ms-bmp",
                    "image/png",
                    "image/jpeg",
                    "image/jpg",
                    "image/gif"
                )
            )
        }
        val chooser = Intent.createChooser(intent, "选择文档")
        // The result arrives in filePickerLauncher, which forwards the URI to onFileChosen.
        filePickerLauncher.launch(chooser)
    }
    
    /**
     * Makes a link the current source, clearing any file and role, and shows it in the hint texts.
     * It then follows the same rule as onFileChosen: start analysis if a type is set, otherwise
     * show the type prompt. No size or format check applies to links.
     */
    private fun showSelectedLink(url: String) {
        selectedFileUrl = url
        selectedFileUri = null  // 清除之前选择的文件
        analysisRole = null  // 清除之前的角色选择
        
        // 隐藏原来的提示文字，显示链接信息
        binding.tvDragFileHere.text = "已选择链接: $url"
        binding.tvDragFileHere.visibility = View.VISIBLE
        binding.tvOrClickUpload.text = "链接文件"
        binding.tvOrClickUpload.visibility = View.VISIBLE
        binding.btnSelectFile.visibility = View.GONE
        binding.btnInputLink.visibility = View.GONE
        
        // 显示快速分析框
        binding.quickAnalysisSection.visibility = View.VISIBLE
        
        // 让页面滚动到底部，让快速分析框快速露出
        binding.scrollView.post {
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }
        
        // 如果之前已经选择了分析类型，自动开始分析
        if (analysisType != null) {
            startAnalysis()
        } else {
            // 如果没有选择分析类型，显示提示
            snackbar?.dismiss()
            snackbar = Snackbar.make(
                binding.rootLayout,
                "请选择分析类型,越贴近越好,若不确定请选择通用分析",
                Snackbar.LENGTH_INDEFINITE
            ).apply {
                setBackgroundTint(Color.parseColor("#FF6B35"))
                setTextColor(Color.WHITE)
                view.findViewById<TextView>(com.solvenia.vv.R.id.snackbar_text)?.apply {
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    gravity = android.view.Gravity.CENTER
                }
                show()
            }
        }
    }

    /**
     * Launches the progress screen with the file URI as a string plus the type and role.
     * resumeRefresh is set before startActivity, so it stays set even when the launch throws. The
     * catch shows a toast ending with the exception message instead of letting the exception
     * escape.
     */
    private fun startProgressForFile(fileUri: Uri, analysisType: String, role: String) {
        val intent = Intent(this, DocumentAnalysisProgressActivity::class.java).apply {
            putExtra("file_uri", fileUri.toString())
            putExtra("analysis_type", analysisType)
            putExtra("analysis_role", role)
        }

        
        resumeRefresh = true
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                c_2.w("DocumentAnalysis", "[分析流程] startActivity调用失败", e, "跳转失败: ")
                    .append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    /**
     * Link counterpart of startProgressForFile; it puts the link under the file_url key where the
     * file variant uses file_uri, and the type, role, resumeRefresh and error handling are the
     * same.
     */
    private fun startProgressForUrl(fileUrl: String, analysisType: String, role: String) {
        val intent = Intent(this, DocumentAnalysisProgressActivity::class.java).apply {
            putExtra("file_url", fileUrl)
            putExtra("analysis_type", analysisType)
            putExtra("analysis_role", role)
        }

        
        resumeRefresh = true
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                c_2.w("DocumentAnalysis", "[分析流程] startActivity调用失败", e, "跳转失败: ")
                    .append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    
    /**
     * Cancelable link-entry dialog at 90% of the screen width. Confirm trims the text and rejects
     * only an empty result, keeping the dialog open. Any other text, whether it is a valid URL or
     * not, closes the dialog and is passed to uploadLink.
     */
    internal fun showLinkInputDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_link, null)
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        dialog.window?.let { c_2.z(0, it) }
        dialog.setOnShowListener {
            val metrics = resources.displayMetrics
            val dialogWidth = (metrics.widthPixels * 0.90).toInt()
            dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        
        val etLink = dialogView.findViewById<EditText>(R.id.et_link)
        val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
        
        btnCancel.setOnClickListener { dialog.dismiss() }
        
        btnConfirm.setOnClickListener {
            val link = etLink.text.toString().trim()
            if (link.isEmpty()) {
                Toast.makeText(this, "请输入链接", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            dialog.dismiss()
            // uploadLink repeats the login check before the link is shown.
            uploadLink(link)
        }
        
        dialog.show()
    }
    
    /**
     * Reads DISPLAY_NAME through the content resolver. It returns an empty string when the query
     * returns null or lacks the column. An empty cursor makes getString throw, and the catch turns
     * that, like any other query failure, into an empty string.
     */
    private fun getFileName(uri: Uri): String {
        var fileName = ""
        try {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    cursor.moveToFirst()
                    fileName = cursor.getString(nameIndex) ?: ""
                }
            }
        } catch (e: Exception) {
            return ""
        }
        return fileName
    }
    
    /**
     * Size in bytes from the opened descriptor's statSize. It returns 0 when the descriptor is
     * null or cannot be opened; statSize is -1 for descriptors that are not regular files. Both 0
     * and -1 pass the limit check in onFileChosen.
     */
    private fun getFileSize(uri: Uri): Long {
        try {
            contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                return pfd.statSize
            }
        } catch (e: Exception) {
            return 0L
        }
        return 0L
    }
    
    /**
     * Human-readable size using integer division, so values round down: 1023 gives "1023B", 1536
     * gives "1KB", and 1572864 gives "1MB". Sizes of 0 or -1 fall into the first branch and print
     * as bytes.
     */
    private fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> "${size / 1024}KB"
            size < 1024 * 1024 * 1024 -> "${size / (1024 * 1024)}MB"
            else -> "${size / (1024 * 1024 * 1024)}GB"
        }
    }
    
    internal fun showUploadChooser() {
        // Opens DialogHelper's upload chooser with a callback that starts MembershipActivity;
        // internal so code elsewhere in the module can trigger it.
        DialogHelper.showUploadChooser(this) { startActivity(Intent(this, MembershipActivity::class.java)) }
    }
    
    /**
     * Called from the progressLiveData observer; a null text shows the zero-of-zero default.
     */
    internal fun setPageCountText(text: String?) {
        binding.tvQuotaDisplay.text = text ?: "0份 / 0份"
    }

}
