package app.document.analysis

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A non-member who has used the free question: the dialog offers the membership page. The answer is
 * whether to ask anyway, which neither button gives.
 */
class PollStatusContinuation(
    private val activity: android.app.Activity
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = suspendCancellableCoroutine { cont ->
        AlertDialog.Builder(activity).setTitle("提问次数已用完").setMessage("非会员每篇文档可免费提问1次，升级会员后可继续提问")
            .setPositiveButton("升级会员") { _, _ -> activity.startActivity(Intent(activity, MembershipActivity::class.java)) }
            .setNegativeButton("取消", null)
            .setOnDismissListener { if (cont.isActive) cont.resume(false) }
            .show()
    }
}
