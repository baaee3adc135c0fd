package com.solvenia.vv.ui.document

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import app.document.analysis.SectionStyle
import app.voice.DocumentOperationType
import app.voice.UserInfoCache
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import com.solvenia.vv.ui.membership.MembershipActivity
import java.time.LocalDateTime
import java.util.Locale
import kotlinx.coroutines.launch

// This part of the report screen class covers the document-name update, session-info handling,
// the level cards and the text-building helpers. The members it relies on that are declared in
// other parts of the class:
//   fun formatDate(ms: Long): String
//   fun extractKeywordRanges(key: String, map: Map<String, Any?>): ArrayList<Any?>
//   fun dpToPx(f: Float): Int
//   fun resolveStyle(s: String, s1: String?): SectionStyle
//   fun buildMarkdownText(s: String, list: List<Any?>): SpannableStringBuilder
//   fun addInfoRow(layout: LinearLayout, s: String, o: Any?): Boolean
class DocumentAnalysisReportActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDocumentAnalysisReportBinding
    private lateinit var apiService: QuickNoteApiService

    private var documentId: String? = null

    private var contentLayout: LinearLayout? = null
    private var hiddenMessages: List<String> = emptyList()
    private var autoScroll = true

    private var excludedKeys: Set<String> = emptySet()
    private lateinit var levelStyleMap: Map<String, SectionStyle>
    private lateinit var defaultStyle: SectionStyle

    companion object {
        /**
         * 更新页面中"文档名称"一行的值
         */
        private fun updateDocumentName(context: DocumentAnalysisReportActivity, name: String) {
            // This does nothing until contentLayout is set. A row matches only if it has at least
            // two children, the key TextView first and the value second. Only the first row whose
            // key contains the label is updated.
            val layout = context.contentLayout ?: return

            // 遍历所有子视图
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)

                // 检查子视图是否是 LinearLayout (我们的键值对布局)
                if (child is LinearLayout && child.childCount >= 2) {
                    val keyView = child.getChildAt(0) as? TextView

                    // 检查是否是文档名称
                    if (keyView?.text?.toString()?.contains("文档名称") == true) {
                        val valueView = child.getChildAt(1) as? TextView
                        valueView?.text = name
                        return
                    }
                }
            }
        }

        /**
         * 应用会话信息到 UI
         */
        private fun applySessionInfo(context: DocumentAnalysisReportActivity, info: QaSessionInitResponse) {
            // 1. 处理过期时间提示
            if (info.expired) {
                context.binding.d.visibility = View.VISIBLE
                context.binding.H.text = "问答入口已结束并关闭"
                context.binding.G.visibility = View.VISIBLE
                // 禁用输入和发送
                context.binding.f.isEnabled = false
                context.binding.b.isEnabled = false
            } else if (info.expiryDays > 0) {
                context.binding.d.visibility = View.VISIBLE
                context.binding.H.text = "开启问答后，将在${info.expiryDays}天后关闭问答入口，请及时使用"
                context.binding.G.visibility = View.GONE
                // 启用输入和发送
                context.binding.f.isEnabled = true
                context.binding.b.isEnabled = true
            } else {
                context.binding.d.visibility = View.GONE
                context.binding.G.visibility = View.GONE
                // 启用输入和发送
                context.binding.f.isEnabled = true
                context.binding.b.isEnabled = true
            }

            // 2. 根据是否过期显示/隐藏推荐问题
            if (info.expired) {
                // 已过期：隐藏推荐问题
                context.binding.p.visibility = View.GONE
                // 重新布局 ScrollView 以填满空间
                context.binding.a.post { context.adjustScrollViewHeight() }
            } else {
                // 未过期：处理推荐问题
                val suggestions = info.questionExamples
                // At most the first three suggestions are bound. Slots beyond the list size keep
                // their previous text and listeners.
                if (suggestions != null && suggestions.isNotEmpty()) {
                    context.hiddenMessages = suggestions
                    context.binding.p.visibility = View.VISIBLE
                    // 显示第一条
                    if (suggestions.size > 0) {
                        context.binding.A.text = suggestions[0]
                        context.binding.A.setOnClickListener {
                            context.onSuggestionQuestionClick(suggestions[0])
                        }
                    }
                    // 显示第二条
                    if (suggestions.size > 1) {
                        context.binding.C.text = suggestions[1]
                        context.binding.C.setOnClickListener {
                            context.onSuggestionQuestionClick(suggestions[1])
                        }
                    }
                    // 显示第三条
                    if (suggestions.size > 2) {
                        context.binding.D.text = suggestions[2]
                        context.binding.D.setOnClickListener {
                            context.onSuggestionQuestionClick(suggestions[2])
                        }
                    }
                    // 问题列表已显示，重新布局 ScrollView
                    context.binding.a.post { context.adjustScrollViewHeight() }
                } else {
                    context.binding.p.visibility = View.GONE
                    // 重新布局 ScrollView 以填满空间
                    context.binding.a.post { context.adjustScrollViewHeight() }
                }
            }

            // 3. 处理滚动到底部按钮
            context.binding.k.setOnClickListener {
                // The target is the child's height minus the viewport height, which is the bottom
                // scroll offset. Auto-scroll is turned back on after the manual jump.
                context.binding.a.smoothScrollTo(0, context.binding.a.getChildAt(0).height - context.binding.a.height)
                context.autoScroll = true
                context.binding.k.visibility = View.GONE
            }
        }

        /**
         * 将 JSON Map 转换为 String key Map
         */
        private fun Any?.toStringKeyMap(): LinkedHashMap<String, Any?>? {
            if (this !is Map<*, *>) return null
            // A null key becomes an empty string. Keys whose string forms are equal collapse into
            // one entry, and the later value wins. Insertion order is kept.
            val result = LinkedHashMap<String, Any?>(this.size)
            this.forEach { (mapKey, mapValue) ->
                result[mapKey?.toString().orEmpty()] = mapValue
            }
            return result
        }
    }

    /**
     * 创建圆角背景
     */
    private fun createRoundedBackground(
        backgroundColor: Int,
        borderColor: Int,
        cornerRadiusDp: Float,
        borderWidthDp: Float
    ): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(cornerRadiusDp).toFloat()
            setColor(backgroundColor)
            // A border is drawn only for a positive width. Every caller here passes 0, so these
            // backgrounds have no stroke.
            if (borderWidthDp > 0) {
                setStroke(dpToPx(borderWidthDp), borderColor)
            }
        }
    }

    /**
     * 将本地会话信息缓存转换为 QaSessionInitResponse
     */
    private fun QaSessionInfoEntity.toSessionResponse(): QaSessionInitResponse {
        val now = System.currentTimeMillis()
        // A null endTime never expires. Otherwise the session expires only when now is strictly
        // later than endTime.
        val isExpired = endTime?.let { now > it } ?: false

        // 解析 questionExamples JSON 字符串为 List<String>
        val examplesList = if (questionExamples.isNotBlank()) {
            try {
                val gson = Gson()
                val type = object : TypeToken<List<String>>() {}.type
                // JSON null yields null, which becomes an empty list. A parse failure is caught
                // below, so bad stored data never throws here.
                gson.fromJson<List<String>>(questionExamples, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

        // Building the response also overwrites hiddenMessages, so calling this changes screen
        // state as a side effect.
        return QaSessionInitResponse(
            expired = isExpired,
            expiryDays = expiryDays,
            questionExamples = examplesList,
            null,
            null
        ).also {
            // 更新 hiddenMessages
            hiddenMessages = examplesList
        }
    }

    // ---------------- Document Information --------------------
    /**
     * 更新文档信息按钮状态
     * 当文档信息卡片进入可见区域时显示按钮
     */
    private fun updateDocInfoButton(scrollY: Int) {
        // 找到"文档信息"卡片
        var docInfoCard: View? = null
        for (i in 0 until binding.e.childCount) {
            val child = binding.e.getChildAt(i)
            val title = child.findViewById<TextView>(R.id.tv_section_title)
            // The card is found by exact title text. If no card has that title, the button stays
            // hidden.
            if (title?.text == "文档信息") {
                docInfoCard = child
                break
            }
        }

        if (docInfoCard != null) {
            // 获取容器与卡片在屏幕上的位置
            val scrollViewRect = IntArray(2)
            binding.e.getLocationOnScreen(scrollViewRect)

            val cardRect = IntArray(2)
            docInfoCard.getLocationOnScreen(cardRect)

            // 计算可见阈值
            val visibilityThreshold = scrollY + binding.s.height * 0.7f

            // 计算卡片相对于容器的位置
            val cardTopRelative = cardRect[1] - scrollViewRect[1]
            val cardBottomRelative = cardTopRelative + docInfoCard.height

            // 检查卡片是否进入可见区域
            val isCompletelyVisible = cardBottomRelative > visibilityThreshold &&
                    cardTopRelative < (scrollY + binding.s.height)

            if (isCompletelyVisible) {
                binding.g.visibility = View.VISIBLE
            } else {
                binding.g.visibility = View.GONE
            }
        } else {
            binding.g.visibility = View.GONE
        }
    }

    private fun exportSummary(shouldSaveAISummary: Boolean) {
        val currentUser = UserInfoCache.getInstance(this).getCachedUserInfo()
        // Membership needs a non-FREE subscription and an expiry strictly after now. A missing
        // user or a null expiry counts as not a member.
        val isCurrentlyMember = currentUser != null && currentUser.subscriptionType != SubscriptionType.FREE &&
                currentUser.memberExpireTime?.isAfter(LocalDateTime.now()) == true
        // The id is read before the coroutine starts, so the task uses the value current at tap
        // time.
        val id = documentId
        val operationType = DocumentOperationType.EXPORT_DOCUMENT_SUMMARY
        lifecycleScope.launch {
            exportSummaryTask(
                isCurrentlyMember,
                id,
                operationType,
                shouldSaveAISummary)
        }
    }

    private fun askQuestion() {
        val id = documentId
        // A null or blank id never starts the task. The user is sent to the membership screen
        // instead.
        if (id.isNullOrBlank()) {
            Toast.makeText(this, "请升级后使用", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, MembershipActivity::class.java))
            return
        }

        lifecycleScope.launch {
            askQuestionTask(id)
        }
    }

    private fun createTextView(text: String?, keywordRanges: List<Any?>): TextView? {
        val trimmedText = text?.trim()
        // Null or whitespace-only text yields no view, so callers must handle null.
        if (trimmedText.isNullOrEmpty()) return null
        val spannableText = buildMarkdownText(trimmedText, keywordRanges)
        return TextView(this).apply {
            setText(spannableText, TextView.BufferType.SPANNABLE)
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            textSize = 14f
            setLineSpacing(0f, 1.2f)
        }
    }

    /**
     * "风险项"每个item一个item容器
     */
    private fun createLevelCard(key: String, map: Map<String, Any?>): LinearLayout? {
        val level = map["level"]?.toString()
        val style = resolveStyle(key, level)

        var hasContent = false

        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, dpToPx(10f))
            }

            val backgroundColorRaw = ContextCompat.getColor(context, style.backgroundColorRes)
            // Only background_secondary stays fully opaque. Every other style colour gets alpha
            // 235 of 255, about 92% opacity.
            val baseColor = if (backgroundColorRaw == ContextCompat.getColor(
                    context,
                    R.color.background_secondary
                )
            ) {
                backgroundColorRaw
            } else {
                ColorUtils.setAlphaComponent(backgroundColorRaw, 235)
            }
            val borderColor = ContextCompat.getColor(context, style.borderColorRes)

            background = createRoundedBackground(
                backgroundColor = baseColor,
                borderColor = borderColor,
                cornerRadiusDp = 10f,
                borderWidthDp = 0f
            )
            setPadding(dpToPx(12f), dpToPx(10f), dpToPx(12f), dpToPx(10f))

            // The title falls back from title to action to task, skipping blank values. A blank
            // task still reaches this point, and the isNullOrBlank check below then drops it.
            val title = map["title"]?.toString()?.takeIf { it.isNotBlank() }
                ?: map["action"]?.toString()?.takeIf { it.isNotBlank() }
                ?: map["task"]?.toString()
            val description = map["description"]?.toString()?.takeIf { it.isNotBlank() }

            // 1. Title
            if (!title.isNullOrBlank()) {
                val text = buildMarkdownText(
                    title,
                    extractKeywordRanges("title", map)
                )
                addView(TextView(context).apply {
                    setText(text, TextView.BufferType.SPANNABLE)
                    // 使用主要文本颜色
                    setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                    textSize = 15f
                    setTypeface(typeface, Typeface.BOLD)
                })
                hasContent = true
            }

            // 2. Level Chip (显示在标题下方)
            if (!level.isNullOrBlank()) {
                // Locale.ROOT keeps the lowercasing the same under every device locale. An unknown
                // level is shown as the raw value.
                val cleanLevel = when(level.lowercase(Locale.ROOT)) {
                    "high", "danger" -> "高风险"
                    "medium", "warning" -> "中风险"
                    "low" -> "低风险"
                    "success" -> "已完成"
                    else -> level
                }

                // This chip uses the same opacity rule as the card background. Its text and border
                // both take the icon tint.
                val chipBaseColor = ContextCompat.getColor(context, style.backgroundColorRes)
                val chipBackgroundColor =
                    if (chipBaseColor == ContextCompat.getColor(context, R.color.background_secondary)) {
                        chipBaseColor
                    } else {
                        ColorUtils.setAlphaComponent(chipBaseColor, 235)
                    }
                val chipBorderColor = ContextCompat.getColor(context, style.iconTintRes)
                val chipTextColor = ContextCompat.getColor(context, style.iconTintRes)

                addView(TextView(context).apply {
                    text = cleanLevel
                    textSize = 12f
                    setTextColor(chipTextColor)
                    background = createRoundedBackground(
                        backgroundColor = chipBackgroundColor,
                        borderColor = chipBorderColor,
                        cornerRadiusDp = 8f,
                        borderWidthDp = 0f
                    )
                    setPadding(dpToPx(6f), dpToPx(2f), dpToPx(6f), dpToPx(2f))
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // 添加顶部间距，与上面的标题区分开
                        setMargins(0, dpToPx(6f), 0, 0)
                    }
                })
                hasContent = true
            }

            // 3. Description
            if (description != null) {
                val text = buildMarkdownText(
                    description,
                    extractKeywordRanges("description", map)
                )
                addView(TextView(context).apply {
                    setText(text, TextView.BufferType.SPANNABLE)
                    // 使用次要文本颜色
                    setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                    textSize = 14f
                    setLineSpacing(0f, 1.2f)
                    setPadding(0, dpToPx(4f), 0, 0) // Top padding
                })
                hasContent = true
            }

            // 4. Standard Information Rows
            // 过滤掉已经作为 Title, Level, Description 展示过的字段
            val displayItems = LinkedHashMap<String, Any?>()
            map.forEach { (k, v) ->
                val lowerK = k.lowercase(Locale.ROOT)
                // 检查系统字段
                if (!excludedKeys.contains(lowerK)) {
                    displayItems[k] = v
                }
            }

            displayItems.forEach { (k, v) ->
                if (addInfoRow(this, k.toString(), v)) hasContent = true
            }
        }.takeIf { hasContent }
    }
}
