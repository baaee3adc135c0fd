/*
 * Opens one of the personal center's documents, or the online service, for a given key. It reads
 * the URL config from settingsStore. The four document keys fall back to built-in defaults when
 * their value is missing or blank, while online_service and unknown keys have no fallback.
 * Documents open in WebViewActivity with the title, the online service goes to an ACTION_VIEW
 * intent, and a blank link or any failure ends in a toast.
 */
package app.personal

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import com.solvenia.vv.ui.web.WebViewActivity

internal class OpenPersonalLinkAction(
    private val fragment: PersonalCenterFragment,
    private val key: String,
    private val title: String
) {
    suspend operator fun invoke() {
        try {
            val config = fragment.settingsStore.getUrls()
            val link = when (key) {
                "user_agreement" ->
                    config?.userAgreement?.takeIf { it.isNotBlank() }
                        ?: "https://docs.example/api/static/payment/user_agreement_vv.html"

                "payment_agreement" ->
                    config?.paymentAgreement?.takeIf { it.isNotBlank() }
                        ?: "https://docs.example/api/static/payment/payment_agreement_vv.html"

                "privacy_policy" ->
                    config?.privacyPolicy?.takeIf { it.isNotBlank() }
                        ?: "https://docs.example/api/static/payment/privacy_vv.html"

                "personal_info_list" ->
                    config?.personalInfoList?.takeIf { it.isNotBlank() }
                        ?: "https://docs.example/api/static/payment/personal_info_list_vv.html"

                "online_service" ->
                    config?.onlineService ?: ""

                else -> ""
            }

            // This is reached by unknown keys and by an online_service value that is missing or
            // blank.
            if (link.isBlank()) {
                Toast.makeText(fragment.requireContext(), "$title URL未配置", Toast.LENGTH_SHORT).show()
                return
            }

            // Only the online service leaves the app. Its own catch turns a failed start, such as
            // no app for the link, into a specific toast.
            if (key == "online_service") {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("PersonalCenterFragment", "打开在线客服失败", e)
                    Toast.makeText(fragment.requireContext(), "无法打开在线客服", Toast.LENGTH_SHORT).show()
                }
            } else {
                // WebViewActivity receives the link under "url" and the caption under "title".
                val intent = Intent(fragment.requireContext(), WebViewActivity::class.java).apply {
                    putExtra("url", link)
                    putExtra("title", title)
                }
                fragment.startActivity(intent)
            }
        } catch (e: Exception) {
            // This covers a failing settings read or activity start, and logs under the fragment's
            // tag.
            Log.e("PersonalCenterFragment", "打开${title}失败", e)
            Toast.makeText(fragment.requireContext(), "打开${title}失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
