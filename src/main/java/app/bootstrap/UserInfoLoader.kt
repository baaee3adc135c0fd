/*
 * Fetches the signed-in user's membership from the API and stores its type and expiry in
 * UserInfoCache. It does nothing for a logged-out user and swallows every exception.
 */
package app.bootstrap

import app.voice.AuthTokenStore
import app.voice.UserInfoCache
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.SubscriptionType

// 加载用户会员信息
class UserInfoLoader(private val application: QuickNoteApplication) {
    suspend fun load() {
        try {
            val connectionState by kotlin.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookupLambda(application, 8))
            val apiService by kotlin.lazy(kotlin.LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookupLambda(application, 9))
            val store = UserInfoCache.getInstance(application)

            // Returning here means the lazy API service is never resolved and no request is sent.
            if (!(connectionState as AuthTokenStore).isLoggedIn()) {
                return
            }

            val response = (apiService as QuickNoteApiService).getCurrentUserInfo()

            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val userInfo = response.body()?.data
                if (userInfo != null) {
                    // memberType must match a SubscriptionType constant name exactly, case
                    // included; any other string is stored as FREE.
                    val subscriptionType = try {
                        SubscriptionType.valueOf(userInfo.memberType)
                    } catch (e: IllegalArgumentException) {
                        userInfo.memberType
                        SubscriptionType.FREE
                    }
                    // Reached only when both success checks pass and data is non-null; otherwise
                    // the cache is left untouched.
                    store.saveMembership(
                        memberType = subscriptionType,
                        expireTime = userInfo.memberExpireTime
                    )
                    subscriptionType.name
                    userInfo.memberExpireTime.toString()
                }
            } else {
                response.code()
                response.body()?.message
            }
        } catch (e: Exception) {
            // 忽略
        }
    }
}
