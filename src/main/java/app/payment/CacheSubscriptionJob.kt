/*
 * Saves the user's subscription type and membership expiry time into the UserInfoCache instance
 * for the activity; it returns nothing and shows nothing.
 */
package app.payment

import app.voice.UserInfoCache
import com.solvenia.vv.data.model.User
import com.solvenia.vv.ui.payment.PaymentActivity

class CacheSubscriptionJob(private val activity: PaymentActivity, private val user: User) {
    fun run() {
        val userRepository = UserInfoCache.getInstance(activity)
        userRepository.saveMembership(user.subscriptionType, user.memberExpireTime)
        val message = "支付成功后已更新会员类型缓存: ${user.subscriptionType}"
    }
}
