package com.solvenia.vv.ui.document

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.AnalysisSection
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding

/**
 * Screen that renders an analysis report as a vertical list of section cards, one per
 * AnalysisSection, inside binding.sectionsContainer.
 */
class DocumentAnalysisReportActivity : AppCompatActivity() {

    /**
     * Must be assigned before addSectionView runs, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityDocumentAnalysisReportBinding
    /**
     * Lazy so the inflater is only created on first use, when the activity already has a context
     * to inflate with.
     */
    val inflater by lazy { LayoutInflater.from(this) }

    var documentId: String? = null
    var loaded = false
    var todo: TodoEntity? = null

    // Inflates a card for one analysis section, picks its title and style, and adds it
    // to the sections container when the section has content to show.
    fun addSectionView(section: AnalysisSection) {
        // Passing the container with attachToRoot = false gives the card the container's layout
        // params without adding it yet, so a card with nothing to show can be dropped. The cast
        // requires item_analysis_section's root to be a CardView, otherwise it throws
        // ClassCastException.
        val card: CardView = inflater.inflate(R.layout.item_analysis_section, binding.sectionsContainer, false) as CardView
        // All five ids must exist in item_analysis_section, because the views are used later
        // without null checks.
        val titleView = card.findViewById<TextView>(R.id.tv_section_title)
        val badgeView = card.findViewById<TextView>(R.id.tv_section_badge)
        val contentContainer = card.findViewById<LinearLayout>(R.id.container_section_content)
        val root = card.findViewById<LinearLayout>(R.id.layout_section_root)
        val iconView = card.findViewById<ImageView>(R.id.iv_section_icon)

        // Without an explicit title, the section type is mapped to a display name;
        // unknown types are shown as they are.
        val titleText = section.title ?: run {
            // Matching is on the lowercased type, so "Key_Risks" and "key_risks" get the same
            // title. lowercase() without arguments is locale-independent. Only a null title
            // triggers this lookup. Several keys share one display name, for example
            // paper_limitations and study_limitations. An unknown type is shown with its original
            // casing. A null type falls through to else, yields null and ends at the "未命名板块"
            // fallback.
            when (section.type?.lowercase()) {
                "policy_info" -> "政策文件"
                "improvement_needed" -> "需要改进"
                "evaluation_recommendation" -> "评估建议"
                "performance_design" -> "性能设计充分性"
                "strategic_recommendations" -> "战略建议"
                "business_model" -> "商业模式"
                "business_terms" -> "商务条款"
                "data_accuracy_issues" -> "数据准确性问题"
                "contract_clarity" -> "条款表述"
                "problem_solved" -> "解决的问题"
                "competitiveness_gaps" -> "竞争力差距"
                "improvements" -> "改进建议"
                "my_rights_obligations" -> "我的权利与义务"
                "core_content" -> "核心内容"
                "data_visualization" -> "数据可视化"
                "performance_indicators" -> "性能指标"
                "methodology_rigor" -> "研究方法严谨性"
                "support_contact" -> "支持方式"
                "key_risks" -> "关键风险"
                "key_requirements" -> "关键要求"
                "facts_reasons" -> "事实与理由"
                "testing_process" -> "测试/实验过程"
                "factual_completeness" -> "事实陈述完整性"
                "key_legal_issues" -> "关键法律问题"
                "paper_limitations" -> "研究局限"
                "suggestions" -> "优化建议"
                "market_pitch_strength" -> "市场机会论述说服力"
                "contract_completeness" -> "完整性检查"
                "financial_status" -> "财务状况"
                "logical_errors" -> "逻辑错误"
                "data_report_info" -> "数据报告"
                "implementation_considerations" -> "实施注意事项"
                "implementation_feasibility" -> "可实施性"
                "actionable_insights" -> "可执行的洞察"
                "threats" -> "市场威胁"
                "asset_liability" -> "资产负债"
                "data_completeness" -> "数据完整性"
                "improvement_priorities" -> "改进优先级"
                "data_trends" -> "数据趋势"
                "learning_insights" -> "学习启示"
                "key_milestones" -> "关键里程碑"
                "recommended_actions" -> "建议采取的行动"
                "document_summary" -> "文档概要"
                "data_sampling_adequacy" -> "数据样本充分性"
                "study_limitations" -> "研究局限"
                "financial_indicators" -> "财务指标"
                "team_intro" -> "团队介绍"
                "planning_gaps" -> "计划遗漏"
                "technical_proposal" -> "技术方案"
                "core_selling_points" -> "核心卖点"
                "research_question" -> "研究问题"
                "copy_appeal" -> "文案吸引力"
                "step_accuracy" -> "步骤准确性"
                "project_risks" -> "项目风险"
                "user_testimonials" -> "用户评价"
                "methodology" -> "研究方法"
                "methodology_quality" -> "方法论质量"
                "product_definition" -> "产品定义"
                "financial_strengths" -> "财务优势"
                "competitive_analysis_depth" -> "竞争分析深度"
                "experimental_design" -> "实验设计"
                "research_credibility" -> "研究可信度"
                "our_strengths" -> "我方优势"
                "negotiation_suggestions" -> "谈判建议"
                "common_problems" -> "常见问题"
                "architecture_overview" -> "架构概览"
                "breach_liability" -> "违约责任"
                "policy_measures" -> "政策措施"
                "opportunities" -> "市场机遇"
                "commercial_price" -> "商务报价"
                "research_findings" -> "主要发现"
                "contract_info" -> "合同信息"
                "industry_insights" -> "行业/市场洞察"
                "core_technologies" -> "核心技术"
                "our_weaknesses" -> "我方劣势"
                "clarity_concerns" -> "表述问题"
                "expected_outcomes" -> "预期效果"
                "compliance_issues" -> "合规问题"
                "data_gaps" -> "数据缺口"
                "user_stories" -> "用户故事"
                "resource_requirements" -> "资源需求"
                "pricing" -> "价格信息"
                "key_data_points" -> "核心数据要点"
                "manual_info" -> "说明书信息"
                "report_info" -> "报告信息"
                "missing_information" -> "缺失信息"
                "decision_recommendation" -> "购买建议"
                "my_action_items" -> "我的行动项"
                "scoring_advantages" -> "评分优势"
                "implementation_details" -> "实施细节"
                "team_strength" -> "团队能力评价"
                "how_to_purchase" -> "购买方式"
                "compliance_status" -> "合规检视"
                "compliance_risks" -> "合规风险"
                "bidder_qualification" -> "投标方资质"
                "market_opportunity" -> "市场机会"
                "user_research_coverage" -> "用户研究覆盖度"
                "legal_argument_strength" -> "法律论述质量"
                "logical_weaknesses" -> "逻辑缺陷"
                "architecture_design" -> "架构设计"
                "policy_objectives" -> "政策目标"
                "next_actions" -> "后续行动"
                "are_you_the_target" -> "是否符合目标"
                "clarity_issues" -> "表述问题"
                "risks" -> "风险提示"
                "todos" -> "待办事项"
                "litigation_prospects" -> "诉讼前景"
                "investment_risks" -> "投资风险"
                "technical_risks" -> "技术风险"
                "performance_expectations" -> "性能期望"
                "procedure_compliance" -> "程序合规性"
                "technical_advantages" -> "技术优势"
                "market_size" -> "市场规模"
                "feasibility_risks" -> "可行性风险"
                "key_points" -> "关键要点"
                "value_for_me" -> "文档价值"
                "measure_completeness" -> "政策措施完整性"
                "architecture_completeness" -> "架构设计完整性"
                "competitive_positioning" -> "竞争定位"
                "research_info" -> "研究信息"
                "scoring_criteria" -> "评分标准"
                "quick_start" -> "快速上手"
                "overview" -> "总体评估"
                "value_proposition" -> "核心价值主张"
                "content_completeness" -> "内容完整性"
                "security_considerations" -> "安全性设计"
                "scope_completeness" -> "范围完整性"
                "conclusion_accuracy" -> "结论准确性"
                "warnings_and_notices" -> "注意事项"
                "deliverables" -> "交付物"
                "paper_info" -> "论文"
                "case_info" -> "案件信息"
                "tech_selection" -> "技术选型"
                "promotion_info" -> "宣传资料"
                "funding_narrative" -> "融资故事清晰度"
                "professionalism_level" -> "专业性"
                "academic_compliance" -> "学术规范性"
                "calculation_errors" -> "计算错误"
                "cash_flow" -> "现金流"
                "financial_concerns" -> "财务风险"
                "legal_risks" -> "法律风险"
                "main_topic" -> "主要内容"
                "business_model_clarity" -> "商业模式清晰度"
                "core_features" -> "核心功能"
                "legal_citation_accuracy" -> "法律依据引用准确性"
                "practical_applications" -> "实际应用"
                "adjustments_needed" -> "需要调整"
                "project_info" -> "项目信息"
                "other_party_rights" -> "对方权利义务"
                "conclusion_support" -> "结论支撑"
                "product_info" -> "产品信息"
                "legal_compliance" -> "合规审查"
                "financial_expectations" -> "财务预期"
                "use_scenarios" -> "使用场景"
                "project_objectives" -> "项目目标"
                "evidence_organization" -> "证据组织质量"
                "objective_clarity" -> "政策目标清晰性"
                "innovation" -> "创新性评价"
                "target_audience" -> "目标人群"
                "implementation_risks" -> "实施风险"
                "financial_realism" -> "财务预测合理性"
                "data_reliability" -> "数据可信度"
                "main_measures" -> "主要措施"
                "scoring_disadvantages" -> "评分劣势"
                "contract_terms" -> "核心条款"
                "technical_requirements" -> "技术要求"
                "product_risks" -> "产品风险"
                "requirements_coverage" -> "招标要求覆盖度"
                "organization_structure" -> "结构设计"
                "project_milestones" -> "项目里程碑"
                "policy_coherence" -> "政策协调性"
                "qualification_proof" -> "资质证明"
                "my_role" -> "我的职责"
                "key_data_highlights" -> "关键数据"
                "action_plan" -> "行动计划"
                "risk_disclosure" -> "风险披露"
                "common_writing_problems" -> "写作问题"
                "opposition_weaknesses" -> "对方劣势"
                "analysis_methods" -> "分析方法"
                "problem_statement" -> "问题陈述"
                "data_collection_method" -> "数据采集方法"
                "organization_clarity" -> "组织清晰度"
                "bidding_info" -> "投标信息"
                "business_implications" -> "业务/决策指导意义"
                "impact_on_us" -> "政策影响"
                "improvement_actions" -> "改进行动"
                "rights_obligations" -> "权利义务"
                "evidence_list" -> "证据列表"
                "research_method" -> "研究方法"
                "action_items" -> "行动事项"
                "main_legal_arguments" -> "主要法律论点"
                "selling_points_strength" -> "卖点力度"
                "safety_and_warnings" -> "安全提示"
                "core_position" -> "核心诉求"
                "analysis_logic_strength" -> "分析逻辑严密性"
                "competitive_advantages" -> "竞争优势"
                "main_features" -> "主要功能"
                "truthfulness_check" -> "真实性检查"
                "conclusion_support_level" -> "结论支撑度"
                "research_compliance" -> "研究规范性"
                "market_analysis" -> "市场分析"
                "plan_info" -> "计划信息"
                "investment_recommendation" -> "投资建议"
                "market_size_accuracy" -> "市场规模准确性"
                "impact_assessment" -> "政策影响评估"
                "tech_selection_rationale" -> "技术选型合理性"
                "improvement_areas" -> "优化方向"
                else -> section.type
            }
        } ?: "未命名板块"

        // The title is set before styling and binding, so it is already in place if the card is
        // kept.
        titleView.text = titleText
        // Here the badge is always hidden. Anything that wants it visible has to change it after
        // this line.
        badgeView.visibility = View.GONE

        // Styling depends on both type and level. It runs before content is bound, so it also runs
        // on cards that are later discarded.
        applySeverityStyle(card, root, iconView, section.type, section.level)
        // A false result means the section has no content to show. The card is then never attached
        // and nothing is added to the container.
        if (!bindSection(contentContainer, section)) return
        // Cards are appended in call order, so the order of addSectionView calls decides the order
        // of sections on screen.
        binding.sectionsContainer.addView(card)
    }

}
