/*
 * Wires the app's dependencies into one Koin module, where each `single` registers one lazily
 * built instance that is shared afterwards. The API service is assembled in three steps: an OkHttp
 * client with timeouts and three interceptors, then a Gson instance with a LocalDateTime adapter,
 * then Retrofit bound to `apiBaseUrl()`. Other services get their constructor arguments through
 * `get()`, which looks them up by type. Lookups happen on first use rather than in declaration
 * order, so each required type only has to be registered somewhere Koin has loaded.
 */
package com.solvenia.vv.di

import app.voice.AuthTokenStore
import app.voice.QuotaManager
import app.config.ConfigManager
import com.google.gson.GsonBuilder
import com.solvenia.vv.data.api.ApiErrorInterceptor
import com.solvenia.vv.data.api.AuthInterceptor
import com.solvenia.vv.data.api.LocalDateTimeAdapter
import com.solvenia.vv.data.api.NetworkErrorInterceptor
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.repository.AuthRepository
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.service.QuickNoteManager
import com.solvenia.vv.service.SyncRepository
import java.time.LocalDateTime
import java.util.Objects
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's server: the system property "quicknote.api.base_url" (the stand-in server in tests and the start command), else the real one. */
fun apiBaseUrl(): String = System.getProperty("quicknote.api.base_url") ?: "https://notes.example/api/"

/**
 * Each `single` block runs at most once, the first time its type is requested.
 */
val appModule: Module = module {
    single<QuickNoteApiService> {
        // The same `AuthTokenStore` singleton registered further down is handed to the auth
        // interceptor.
        val authStore = get<AuthTokenStore>()
        val authInterceptor = AuthInterceptor(authStore, androidContext())
        val networkErrorInterceptor = NetworkErrorInterceptor(androidContext())
        val apiErrorInterceptor = ApiErrorInterceptor(androidContext())
        // Request inspector that is built but never added to the client.
        val debugInterceptor = Interceptor { chain ->
            val request = chain.request()
            request.header("Authorization")
            request.method
            Objects.toString(request.url)
            chain.proceed(request)
        }
        // Interceptors run in the order they are added, so requests pass the auth interceptor
        // first and responses come back through them in reverse order. Connecting may take up to
        // 10 s, while reads and writes may each take up to 60 s.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(networkErrorInterceptor)
            .addInterceptor(apiErrorInterceptor)
            .build()
        // The adapter is registered under `LocalDateTime` so that fields of that type in API
        // bodies go through `LocalDateTimeAdapter`.
        val gson = GsonBuilder()
            .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
            .create()
        // Retrofit rejects a base URL whose path does not end in "/", so any value set in the
        // system property must keep the trailing slash.
        Retrofit.Builder()
            .baseUrl(apiBaseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(QuickNoteApiService::class.java)
    }
    // The second argument is found by type among the registered singletons.
    single { ConfigManager(androidContext(), get()) }
    single { QuotaManager(androidContext()) }
    // The repository implementations are built with no arguments.
    single<AuthRepository> { com.solvenia.vv.data.repository.impl.AuthRepositoryImpl() }
    single<com.solvenia.vv.data.repository.NoteRepository> { com.solvenia.vv.data.repository.impl.NoteRepositoryImpl() }
    single<com.solvenia.vv.data.repository.DocumentRepository> { com.solvenia.vv.data.repository.impl.DocumentRepositoryImpl() }
    single<com.solvenia.vv.data.repository.UserRepository> { com.solvenia.vv.data.repository.impl.UserRepositoryImpl() }
    single<QuickNoteDatabase> { QuickNoteDatabase.getDatabase(androidContext()) }
    single { AuthTokenStore(androidContext()) }
    // All three `get()` calls are resolved by parameter type, so each parameter type needs exactly
    // one registration.
    single { SyncRepository(androidContext(), get(), get(), get()) }
    single { QuickNoteManager(androidContext(), get(), get()) }
    single { EventReportService(androidContext(), get()) }
}
