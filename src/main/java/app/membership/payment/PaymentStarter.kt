/*
 * Builds a payment URL from the signed-in user id, a configured base URL and the activity's note,
 * operation and price fields, then opens PaymentActivity with it. The user id and the config come
 * from two lazily resolved values on MembershipActivity, cast to AuthTokenStore and ConfigManager.
 * Each exit path clears activity.paymentInProgress: a missing user, a blank URL, the launch block,
 * or any exception. Only the launch block and the exception handler switch to the Main dispatcher.
 */
package app.membership.payment

import android.content.Intent
import android.widget.Toast
import app.config.ConfigManager
import app.voice.AuthTokenStore
import com.solvenia.vv.ui.membership.MembershipActivity
import com.solvenia.vv.ui.payment.PaymentActivity
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentStarter(
    private val activity: MembershipActivity,
    private val paymentMethod: String?,
) {
    suspend operator fun invoke() {
        try {
            // If the lazy value is not an AuthTokenStore, the cast throws, and the catch below
            // reports it.
            val userId = (activity.lazyContent.value as AuthTokenStore).getUserId()
            if (userId == null) {
                Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
                activity.paymentInProgress = false
                return
            }
            // A non-numeric id makes toLong throw NumberFormatException, which is handled by the
            // catch below.
            val userIdLong = userId.toLong()

            val urls = (activity.lazyPayment.value as ConfigManager).getUrls()
            val paymentUrl = urls?.paymentCustomUrl
            // The blank check also smart-casts paymentUrl to non-null for the StringBuilder below.
            if (paymentUrl.isNullOrBlank()) {
                Toast.makeText(activity, "支付URL未配置", Toast.LENGTH_SHORT).show()
                activity.paymentInProgress = false
                return
            }

            withContext(Dispatchers.Main) {
                activity.paymentInProgress = false

                // The separator depends on the base URL: a base without "?" gets "?u=42", one that
                // already has a query gets "&u=42". A null noteId or operationType is encoded as
                // an empty value, and the millisecond timestamp makes each built URL distinct.
                val finalUrl = StringBuilder(paymentUrl)
                    .append(if (paymentUrl.contains("?")) "&" else "?")
                    .append("u=$userIdLong")
                    .append("&sp=1")
                    .append(
                        "&sp_note_id=${
                            URLEncoder.encode(
                                activity.noteId ?: "",
                                "UTF-8",
                            )
                        }",
                    )
                    .append(
                        "&sp_op_type=${
                            URLEncoder.encode(
                                activity.operationType ?: "",
                                "UTF-8",
                            )
                        }",
                    )
                    .append("&sp_amount=${activity.calculatedPrice}")
                    .append("&method=$paymentMethod")
                    .append("&t=${System.currentTimeMillis()}")
                    .toString()

                // The same note id and price go both into the URL and into extras, so
                // PaymentActivity receives them by both routes.
                val intent = Intent(
                    activity,
                    PaymentActivity::class.java,
                ).apply {
                    putExtra("paymentUrl", finalUrl)
                    putExtra("amount", activity.calculatedPrice)
                    putExtra("productName", "单次购买")
                    putExtra("returnToActivity", activity.returnToActivity)
                    putExtra("noteId", activity.noteId)
                    putExtra("isSinglePayment", true)
                }
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            // This catches cast, parse, config and startActivity failures alike, showing the
            // exception message in the Toast.
            withContext(Dispatchers.Main) {
                activity.paymentInProgress = false
                Toast.makeText(activity, "支付失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
