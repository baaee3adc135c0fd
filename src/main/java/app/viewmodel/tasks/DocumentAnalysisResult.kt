package app.viewmodel.tasks

// ==================== 文档分析结果数据类 ====================

data class DocumentAnalysisResult(
    val documentTitle: String = "示例文档.pdf",
    val analysisType: String,           // 分析类型
    val overallScore: Int = 85,
    val keyPoints: List<String>,        // 核心要点
    val riskWarnings: List<String>,     // 风险提示
    val optimizationSuggestions: List<String>,  // 优化建议
    val todoItems: List<String>,        // 行动清单
    val smartQA: List<String>           // 智能问答
) {
    /** DocumentAnalysisProgressViewModel's form: the document, the four lists, and the questions with their answers. */
    constructor(
        documentTitle: String,
        keyPoints: List<String>,
        riskWarnings: List<String>,
        optimizationSuggestions: List<String>,
        todoItems: List<String>,
        qaItems: List<QaItem>
    ) : this(documentTitle = documentTitle, analysisType = "通用分析", keyPoints = keyPoints, riskWarnings = riskWarnings,
        optimizationSuggestions = optimizationSuggestions, todoItems = todoItems,
        smartQA = qaItems.map { it.question + "\n" + it.answer })
}
