/*
 * Asks the server, on the IO dispatcher, whether the note's single payment is already made. If it
 * is not, it prices EXPORT_DOCUMENT_SUMMARY, shows a toast and opens MembershipActivity with the
 * note, operation, price and return class name. Any exception instead shows a toast and opens
 * MembershipActivity with no extras.
 */
package app.document.analysis

import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.voice.CheckSinglePaymentStatus
import app.voice.DialogHelper
import app.voice.DocumentOperationType
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Report：检查单次付费状态，未付费则跳转会员页。
 */
class SinglePaymentChecker(
    private val activity: DocumentAnalysisReportActivity,
    private val noteId: String
) {
    suspend fun check() {
        try {
            val alreadyPaid = withContext(Dispatchers.IO) {
                CheckSinglePaymentStatus(activity.apiService, noteId).check()
            }
            // Only an explicit true counts as paid; false and null both take the upgrade path.
            if (alreadyPaid == true) {
                // 已付费
                return
            }
            // 未付费：跳转升级
            val operationType = DocumentOperationType.EXPORT_DOCUMENT_SUMMARY
            // Runs outside the withContext block; if it throws, the catch opens MembershipActivity
            // without the price extras.
            val priceInfo = DialogHelper.calculatePrice(activity.apiService, noteId, operationType, null)
            val calculatedPrice = priceInfo.price
            val description = priceInfo.priceCalculationDescription

            Toast.makeText(activity, "需升级后才能使用此功能", Toast.LENGTH_SHORT).show()
            val intent = Intent(activity, MembershipActivity::class.java)
            intent.putExtra("noteId", noteId)
            intent.putExtra("operationType", operationType.name)
            intent.putExtra("calculatedPrice", calculatedPrice)
            intent.putExtra("returnToActivity", DocumentAnalysisReportActivity::class.java.name)
            // The description extra is added only when non-null, so the receiving screen may find
            // it absent.
            if (description != null) {
                intent.putExtra("priceCalculationDescription", description)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("DocumentAnalysisReport", "检查单次付费状态失败", e)
            Toast.makeText(activity, "请升级后使用", Toast.LENGTH_SHORT).show()
            val intent = Intent(activity, MembershipActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
