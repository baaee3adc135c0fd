/*
 * Renders quota usage records in a ListAdapter that diffs items with QuotaUsageLogDiffCallback.
 * For each row, onBindViewHolder reformats the creation time, decides whether the record added or
 * used quota, builds a quantity string whose unit depends on actionType, and picks the remark
 * text. appendItems grows the list as pages arrive.
 */
package com.solvenia.vv.ui.quota

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuotaUsageLogResponse
import java.text.SimpleDateFormat
import java.util.Locale
import bralerix.QuotaUsageLogDiffCallback

/**
 * 配额使用记录适配器
 */
class QuotaLogAdapter(
    private val onItemClick: (QuotaUsageLogResponse) -> Unit
) : ListAdapter<QuotaUsageLogResponse, RecyclerView.ViewHolder>(QuotaUsageLogDiffCallback()) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quota_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        val viewHolder = holder as ViewHolder
        val item = getItem(position)

        // 格式化时间
        try {
            // 尝试多种可能的时间格式
            val dateFormats = listOf(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()),
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()),
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            )
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            
            var parsedDate: java.util.Date? = null
            // Formats are tried in order and the first non-null result wins. A parse failure is
            // swallowed so the next format gets its turn.
            for (format in dateFormats) {
                try {
                    parsedDate = format.parse(item.createdAt)
                    if (parsedDate != null) break
                } catch (e: Exception) {
                }
            }
            
            // If no format matches, the raw createdAt string is shown unchanged.
            if (parsedDate != null) {
                viewHolder.timeView.text = outputFormat.format(parsedDate)
            } else {
                viewHolder.timeView.text = item.createdAt
            }
        } catch (e: Exception) {
            viewHolder.timeView.text = item.createdAt
        }

        // 统一操作类型为大写
        val operationType = item.operationType?.uppercase()?.trim() ?: ""
        // The type is uppercased and trimmed, so " consume " becomes CONSUME. A null type becomes
        // empty and matches none of the checks below.
        val noteId = item.noteId
        val remark = item.remark
        // CONSUME always gets a minus sign, even with a reset remark. Any other type gets a plus
        // only with REFUND or ALLOCATE, a QUOTA_RESET_ or PAYMENT_ noteId, or one of the listed
        // remark keywords. Example: a null type with noteId PAYMENT_7 gives +, while an unknown
        // type with no matching id or remark gives -.
        val actionType = item.actionType
        
        // 扣减消耗量
        val isConsume = operationType == "CONSUME"
        
        // 标准操作类型判断
        val isStandardType = operationType == "REFUND" || operationType == "ALLOCATE"

        // 配额重置或充值
        val isQuotaResetOrPayment = noteId?.startsWith("QUOTA_RESET_") == true  ||  // 配额重置
                noteId?.startsWith("PAYMENT_") == true || // 支付充值
                remark?.contains("重置") == true || // 中文备注包含重置
                remark?.contains("分配") == true || // 中文备注包含分配
                remark?.contains("购买") == true || // 中文备注包含购买
                remark?.contains("订阅") == true  // 中文备注包含订阅

        // 最终判断是否为新增操作（增加）
        val isIncreaseOperation = !isConsume && (
                isStandardType ||
                isQuotaResetOrPayment
                )

        // 确定符号
        val sign = if (isIncreaseOperation) "+" else "-"

        // 根据actionType设置正确的显示格式
        val count = when (actionType) {
            "TEXT_TO_SPEECH" ->{
                // For text-to-speech, durationSeconds is shown as a character count, and a missing
                // value shows as 0.
                var dur = item.durationSeconds ?: 0
                "$sign${dur}(字)"
            }
            "DOCUMENT_ANALYSIS" -> {
                val doc = item.count?:0
                "$sign${doc}份"
            }
            "VOICE_RECORDING","VOICE_FILE_RECORDING" ->{
                // Seconds become whole minutes by integer division, so 150 gives 2分钟 and anything
                // under 60 gives 0分钟.
                val minues = item.durationSeconds ?: 0
                "$sign${minues/60}分钟"
            }
            else -> {
                "$sign${item.count ?: item.durationSeconds ?: 0}"
            }
        }
        
        // Other action types show count, then durationSeconds, then 0, with no unit.
        viewHolder.quantityView.text = count

        // 显示备注信息 - 配额重置记录显示为 "配额周期重置"
        val displayRemark = if (noteId?.startsWith("QUOTA_RESET_") == true && remark == "配额重置") {
            "配额周期重置"
        } else {
            remark ?: ""
        }
        // The relabel needs both the QUOTA_RESET_ prefix and the exact remark 配额重置. Any other
        // remark shows as it is, and a null remark shows as empty.
        viewHolder.remarkView.text = displayRemark

        // 布局完成后刷新备注显示
        viewHolder.remarkView.post {
            // The posted runnable sets the same text once more after the current layout pass.
            viewHolder.remarkView.text = displayRemark
        }

        // 设置点击事件
        viewHolder.itemView.setOnClickListener {
            // The listener is replaced on every bind, so it reports the item bound at that moment.
            onItemClick(item)
        }
    }

    /**
     * ViewHolder类
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val quantityView: TextView = itemView.findViewById(R.id.tv_quantity)
        val remarkView: TextView = itemView.findViewById(R.id.tv_remark)
    }

    /**
     * 追加数据后提交新列表
     */
    fun appendItems(newItems: List<QuotaUsageLogResponse>) {
        // A fresh copy is submitted because submitList ignores the same list instance it already
        // holds. The adapter then diffs the old and new lists and inserts the appended rows.
        val currentList = ArrayList(currentList)
        currentList.addAll(newItems)
        submitList(currentList)
    }
}
