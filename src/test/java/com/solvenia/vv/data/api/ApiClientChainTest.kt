package com.solvenia.vv.data.api

import android.os.Looper
import app.voice.AuthTokenStore
import java.io.IOException
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The API client as QuickNoteApplication's Koin (appModule) builds it, against a local server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientChainTest {
    private val server = MockWebServer()
    private lateinit var api: QuickNoteApiService

    @Before
    fun setUp() {
        server.start()
        System.setProperty("quicknote.api.base_url", server.url("/api/").toString())
        api = KoinJavaComponent.get(QuickNoteApiService::class.java)
    }

    @After
    fun tearDown() {
        ApiErrorInterceptor.clearDeviceLoginConflictCallback()
        System.clearProperty("quicknote.api.base_url")
        server.shutdown()
        com.solvenia.vv.TestApp.settle() // the app's start-up calls, cut off by the shutdown, post their toasts in this test
        stopKoin()
    }

    @Test
    fun sendsTokenAndDeviceConflictReachesCallback() = runBlocking {
        AuthTokenStore.getInstance(RuntimeEnvironment.getApplication()).saveTokens("tok-1", null)
        server.enqueue(MockResponse().setBody("""{"code":200,"message":"ok","data":{"id":7,"nickname":"n","memberType":"FLAGSHIP","memberExpireTime":"2030-01-02T03:04:05"}}"""))
        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"code":403,"message":"账号已在其他设备登录，请重新登录"}"""))
        var conflict: String? = null
        ApiErrorInterceptor.setDeviceLoginConflictCallback { conflict = it }

        val user = api.getCurrentUserInfo().body()!!.data
        assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5), user.memberExpireTime)
        val request = server.takeRequest()
        assertEquals("/api/v2/users/me", request.path)
        assertEquals("Bearer tok-1", request.getHeader("Authorization"))
        assertTrue(request.getHeader("X-Device-Id")!!.startsWith("lyzwz"))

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
        assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络设置"))
    }
}
