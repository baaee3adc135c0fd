package voice

import android.content.Context
import app.voice.UserInfoCache
import com.solvenia.vv.data.model.SubscriptionType
import java.time.LocalDateTime

/** Membership state of the signed-in user, from the cached user info. */
class PaymentMethodRegistry private constructor(private val context: Context) {
    /** A member has a paid subscription that has not expired. */
    fun isVipUser(): Boolean {
        val user = UserInfoCache.getInstance(context).loadUser() ?: return false
        return user.subscriptionType != SubscriptionType.FREE && user.memberExpireTime?.isAfter(LocalDateTime.now()) == true
    }

    companion object {
        fun getInstance(context: Context) = PaymentMethodRegistry(context.applicationContext)
    }
}
