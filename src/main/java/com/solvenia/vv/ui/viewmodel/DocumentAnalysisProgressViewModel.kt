/*
 * Simulates a document analysis: after a fixed 7-second wait it wraps the given text in a
 * DocumentAnalysisResult with preset findings, risks, suggestions, tasks and Q&A pairs, posts it
 * and marks completion. Each piece of state is one private MutableLiveData published both
 * read-only and, through a second set of names, writable, so AnalyzeDocumentCoroutine can update
 * it from outside.
 */
package com.solvenia.vv.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.AnalyzeDocumentCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import app.viewmodel.tasks.DocumentAnalysisResult
import app.viewmodel.tasks.QaItem

/**
 * 文档分析服务进度 ViewModel
 */
class DocumentAnalysisProgressViewModel : ViewModel() {

    // 当前进度
    private val _progress = MutableLiveData<Int>()
    val progress: LiveData<Int> = _progress

    // 当前步骤
    private val _currentStep = MutableLiveData<Int>()
    val currentStep: LiveData<Int> = _currentStep

    // 是否已完成
    private val _isCompleted = MutableLiveData<Boolean>()
    val isCompleted: LiveData<Boolean> = _isCompleted

    // 分析结果
    private val _result = MutableLiveData<DocumentAnalysisResult?>()

    // 错误信息
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Set synchronously with value, so observers see progress 0, step 1 and not completed before
     * any analysis starts.
     */
    init {
        _progress.value = 0
        _currentStep.value = 1
        _isCompleted.value = false
    }

    /**
     * 开始分析
     */
    suspend fun startAnalysis(documentText: String) {
        // The three waits add up to 7000 ms; delay suspends without blocking a thread, so the
        // caller's coroutine can be cancelled during any of them.
        delay(2000)  // 模拟处理时间
        delay(3000)
        delay(2000)

        // 生成结果
        val result = DocumentAnalysisResult(
            documentText,
            listOf(
                "项目预算控制在50万元以内",
                "开发周期预计6个月",
                "需要3名开发人员参与"
            ),
            listOf(
                "预算可能超出预期",
                "技术难点需要额外评估"
            ),
            listOf(
                "建议增加风险评估环节",
                "优化人员配置方案"
            ),
            listOf(
                "制定详细的项目计划",
                "评估技术可行性",
                "准备预算申请材料"
            ),
            listOf(
                QaItem(
                    question = "这个项目的预算是多少？",
                    answer = "项目预算控制在50万元以内"
                ),
                QaItem(
                    question = "开发周期是多久？",
                    answer = "预计开发周期为6个月"
                )
            )
        )

        // postValue is used because the caller's dispatcher is not known here; the result is
        // posted before the completion flag.
        _result.postValue(result)
        _isCompleted.postValue(true)
    }

    // The names the upload screen (DocumentUploadProgressActivity, ProgressTicker) and
    // AnalyzeDocumentCoroutine use for the same state.
    val progressView: LiveData<Int> get() = progress
    val stepView: LiveData<Int> get() = currentStep
    val completedView: LiveData<Boolean> get() = isCompleted
    val errorView: LiveData<String?> get() = error
    /**
     * These mutable aliases return the same private objects, so a write through them reaches
     * observers of progressView and of progress alike.
     */
    val progressData: MutableLiveData<Int> get() = _progress
    val stepData: MutableLiveData<Int> get() = _currentStep
    val completedData: MutableLiveData<Boolean> get() = _isCompleted
    val errorData: MutableLiveData<String?> get() = _error

    /** The analysis the upload screen starts once its file is up: runs in the background, a failure goes to errorData. */
    fun startAnalysis(fileUri: String, analysisType: String) {
        viewModelScope.launch(block = AnalyzeDocumentCoroutine(this, fileUri))
    }

    /**
     * A single String argument resolves to the suspending overload above, not to the one that
     * launches AnalyzeDocumentCoroutine.
     */
    suspend fun runAnalysis(text: String) = startAnalysis(text)
}
