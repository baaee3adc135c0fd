/*
 * Supplies content-security objects for a DocumentQaViewModel: kind 0 builds an
 * AliyunContentSecurityClient around the service, and any other kind returns the service's
 * content-security config.
 */
package app.viewmodel.tasks

import com.solvenia.vv.service.AliyunContentSecurityClient
import com.solvenia.vv.ui.viewmodel.DocumentQaViewModel
import kotlin.jvm.internal.Lambda

internal class ContentSecuritySupplier(
    val viewModel: DocumentQaViewModel,
    val kind: Int,
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> AliyunContentSecurityClient(viewModel.contentSecurityService.value)
            else -> {
                // Uses the cached config first and falls back to loadLocalConfig, yielding null if
                // neither has one.
                val cached = viewModel.contentSecurityService.value.cachedConfig
                cached?.contentSecurity ?: viewModel.contentSecurityService.value.loadLocalConfig()?.contentSecurity
            }
        }
    }

}
