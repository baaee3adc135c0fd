package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.R

/**
 * Binding for activity_document_analysis_report. The report screen and its helpers name several
 * views more than one way (and by the shrinker's letters); those names are getters on one view.
 */
class ActivityDocumentAnalysisReportBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    private fun <T : View> v(id: Int): T = rootView.findViewById(id)

    val topBar: LinearLayout = v(R.id.top_bar)
    val ivBack: ImageView = v(R.id.iv_back)
    val btnToolbarShare: ImageView = v(R.id.btn_toolbar_share)
    val ivShare: ImageView = v(R.id.iv_share)
    val ivDownload: ImageView = v(R.id.iv_download)
    val tabLayout: TabLayout = v(R.id.tab_layout)
    val infoBar: LinearLayout = v(R.id.info_bar)
    val nestedScroll: NestedScrollView = v(R.id.nested_scroll)
    val docInfoLayout: LinearLayout = v(R.id.doc_info_layout)
    val analysisTitle: TextView = v(R.id.analysis_title)
    val analysisDate: TextView = v(R.id.analysis_date)
    val analysisTypeTag: TextView = v(R.id.analysis_type_tag)
    val guidelineView: View = v(R.id.guideline_view)
    val reportLayout: LinearLayout = v(R.id.report_layout)
    val loadingState: LinearLayout = v(R.id.loading_state)
    val errorState: LinearLayout = v(R.id.error_state)
    val resultState: LinearLayout = v(R.id.result_state)
    val sectionsContainer: LinearLayout = v(R.id.sections_container)
    val qaLayout: LinearLayout = v(R.id.qa_layout)
    val bannerLayout: LinearLayout = v(R.id.banner_layout)
    val tvBanner: TextView = v(R.id.tv_banner)
    val tvQaEnded: TextView = v(R.id.tv_qa_ended)
    val rvQaHistory: RecyclerView = v(R.id.rv_qa_history)
    val layoutSuggestions: LinearLayout = v(R.id.layout_suggestions)
    val tvSuggestion1: TextView = v(R.id.tv_suggestion_1)
    val tvSuggestion2: TextView = v(R.id.tv_suggestion_2)
    val tvSuggestion3: TextView = v(R.id.tv_suggestion_3)
    val btnDocInfo: TextView = v(R.id.btn_doc_info)
    val btnScrollBottom: ImageView = v(R.id.btn_scroll_bottom)
    val reportActions: LinearLayout = v(R.id.report_actions)
    val fabAskQuestion: TextView = v(R.id.fab_ask_question)
    val attachButton: ImageView = v(R.id.attach_button)
    val etQuestion: EditText = v(R.id.et_question)
    val btnSendQuestion: TextView = v(R.id.btn_send_question)

    // Other names of the same views
    val analysisScrollView get() = nestedScroll
    val scrollView get() = nestedScroll
    val s get() = nestedScroll
    val a get() = nestedScroll
    val tvTitle get() = analysisTitle
    val reportProgress get() = reportLayout
    val progressBar get() = loadingState
    val progressLayout get() = loadingState
    val emptyState get() = errorState
    val reportContent get() = qaLayout
    val contentContainer get() = resultState
    val evaluationContainer get() = sectionsContainer
    val e get() = sectionsContainer
    val contentArea get() = qaLayout
    val d get() = bannerLayout
    val alertCard get() = bannerLayout
    val H get() = tvBanner
    @get:JvmName("getQaEndedView") val G get() = tvQaEnded
    val rvChat get() = rvQaHistory
    val qaRecyclerView get() = rvQaHistory
    val p get() = layoutSuggestions
    val A get() = tvSuggestion1
    val C get() = tvSuggestion2
    val D get() = tvSuggestion3
    val g get() = btnDocInfo
    val k get() = btnScrollBottom
    val questionInput get() = etQuestion
    val f get() = etQuestion
    val btnSend get() = btnSendQuestion
    val sendButton get() = btnSendQuestion
    val b get() = btnSendQuestion

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityDocumentAnalysisReportBinding(
            inflater.inflate(R.layout.activity_document_analysis_report, null, false) as LinearLayout
        )
    }
}
