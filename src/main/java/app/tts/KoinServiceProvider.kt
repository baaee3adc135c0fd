/*
 * Hands out dependencies on demand through Koin, one lookup per numeric index. Each instance is a
 * () -> Any? function, so it can be passed wherever a factory of that shape is expected, such as
 * lazy. The index is fixed at construction, so each instance always resolves the same type. Each
 * call repeats the lookup rather than caching the result.
 */
package app.tts

import app.config.ConfigManager
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.alibaba.idst.nui.a_2
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.repository.AuthRepository
import com.solvenia.vv.service.EventReportService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

// Resolves the dependency selected by index from the component's scope through Koin
class KoinServiceProvider(private val component: KoinComponent, private val index: Int) : () -> Any? {
    /**
     * The result is typed Any?, so a caller must cast it to the type its index resolves. Changing
     * the type of a branch therefore changes what every caller using that index receives, and the
     * compiler will not catch the mismatch.
     */
    override fun invoke(): Any? = when (index) {
        // A component that is a KoinScopeComponent resolves from its own scope; any other
        // component uses the receiver that a_2.o(component) returns. Passing null as both the
        // qualifier and the parameters asks Koin for the unqualified definition with no injection
        // parameters. Koin throws if no such definition is registered.
        0 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        1 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        2 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<ConfigManager>(ConfigManager::class, null, null)
        // Several indices resolve the same type. QuickNoteApiService comes from 0, 3, 4, 7, 9, 10,
        // 11, 13, 15, 19, 20, 22, 25 and 27. AuthTokenStore comes from 1, 5, 14, 16, 23 and 26,
        // and ConfigManager from 2, 6, 21 and 24.
        3 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        4 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        5 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        6 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<ConfigManager>(ConfigManager::class, null, null)
        7 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        // QuotaManager is served by both 8 and 18.
        8 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuotaManager>(QuotaManager::class, null, null)
        9 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        10 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        11 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        // Index 12 is the only branch that resolves the local QuickNoteDatabase.
        12 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteDatabase>(QuickNoteDatabase::class, null, null)
        13 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        14 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        15 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        16 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        // Index 17 is the only branch that resolves AuthRepository.
        17 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthRepository>(AuthRepository::class, null, null)
        18 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuotaManager>(QuotaManager::class, null, null)
        19 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        20 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        21 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<ConfigManager>(ConfigManager::class, null, null)
        22 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        23 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        24 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<ConfigManager>(ConfigManager::class, null, null)
        25 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        26 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
        27 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<QuickNoteApiService>(QuickNoteApiService::class, null, null)
        // Index 28 is the only one that yields EventReportService. Any index outside 0 to 28,
        // including negative values, falls to the else branch and gets an AuthTokenStore.
        28 -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<EventReportService>(EventReportService::class, null, null)
        else -> (if (component is KoinScopeComponent) component.scope else a_2.o(component)).get<AuthTokenStore>(AuthTokenStore::class, null, null)
    }
}
