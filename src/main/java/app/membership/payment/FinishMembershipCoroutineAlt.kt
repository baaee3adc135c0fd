/*
 * Invoking this suspending function object simply finishes the held MembershipActivity, ignoring
 * the scope it receives.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 退出 MembershipActivity
 */
class FinishMembershipCoroutineAlt(
    private val activity: MembershipActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        activity.finish()
    }
}
