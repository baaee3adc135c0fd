package com.solvenia.vv.data.api

import android.os.Looper
import com.google.gson.GsonBuilder
import java.io.IOException
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client as di/AppModule.kt builds it, less AuthInterceptor (not in the build yet:
 * it needs app.voice.QuotaManager), against a local server.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientChainTest {
    private val server = MockWebServer()
    private lateinit var api: QuickNoteApiService

    @Before
    fun setUp() {
        server.start()
        val context = RuntimeEnvironment.getApplication()
        val client = OkHttpClient.Builder()
            .addInterceptor(NetworkErrorInterceptor(context))
            .addInterceptor(ApiErrorInterceptor(context))
            .build()
        val gson = GsonBuilder().registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter()).create()
        api = Retrofit.Builder().baseUrl(server.url("/api/")).client(client)
            .addConverterFactory(GsonConverterFactory.create(gson)).build()
            .create(QuickNoteApiService::class.java)
    }

    @After
    fun tearDown() {
        ApiErrorInterceptor.clearDeviceLoginConflictCallback()
        server.shutdown()
    }

    @Test
    fun userInfoParsesAndDeviceConflictReachesCallback() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","data":{"id":7,"nickname":"n","memberType":"FLAGSHIP","memberExpireTime":"2030-01-02T03:04:05"}}"""))
        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"code":403,"message":"账号已在其他设备登录，请重新登录"}"""))
        var conflict: String? = null
        ApiErrorInterceptor.setDeviceLoginConflictCallback { conflict = it }

        val user = api.getCurrentUserInfo().body()!!.data
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5), user.memberExpireTime)
        assertEquals("/api/v2/users/me", server.takeRequest().path)

        assertEquals(403, api.getQuotaInfo().code())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("账号已在其他设备登录，请重新登录", conflict)
    }

    @Test
    fun networkFailureShowsToastAndThrows() {
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        val thrown = runCatching { runBlocking { api.getQuotaInfo() } }.exceptionOrNull()
        assertTrue(thrown is IOException)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast())
    }
}
