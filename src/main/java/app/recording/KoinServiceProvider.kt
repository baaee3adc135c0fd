/*
 * Resolves a dependency on each call, picking its type by an integer key from the component's own
 * Koin scope, or from the root scope otherwise.
 */
package app.recording

import app.config.ConfigManager
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope

/**
 * 按 key 从组件的 Koin 作用域中获取对应的依赖实例。
 */
class MappedKoinServiceProvider(private val component: KoinComponent, private val key: Int) : () -> Any {

    override fun invoke(): Any {
        val scope: Scope = (component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope
        return when (key) {
            // Keys 0, 1 and 2 share one type, and any key other than 0 to 3 falls through to
            // AuthTokenStore.
            0, 1, 2 -> scope.get<QuickNoteApiService>()
            3 -> scope.get<ConfigManager>()
            else -> scope.get<AuthTokenStore>()
        }
    }
}
