package com.solvenia.vv.ui.document

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.document.analysis.ReportActionLambda
import app.document.analysis.ReportClickListener
import app.document.analysis.ReportScrollListener
import app.document.analysis.ReportTabListener
import app.document.analysis.LoadAnalysisReportCoroutine
import app.document.analysis.QaMessageAdapter
import app.document.analysis.ReportViewTask
import app.voice.AuthTokenStore
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.service.EventReportService
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class DocumentAnalysisReportActivity : AppCompatActivity() {
    lateinit var binding: ActivityDocumentAnalysisReportBinding

    var documentId: String? = null
    var analysisType: String? = null
    var analysisResponse: DocumentAnalysisResponse? = null
    val qaAdapter = QaMessageAdapter(this)
    var apiService: QuickNoteApiService? = null
    /**
     * Bound to the main looper so posted tasks run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var pendingRunnable: ReportViewTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentAnalysisReportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        apiService = KoinJavaComponent.get<QuickNoteApiService>(QuickNoteApiService::class.java)
        documentId = intent.getStringExtra("note_id")
        analysisType = intent.getStringExtra("analysis_type")

        val initial = intent.getParcelableExtra<DocumentAnalysisResponse>("extra_initial_detail")
        analysisResponse = initial
        // With an initial response the report renders at once and the loading state is cleared
        // before any fetch.
        if (initial != null) {
            bindReport(initial)
            setLoadingState(false)
        }

        binding.ivBack.setOnClickListener(ReportClickListener(this, 1))
        binding.ivShare.setOnClickListener(ReportClickListener(this, 2))
        binding.ivDownload.setOnClickListener(ReportClickListener(this, 3))

        binding.tabLayout.apply {
            // Start from a known state so exactly these two tabs and one listener exist.
            clearOnTabSelectedListeners()
            removeAllTabs()
            val tabDoc = newTab().setText("智能总结")
            val tabQa = newTab().setText("智能问答 \uD83D\uDD25")
            addTab(tabDoc)
            addTab(tabQa)
            // The listener is registered before selectTab so the default selection goes through
            // it.
            addOnTabSelectedListener(ReportTabListener(this@DocumentAnalysisReportActivity))
            // 默认选中文档通道
            selectTab(tabDoc)
        }
        showResultState()
        // QA列表
        binding.rvQaHistory.apply {
            layoutManager = LinearLayoutManager(this@DocumentAnalysisReportActivity).apply {
                reverseLayout = false      // 新消息在底部
                stackFromEnd = false       // 初始从顶开始（如需底部开始可设为 true）
            }
            adapter = qaAdapter

            addOnScrollListener(QaListScrollListener(this@DocumentAnalysisReportActivity))
        }

        binding.btnSendQuestion.setOnClickListener(ReportClickListener(this, 0))

        binding.nestedScroll.setOnScrollChangeListener(ReportScrollListener(this))
        binding.fabAskQuestion.setOnClickListener(ReportClickListener(this, 4))

        val skipFetch = intent.getBooleanExtra("extra_skip_fetch", false)
        // The fetch is skipped only when the caller asked for it and also supplied an initial
        // response; otherwise a noteId is required.
        if (skipFetch && analysisResponse != null) {
            // 不拉取，直接渲染
        } else{
            val noteId = documentId
            // Without a noteId nothing can be loaded, so the screen closes instead of showing an
            // empty report.
            if (noteId.isNullOrBlank()) {
                Toast.makeText(this, "缺少noteId，无法加载分析结果", Toast.LENGTH_LONG).show()
                finish()
            } else {
                lifecycleScope.launch(
                    block = LoadAnalysisReportCoroutine(this@DocumentAnalysisReportActivity, noteId)
                )
            }
        }
        // Analytics are best effort: any exception from resolving or enqueueing the event is
        // swallowed so it never blocks the screen. A missing noteId is sent as an empty string.
        try {
            KoinJavaComponent.get<EventReportService>(EventReportService::class.java).enqueueEvent(
                eventKey = "点击文档分析-查看结果",
                pageName = DocumentAnalysisReportActivity::class.java.simpleName,
                extra = mapOf("noteId" to (documentId.orEmpty())),
                userId = KoinJavaComponent.get<AuthTokenStore>(AuthTokenStore::class.java).getUserId()
            )
        }catch (e: Exception){
            // 埋点上报失败时忽略
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drop any queued ReportViewTask so it cannot run against this activity after it is
        // destroyed.
        pendingRunnable?.let { entry -> handler.removeCallbacks(entry) }
        pendingRunnable = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This request code must match the one passed when the permission was requested, or the
        // result is ignored.
        if (requestCode == 10001) {
            val onGranted: () -> Unit = ReportActionLambda(this, 1)
            val onDenied: () -> Unit = ReportActionLambda(this, 2)
            // An empty grantResults array counts as denied, as does a denial of the first
            // permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onGranted.invoke()
            } else {
                onDenied.invoke()
            }
        }
    }

    /**
     * Adds nothing and returns false when the value's display text is blank, so callers can tell
     * whether a row was shown.
     */
    fun addInfoRow(parent: LinearLayout, key: String, value: Any?): Boolean {
        val text = value.toDisplayText()
        if (text.isBlank()) return false

        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, dpToPx(2f), 0, dpToPx(2f))
        }
        val title = translateReportKey(key)
        val keyView = TextView(this).apply {
            this.text = "$title："
            setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            textSize = 13f
        }
        val valueView = TextView(this).apply {
            val parsed = parseMarkdownToSpannedFallback(text, null)
            setText(parsed, TextView.BufferType.SPANNABLE)
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            textSize = 13f
            setLineSpacing(0f, 1.2f)
        }
        row.addView(keyView)
        row.addView(valueView)
        parent.addView(row)
        return true
    }

}
