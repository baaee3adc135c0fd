/*
 * Tells DiffUtil that two log entries are the same item when their ids match, and that the item is
 * unchanged when the two objects are equal.
 */
package bralerix

import androidx.recyclerview.widget.DiffUtil
import com.solvenia.vv.data.api.QuotaUsageLogResponse

/**
 * 配额日志 Diff 回调
 */
@Suppress("DEPRECATION")
internal class QuotaUsageLogDiffCallback constructor() : DiffUtil.ItemCallback<QuotaUsageLogResponse>() {
    override fun areItemsTheSame(oldItem: QuotaUsageLogResponse, newItem: QuotaUsageLogResponse): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: QuotaUsageLogResponse, newItem: QuotaUsageLogResponse): Boolean {
        // Relies on the equals of QuotaUsageLogResponse.
        return oldItem == newItem
    }
}
