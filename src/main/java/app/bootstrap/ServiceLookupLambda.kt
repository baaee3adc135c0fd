/*
 * Resolves one of several Koin-registered services by integer index, and is used as the
 * initializer of lazy delegates such as by lazy(ServiceLookupLambda(application, 7)). The owner
 * supplies the Koin scope through getKoinScope. invoke returns the instance typed as Any, so each
 * caller must cast it to the type its index maps to. Several indices map to the same service type,
 * and any index outside 0 to 28 falls back to ConfigManager.
 */
package app.bootstrap

import android.content.ComponentCallbacks
import app.config.ConfigManager
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.service.EventReportService
import org.koin.android.ext.android.getKoinScope

// 按序号从 Koin 作用域中获取对应的服务
class ServiceLookupLambda(private val owner: ComponentCallbacks, private val caseIndex: Int) : kotlin.Function0<Any> {
    /**
     * The scope is looked up again on every call, but inside a SYNCHRONIZED lazy, as the loaders
     * use it, invoke runs once per delegate unless it throws.
     */
    override fun invoke(): Any = when (caseIndex) {
        // Koin's get throws when no definition for the class is registered. A missing module
        // therefore shows up as an exception on the first access of the lazy value, not when the
        // lambda is constructed.
        0 ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
        1 ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
        2 ->  (owner.getKoinScope()).get(clazz = EventReportService::class, qualifier = null, parameters = null)
        3 ->  (owner.getKoinScope()).get(clazz = EventReportService::class, qualifier = null, parameters = null)
        4 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        5 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        // Index 6 is the API service used by CommercialVoicesLoader, and index 7 is the
        // QuotaManager used by AppStartupTask.
        6 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        7 ->  (owner.getKoinScope()).get(clazz = QuotaManager::class, qualifier = null, parameters = null)
        // UserInfoLoader pairs 8 (AuthTokenStore, for its login check) with 9
        // (QuickNoteApiService); swapping the two would make its casts throw ClassCastException.
        8 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        9 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        10 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        11 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        12 ->  (owner.getKoinScope()).get(clazz = QuotaManager::class, qualifier = null, parameters = null)
        13 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        14 ->  (owner.getKoinScope()).get(clazz = QuotaManager::class, qualifier = null, parameters = null)
        15 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        16 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        17 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        18 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        19 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        20 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        21 ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
        22 ->  (owner.getKoinScope()).get(clazz = EventReportService::class, qualifier = null, parameters = null)
        23 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        24 ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
        25 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        26 ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
        27 ->  (owner.getKoinScope()).get(clazz = AuthTokenStore::class, qualifier = null, parameters = null)
        28 ->  (owner.getKoinScope()).get(clazz = QuickNoteApiService::class, qualifier = null, parameters = null)
        else ->  (owner.getKoinScope()).get(clazz = ConfigManager::class, qualifier = null, parameters = null)
    }
}
