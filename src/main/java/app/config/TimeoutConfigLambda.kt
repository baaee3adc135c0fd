package app.config

import com.solvenia.vv.data.model.AppConfigResponse
import kotlinx.coroutines.withTimeoutOrNull

internal class TimeoutConfigLambda(
    private val timeoutMillis: Long,
    private val repository: ConfigManager
) {

    // Yields null when the forced refresh does not finish within the timeout
    suspend operator fun invoke(): Result<AppConfigResponse>? {
        // On timeout the fetch is cancelled and null is returned, never a failed Result.
        return withTimeoutOrNull(timeoutMillis) {
            repository.fetchRemote(forceRefresh = true)
        }
    }
}
