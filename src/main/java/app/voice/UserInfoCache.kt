/*
 * Keeps a subset of User fields in the user_info_cache shared preferences and rebuilds a User from
 * them. saveUser and saveMembership each write through one editor and commit asynchronously with
 * apply, and loadUser reads the same keys back, so the key strings must match across all three.
 * getInstance gives one process-wide instance built on the application context.
 */
package app.voice

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User

import java.time.LocalDateTime

class UserInfoCache(context: Context) {

    val prefs: SharedPreferences = context.getSharedPreferences(
        "user_info_cache",
        Context.MODE_PRIVATE
    )

    private val gson = Gson()

    /**
     * Save user info to cache
     */
    fun saveUser(user: User) {
        val editor = prefs.edit()

        // A null or blank avatar, phone or nickname leaves any value stored earlier in place
        // instead of clearing it.
        user.avatarUrl?.takeIf { it.isNotBlank() }?.let { avatarUrl ->
            editor.putString("avatar_url", avatarUrl)
        }
        user.phone?.takeIf { it.isNotBlank() }?.let { phone ->
            editor.putString("phone", phone)
        }
        user.nickname?.takeIf { it.isNotBlank() }?.let { nickname ->
            editor.putString("nickname", nickname)
        }
        // Save membership info
        editor.putString("member_type", user.subscriptionType.name)

        // Save member expiration time
        user.memberExpireTime?.let { expireTime ->
            editor.putString("member_expire_time", expireTime.toString())
        } ?: editor.remove("member_expire_time")

        editor.apply()
    }

    /**
     * Update membership info
     */
    fun saveMembership(memberType: SubscriptionType, expireTime: LocalDateTime?) {
        val editor = prefs.edit()
        editor.putString("member_type", memberType.name)
        // The expiry is stored as LocalDateTime.toString text so loadUser can parse it back, and a
        // null expiry removes the key.
        expireTime?.toString()?.let { expireTimeStr ->
            editor.putString("member_expire_time", expireTimeStr)
        } ?: editor.remove("member_expire_time")
        editor.apply()
    }

    /**
     * Load user info from cache
     *
     * @return cached User object, or null if nothing is cached
     */
    fun loadUser(): User? {
        // The id is never stored, so a loaded User always has an empty id, and it has an empty
        // phone when no phone is cached.
        val phone = prefs.getString("phone", null)
        val nickname = prefs.getString("nickname", null)
        val avatarUrl = prefs.getString("avatar_url", null)
        val memberType = prefs.getString("member_type", null)
        val memberExpireTime = prefs.getString("member_expire_time", null)

        // Return null if no cached data
        if (phone == null && nickname == null && avatarUrl == null && memberType == null) {
            // A stored member_expire_time alone does not count as cached data.
            return null
        }

        // Parse member type
        val subscriptionType = when (memberType) {
            "PROFESSIONAL" -> SubscriptionType.PROFESSIONAL
            "FLAGSHIP" -> SubscriptionType.FLAGSHIP
            else -> SubscriptionType.FREE
        }

        // Parse member expiration time
        val expireTime = memberExpireTime?.let { timeStr ->
            try {
                // An unparsable stored expiry becomes null instead of failing the load, and an
                // unknown or missing member_type reads as FREE.
                LocalDateTime.parse(timeStr)
            } catch (e: Exception) {
                null
            }
        }

        // Construct User object
        return User(
            id = "",
            phone = phone ?: "",
            nickname = nickname,
            avatarUrl = avatarUrl,
            subscriptionType = subscriptionType,
            memberExpireTime = expireTime
        )
    }

    companion object {
        @Volatile
        private var instance: UserInfoCache? = null

        fun getInstance(context: Context): UserInfoCache {
            // The volatile field lets the unlocked read see a fully built instance, and the second
            // check inside synchronized stops two threads from each constructing one.
            return instance ?: synchronized(this) {
                instance ?: UserInfoCache(context.applicationContext).also { instance = it }
            }
        }

    }
}
