/*
 * Picks one dependency type from the component's Koin scope by a fixed index and returns it as T;
 * the three constructor fields have no fixed meaning, because their runtime type depends on which
 * branch runs. In branches 0 to 18, `component` must be a ComponentCallbacks, `qualifier` a Koin
 * Qualifier or null, and `payload` a ParametersDefinition or null. In the fallback branch the same
 * fields must instead be a FrameLayout, a MainActivity and a Bundle or null. Each invoke does a
 * fresh scope lookup, and nothing is stored between calls.
 */
package app.membership.payment

import android.content.ComponentCallbacks
import android.os.Bundle
import android.widget.FrameLayout
import app.config.ConfigManager
import app.voice.AuthTokenStore
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.service.QuickNoteManager
import com.solvenia.vv.ui.MainActivity
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves one dependency from the component's Koin scope, chosen by [caseIndex].
 * Any other index clears the given FrameLayout and re-initialises the MainActivity UI.
 */
class KoinLazyResolver<T : Any>(
    private val caseIndex: Int,
    private val component: Any,
    private val qualifier: Any?,
    private val payload: Any?,
) : () -> T {
    /**
     * The unchecked cast of the `when` result to T is erased at runtime, so a caller whose T does
     * not match the branch's type gets no error here. It gets a ClassCastException later, where it
     * first uses the value as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (caseIndex) {
        // Index 0 resolves AuthTokenStore. A null qualifier asks Koin for the unqualified
        // definition, and a null payload passes no parameters.
        0 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        1 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteApiService>(QuickNoteApiService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        2 -> (component as ComponentCallbacks).getKoinScope().get<EventReportService>(EventReportService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        3 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteManager>(QuickNoteManager::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        // Indices repeat types: 2, 4, 11, 15 and 17 all resolve EventReportService, so changing
        // one index does not change the others.
        4 -> (component as ComponentCallbacks).getKoinScope().get<EventReportService>(EventReportService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        5 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        6 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteApiService>(QuickNoteApiService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        // Only indices 7 and 14 yield ConfigManager.
        7 -> (component as ComponentCallbacks).getKoinScope().get<ConfigManager>(ConfigManager::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        8 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        9 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteApiService>(QuickNoteApiService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        10 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        11 -> (component as ComponentCallbacks).getKoinScope().get<EventReportService>(EventReportService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        12 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteApiService>(QuickNoteApiService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        13 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        14 -> (component as ComponentCallbacks).getKoinScope().get<ConfigManager>(ConfigManager::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        15 -> (component as ComponentCallbacks).getKoinScope().get<EventReportService>(EventReportService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        16 -> (component as ComponentCallbacks).getKoinScope().get<AuthTokenStore>(AuthTokenStore::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        17 -> (component as ComponentCallbacks).getKoinScope().get<EventReportService>(EventReportService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        18 -> (component as ComponentCallbacks).getKoinScope().get<QuickNoteApiService>(QuickNoteApiService::class, qualifier as Qualifier?, payload as ParametersDefinition?)
        else -> {
            (component as FrameLayout).removeAllViews()
            (qualifier as MainActivity).initializeUi(payload as Bundle?)
            // Any index outside 0 to 18, such as 19 or -1, lands here and yields Unit, which
            // passes the erased cast to T.
            Unit
        }
    } as T
}
