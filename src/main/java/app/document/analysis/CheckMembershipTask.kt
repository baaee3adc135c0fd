/*
 * Reads the cached user through UserInfoCache and decides membership from the subscription type
 * and the expiry time.
 */
package app.document.analysis

import app.voice.UserInfoCache
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import java.time.LocalDateTime

/**
 * 检查当前用户是否为未过期的付费会员；不是时调用 askQuestion()。
 *
 * 返回值：true 表示当前用户为有效会员
 */
class CheckMembershipTask(val activity: DocumentAnalysisReportActivity) {
    fun run(): Boolean {
        val instance = UserInfoCache.getInstance(activity)
        val menu = instance.loadUser()
        if (menu == null) {
            activity.askQuestion()
            return false
        }
        // Both parts must hold. A null expiry time makes the safe call null, and null == true is
        // false, so a non-free user with no expiry is not a member. An expiry equal to now is not
        // "after", so it also fails.
        if (menu.subscriptionType != SubscriptionType.FREE && menu.memberExpireTime?.isAfter(LocalDateTime.now()) == true) {
            return true
        }
        activity.askQuestion()
        return false
    }
}
