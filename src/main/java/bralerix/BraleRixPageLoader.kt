/*
 * Loads one page of quota usage logs for the activity on the IO dispatcher and writes the result
 * back into the activity's adapter, paging fields and views. The first page replaces the list and
 * later pages are appended. The page counter advances only when a successful response carries
 * data. On failure a toast is shown and the list is emptied only if page 1 was being loaded.
 * Whatever the outcome, the finally block clears isLoading and hides the progress bar.
 */
package bralerix

import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.data.api.QuotaUsageLogResponse
import com.solvenia.vv.ui.quota.BraleRixActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
internal class BraleRixPageLoader constructor(private val activity: BraleRixActivity, private val userId: Long?) {
    /**
     * After withContext returns, code resumes on the caller's dispatcher, so the adapter and view
     * updates assume load runs in a main-thread coroutine.
     */
    suspend fun load() {
        try {
            val response = withContext(Dispatchers.IO) {
                activity.quotaLoaderLazy.value.getQuotaUsageLogs(
                    userId,
                    activity.page,
                    activity.pageSize
                )
            }
            // A missing body or a body that does not report success takes the toast branch below,
            // not the empty-data branch.
            if (response.isSuccessful && response.body() != null && response.body()!!.isSuccess()) {
                val pageData = response.body()!!.data
                if (pageData != null) {
                    val logs = pageData.content
                    if (activity.page == 1) {
                        activity.adapter.submitList(logs)
                    } else {
                        activity.adapter.appendItems(logs)
                    }
                    // Worked example: at page 2 with totalPages 3, hasMore becomes true and page
                    // becomes 3; at page 3, hasMore becomes false.
                    activity.hasMore = activity.page < pageData.totalPages
                    activity.page++

                    if (!activity.hasMore && logs.isNotEmpty()) {
                        activity.binding.tvNoMore.visibility =
                            View.VISIBLE
                    }
                } else {
                    // Null data stops paging and leaves page unchanged.
                    if (activity.page == 1) {
                        activity.adapter.submitList(emptyList<QuotaUsageLogResponse>())
                    }
                    activity.hasMore = false
                    activity.binding.tvNoMore.visibility = View.VISIBLE
                }
            } else {
                Toast.makeText(
                    activity,
                    "加载失败: " + response.body()?.message,
                    Toast.LENGTH_SHORT
                ).show()
                if (activity.page == 1) {
                    activity.adapter.submitList(emptyList<QuotaUsageLogResponse>())
                }
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Rethrown so that coroutine cancellation is not swallowed by the generic Exception
            // handler below.
            throw e
        } catch (e: Exception) {
            Log.e("BraleRixActivity", "加载配额明细失败", e)
            Toast.makeText(
                activity,
                "加载失败: " + e.message,
                Toast.LENGTH_SHORT
            )
                .show()
            if (activity.page == 1) {
                activity.adapter.submitList(emptyList<QuotaUsageLogResponse>())
            }
        } finally {
            activity.isLoading = false
            activity.binding.pbLoading.visibility = View.GONE
        }
    }
}
