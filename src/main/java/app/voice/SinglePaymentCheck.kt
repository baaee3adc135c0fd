/*
 * Decides whether a note operation may run or the user must go to the membership screen. When
 * enabled, run first checks paid status by the numeric id, then by the string id. A paid note
 * calls onAlreadyPaid; otherwise a price quote is computed and passed to MembershipActivity.
 * fallback handles a blank id or any failure, preferring the caller's onUpgradeRequired over
 * opening the screen itself.
 */
package app.voice

import android.content.Context
import android.content.Intent
import android.util.Log
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查笔记是否已单次支付，未支付时引导升级
 * @param context Context用于启动Activity
 */
class SinglePaymentCheck(
    private val enabled: Boolean,
    private val noteIdNumber: Long?,
    private val apiService: QuickNoteApiService,
    private val onAlreadyPaid: () -> Unit,
    private val noteId: String?,
    private val onUpgradeRequired: (() -> Unit)?,
    private val operationType: DocumentOperationType,
    private val priceStep: Int?,
    private val context: Context,
    private val returnToActivity: Class<*>
) {
    suspend fun run() {
        if (enabled && noteIdNumber != null) {
            // Only a result of exactly true counts as paid; null or false falls through to the
            // string-id check below.
            val isAlreadyPaid = CheckSinglePaymentStatus(apiService, noteIdNumber.toString()).check() == true
            if (isAlreadyPaid) {
                onAlreadyPaid()
                return
            }
        }
        val safeNoteId = noteId?.takeIf { it.isNotBlank() }
        if (safeNoteId == null) {
            fallback()
            return
        }
        try {
            // This status call is wrapped in Dispatchers.IO, unlike the numeric-id check above.
            val isAlreadyPaid = withContext(Dispatchers.IO) {
                CheckSinglePaymentStatus(apiService, safeNoteId).check()
            }
            if (isAlreadyPaid == true) {
                onAlreadyPaid()
                return
            }
            val quote = DialogHelper.calculatePrice(apiService, safeNoteId, operationType, priceStep)
            android.widget.Toast.makeText(
                context,
                "需升级后才能使用此功能",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            // The extras carry the note id, operation name, quoted price and the return Activity's
            // class name. The description extra is added only when it is non-null, and
            // onUpgradeRequired runs after the launch.
            val intent = Intent(context, MembershipActivity::class.java).apply {
                putExtra("noteId", safeNoteId)
                putExtra("operationType", operationType.name)
                putExtra("calculatedPrice", quote.price)
                putExtra("returnToActivity", returnToActivity.name)
                if (quote.priceCalculationDescription != null) {
                    putExtra("priceCalculationDescription", quote.priceCalculationDescription)
                }
            }
            context.startActivity(intent)
            onUpgradeRequired?.invoke()
        } catch (e: Exception) {
            Log.e("SinglePaymentHelper", "检查单次付费状态失败: noteId=$safeNoteId", e)
            fallback()
        }
    }

    private fun fallback() {
        // The caller's callback replaces both the toast and the plain membership launch, which
        // carries no extras.
        if (onUpgradeRequired != null) {
            onUpgradeRequired.invoke()
        } else {
            android.widget.Toast.makeText(context, "请升级后使用", android.widget.Toast.LENGTH_SHORT).show()
            val intent = Intent(context, MembershipActivity::class.java)
            context.startActivity(intent)
        }
    }
}
