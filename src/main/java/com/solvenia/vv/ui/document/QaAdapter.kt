/*
 * Shows a question-and-answer conversation where every row uses one layout holding a user card and
 * an assistant card, and the message role picks which card is visible. Assistant text goes through
 * stripMarkdown, and unless it matches a known hint or error phrase it gets a small grey
 * AI-generated note appended when the channel config enables it. Both roles show the timestamp as
 * local HH:mm.
 */
package com.solvenia.vv.ui.document

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.voice.LimitsConfigManager
import com.bumptech.glide.MiscUtils
import com.solvenia.vv.R
import com.solvenia.vv.data.model.QaMessage
import com.solvenia.vv.databinding.ItemQaMessageBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 问答消息列表适配器
 * 负责展示文档问答的对话历史，区分渲染用户提问和 AI 回答的卡片样式
 * 同时在回答文本末尾追加 AI 生成声明
 *
 * @property messages 当前会话的问答消息列表
 */
class QaAdapter(
    var messages: List<QaMessage> = emptyList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 问答消息项 ViewHolder
     * 持有布局绑定实例，用于直接操作卡片控件内容
     */
    class QaViewHolder(val binding: ItemQaMessageBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * 创建条目视图
     *
     * @param parent 父容器视图。
     * @param viewType 布局排版标识标签。
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        /**
         * viewType is ignored because every row inflates the same layout; attachToRoot is false
         * since RecyclerView attaches the view itself.
         */
        val binding = ItemQaMessageBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false
        )
        return QaViewHolder(binding)
    }

    /**
     * 绑定消息数据
     * 按角色（user / assistant）切换卡片样式；对于 AI 回答，提示类文本不追加 AI 生成声明
     *
     * @param holder 承载条目的 ViewHolder 实例。
     * @param position 列表中的索引位置。
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns QaViewHolder.
        val qaHolder = holder as QaViewHolder
        val message = messages.get(position)
        val binding = qaHolder.binding

        // A role other than "user" or "assistant" matches neither branch, so a recycled view keeps
        // the cards and text of its previous row.
        if ("user" == message.role) {
            binding.cardUser.setVisibility(View.VISIBLE)
            binding.cardAssistant.setVisibility(View.GONE)
            binding.tvUserMessage.setText(message.content)

            // Date takes epoch milliseconds and formats them in the device time zone, such as
            // "14:05".
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            binding.tvUserTime.setText(sdf.format(Date(message.timestamp)))
        } else if ("assistant" == message.role) {
            binding.cardUser.setVisibility(View.GONE)
            binding.cardAssistant.setVisibility(View.VISIBLE)

            val displayContent = MiscUtils.stripMarkdown(message.content)

            // Three phrases match as substrings and the system error phrase must match exactly;
            // any match leaves the text without the note.
            val isHintText = displayContent.contains("准备中请稍等") ||
                    displayContent.contains("思考中") ||
                    displayContent == "系统错误，请重试" ||
                    displayContent.contains("当前问答服务异常")

            val aigcLabelEnabled = LimitsConfigManager.Companion.getInstance(binding.root.getContext())
                .isAigcLabelEnabledForChannel()

            if (!isHintText && aigcLabelEnabled) {
                // 尾部灰色小字："（内容由Ai生成）"
                val appendText = "（内容由Ai生成）"
                val spannable = SpannableStringBuilder(displayContent)
                spannable.append(" ")
                // The span starts after the added space: for the answer "答案" the span covers 3 to
                // 12, so the answer and the space stay unstyled.
                val appendStart = spannable.length
                spannable.append(appendText)
                val appendEnd = spannable.length
                val context = binding.root.getContext()
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_hint)),
                    appendStart,
                    appendEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The true flag makes 12 a dp size; EXCLUSIVE_EXCLUSIVE keeps text inserted at
                // either edge outside the span.
                spannable.setSpan(
                    AbsoluteSizeSpan(12, true),
                    appendStart,
                    appendEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.tvAssistantMessage.setText(spannable)
            } else {
                // 提示文本或AI生成标签未开启：直接显示
                binding.tvAssistantMessage.setText(displayContent)
            }

            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            binding.tvAssistantTime.setText(sdf.format(Date(message.timestamp)))
        }
    }

    /**
     * 获取消息条目总数
     *
     * @return 消息集合大小
     */
    override fun getItemCount(): Int {
        return messages.size
    }

}
