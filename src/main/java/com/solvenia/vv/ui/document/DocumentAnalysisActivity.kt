/*
 * Lets the user pick a document and an analysis category, then hands the file to the progress
 * screen. onCreate inflates the binding, creates the ViewModel and QuotaManager, gives every click
 * target a CategoryClickListener built with this activity and an integer code, and then registers
 * the LiveData observers. selectAnalysisType stores the chosen type and then either shows a quota
 * toast or calls startAnalysis, which runs DocumentQuotaCheck in a coroutine scope that onDestroy
 * cancels. A file returned under request code 1001 reaches onActivityResult, which checks its size
 * and extension before starting DocumentAnalysisProgressActivity with the URI and the type.
 */
package com.solvenia.vv.ui.document

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.solvenia.vv.databinding.ActivityDocumentAnalysisBinding
import com.solvenia.vv.ui.viewmodel.DocumentAnalysisViewModel

import app.document.analysis.CategoryClickListener
import app.document.analysis.DocumentQuotaCheck
import app.document.analysis.LiveDataObserverCallback

import app.tasks.ObserverFunctionWrapper

import app.voice.QuotaManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel

class DocumentAnalysisActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * binding, viewModel and helper are lateinit and first assigned in onCreate, so any method
     * that reads them before onCreate runs throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDocumentAnalysisBinding
    lateinit var viewModel: DocumentAnalysisViewModel
    lateinit var helper: QuotaManager

    // 当前的分析类型
    var analysisType: String? = null

    /**
     * Runs on the main thread and is cancelled in onDestroy, so a coroutine launched by
     * startAnalysis is cancelled together with the activity.
     */
    private val analysisScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 使用ViewBinding
        binding = ActivityDocumentAnalysisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化ViewModel和Helper
        viewModel = ViewModelProvider(this)[DocumentAnalysisViewModel::class.java]
        helper = QuotaManager(this)

        // 初始设置"加载中..."作为占位文字
        binding.tvQuotaDisplay.text = "加载中..."

        // 设置返回按钮
        binding.ivBack.setOnClickListener(
            CategoryClickListener(
                this,
                0
            )
        )

        // 设置文件上传区域
        binding.uploadCard.setOnClickListener(
            CategoryClickListener(
                this,
                6
            )
        )

        // The upload card and this button each get their own listener instance, with codes 6 and
        // 7.
        binding.btnSelectFile.setOnClickListener(
            CategoryClickListener(
                this,
                7
            )
        )

        // 设置分析类型卡片点击事件
        binding.cardContractReview.setOnClickListener(
            CategoryClickListener(
                this,
                8
            )
        )

        binding.cardProductDocument.setOnClickListener(
            CategoryClickListener(
                this,
                9
            )
        )

        binding.cardProjectDocument.setOnClickListener(
            CategoryClickListener(
                this,
                10
            )
        )

        binding.cardFinancialAnalysis.setOnClickListener(
            CategoryClickListener(
                this,
                11
            )
        )

        binding.cardBiddingDocument.setOnClickListener(
            CategoryClickListener(
                this,
                12
            )
        )

        binding.cardLegalDocument.setOnClickListener(
            CategoryClickListener(
                this,
                13
            )
        )

        binding.cardTechnicalSolution.setOnClickListener(
            CategoryClickListener(
                this,
                14
            )
        )

        // Category card codes run from 8 to 14 above and then from 1 to 5 for the last five cards.
        // The back button holds 0 and the upload controls hold 6 and 7, so each view here has a
        // distinct code.
        binding.cardBusinessPlan.setOnClickListener(
            CategoryClickListener(
                this,
                1
            )
        )

        binding.cardResearchReport.setOnClickListener(
            CategoryClickListener(
                this,
                2
            )
        )

        binding.cardPolicyDocument.setOnClickListener(
            CategoryClickListener(
                this,
                3
            )
        )

        binding.cardMarketResearch.setOnClickListener(
            CategoryClickListener(
                this,
                4
            )
        )

        binding.cardGeneralAnalysis.setOnClickListener(
            CategoryClickListener(
                this,
                5
            )
        )

        // 观察ViewModel中的LiveData
        setupObservers()
    }

    /**
     * 选择分析类型
     */
    fun selectAnalysisType(type: String) {
        // The type is stored before the gate check, so even when the toast blocks analysis, a file
        // picked later still carries this type in onActivityResult.
        analysisType = type
        // Only a value of exactly true blocks the analysis; a null or false errorLiveData value
        // lets startAnalysis run.
        val isAdvancedAnalysis =
            viewModel.errorLiveData.value == true

        if (isAdvancedAnalysis) {
            Toast.makeText(this, "本月免费额度已用完，请升级会员", Toast.LENGTH_LONG).show()
        } else {
            startAnalysis()
        }
    }

    /**
     * 开始分析流程
     */
    fun startAnalysis() {
        // Each call launches a new coroutine, and the only thing that runs inside it is the
        // DocumentQuotaCheck constructor, which receives the activity.
        analysisScope.launch {
            DocumentQuotaCheck(this@DocumentAnalysisActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // All three conditions must hold, so a cancelled picker or a different request code leaves
        // the screen unchanged. A null data.data also does nothing, because the let block below is
        // then skipped.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            val selectedUri = data.data

            // 验证文件大小（限制50MB以内）
            selectedUri?.let { uri ->
                // 无法读取文件大小时不做限制
                val fileSizeValid = try {
                    // statSize is compared with 50 * 1024 * 1024 = 52,428,800 bytes, so a file of
                    // exactly that size passes and one byte more is rejected. A null descriptor or
                    // any exception counts as valid, and ParcelFileDescriptor reports -1 for an
                    // unknown size, which also passes.
                    contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                        // 获取文件大小
                        val size = pfd.statSize
                        size <= 50 * 1024 * 1024 // 50MB限制
                    } ?: true
                } catch (e: Exception) {
                    true
                }

                if (!fileSizeValid) {
                    Toast.makeText(this, "文件大小不能超过50MB", Toast.LENGTH_SHORT).show()
                    // This return leaves onActivityResult entirely, so no progress screen is
                    // started.
                    return
                }

                // 验证文件格式
                val fileName = try {
                    // The name comes from OpenableColumns.DISPLAY_NAME. A null cursor, a missing
                    // column or a null value yields "". If moveToFirst finds no row, getString
                    // throws, and the catch also yields "".
                    contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIndex >= 0) {
                            cursor.moveToFirst()
                            cursor.getString(nameIndex) ?: ""
                        } else ""
                    } ?: ""
                } catch (e: Exception) {
                    ""
                }

                // This takes the text after the last dot and lowercases it. "Report.Final.PDF"
                // gives "pdf" and passes. A name with no dot gives an empty extension and is
                // rejected, as is a name the lookup above could not read.
                val fileExtension = fileName.substringAfterLast('.', "").lowercase()
                val validExtensions = listOf("pdf", "doc", "docx", "txt")

                if (fileExtension !in validExtensions) {
                    Toast.makeText(this, "仅支持PDF、Word、TXT格式", Toast.LENGTH_SHORT).show()
                    return
                }


                // 获取当前选择的分析类型
                val currentAnalysisType = analysisType ?: "通用分析"

                // 启动进度页面
                val intent = Intent(this, DocumentAnalysisProgressActivity::class.java)
                // The URI is passed in its string form. A null analysisType has already been
                // replaced by the general-analysis label before it goes into the analysis_type
                // extra.
                intent.putExtra("file_uri", uri.toString())
                intent.putExtra("analysis_type", currentAnalysisType)
                // This activity is not finished here, so it stays beneath the progress screen.
                startActivity(intent)
            }
        }
    }

    /**
     * 设置ViewModel的观察者
     */
    private fun setupObservers() {
        // 观察进度更新
        viewModel.progressLiveData.observe(this, ObserverFunctionWrapper(5, LiveDataObserverCallback(this, 0)))

        // 观察加载状态
        viewModel.loadingLiveData.observe(this, ObserverFunctionWrapper(5, LiveDataObserverCallback(this, 1)))

        // 观察结果状态
        viewModel.resultLiveData.observe(this, ObserverFunctionWrapper(5, LiveDataObserverCallback(this, 2)))
    }

    /**
     * 销毁活动
     */
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the coroutine started by startAnalysis if it is still active.
        analysisScope.cancel()

        // Listeners are cleared on the back button, the two upload controls and the first three
        // category cards. Any exception is logged under the DocumentAnalysisActivity tag instead
        // of being thrown.
        try {
            // 移除按钮事件监听器
            binding.ivBack.setOnClickListener(null)
            binding.uploadCard.setOnClickListener(null)
            binding.btnSelectFile.setOnClickListener(null)
            binding.cardContractReview.setOnClickListener(null)
            binding.cardProductDocument.setOnClickListener(null)
            binding.cardProjectDocument.setOnClickListener(null)

            // 清除根视图动画
            binding.root.clearAnimation()
        } catch (e: Exception) {
            Log.e("DocumentAnalysisActivity", "清理资源失败", e)
        }
    }
}
