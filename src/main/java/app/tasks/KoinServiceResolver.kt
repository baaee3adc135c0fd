/*
 * Returns one dependency from Koin, picked by the integer `method` given at construction. Calling
 * the object looks the dependency up in the host's own scope or in the root scope, then maps the
 * index to a type.
 */
package app.tasks

import org.koin.core.component.KoinComponent

/**
 * 按序号从 Koin 作用域获取对应的依赖实例。
 */
class KoinServiceResolver(private val koinHost: KoinComponent, private val method: Int) : () -> Any? {
    /**
     * Resolves a new lookup on every call and caches nothing, so the instance returned is whatever
     * the scope's definition yields for that type.
     */
    override fun invoke(): Any? {
        // A KoinScopeComponent host resolves from its own scope. Any other host
        // resolves from Koin's root scope instead.
        val koin = if (koinHost is org.koin.core.component.KoinScopeComponent) koinHost.scope else koinHost.getKoin().scopeRegistry.rootScope
        // Several indices resolve the same type; for example, 0, 2 and 4 all give ConfigManager.
        // Any index outside 0 to 28, including a negative one, falls to the else branch and yields
        // AuthTokenStore.
        return when (method) {
            0 -> koin.get<app.config.ConfigManager>()
            1 -> koin.get<app.voice.AuthTokenStore>()
            2 -> koin.get<app.config.ConfigManager>()
            3 -> koin.get<com.solvenia.vv.service.EventReportService>()
            4 -> koin.get<app.config.ConfigManager>()
            5 -> koin.get<com.solvenia.vv.service.EventReportService>()
            6 -> koin.get<app.voice.AuthTokenStore>()
            7 -> koin.get<app.config.ConfigManager>()
            8 -> koin.get<app.voice.AuthTokenStore>()
            9 -> koin.get<com.solvenia.vv.service.EventReportService>()
            10 -> koin.get<app.config.ConfigManager>()
            11 -> koin.get<app.config.ConfigManager>()
            12 -> koin.get<app.config.ConfigManager>()
            13 -> koin.get<app.config.ConfigManager>()
            14 -> koin.get<app.config.ConfigManager>()
            15 -> koin.get<com.solvenia.vv.data.repository.AuthRepository>()
            16 -> koin.get<app.voice.AuthTokenStore>()
            17 -> koin.get<com.solvenia.vv.service.SyncRepository>()
            18 -> koin.get<app.voice.QuotaManager>()
            19 -> koin.get<com.solvenia.vv.data.api.QuickNoteApiService>()
            20 -> koin.get<app.voice.AuthTokenStore>()
            21 -> koin.get<com.solvenia.vv.service.EventReportService>()
            22 -> koin.get<com.solvenia.vv.data.api.QuickNoteApiService>()
            23 -> koin.get<app.voice.QuotaManager>()
            24 -> koin.get<app.voice.AuthTokenStore>()
            25 -> koin.get<com.solvenia.vv.data.api.QuickNoteApiService>()
            26 -> koin.get<app.config.ConfigManager>()
            27 -> koin.get<com.solvenia.vv.service.EventReportService>()
            28 -> koin.get<com.solvenia.vv.data.api.QuickNoteApiService>()
            else -> koin.get<app.voice.AuthTokenStore>()
        }
    }
}
