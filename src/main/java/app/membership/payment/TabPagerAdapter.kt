/*
 * A pager adapter with two pages that serves two kinds of host. Built from an activity, it shows
 * the subscription and pay-per-use membership pages. Built from the to-do centre, it shows the
 * pending and completed to-do lists. The constructor used sets kind, and createFragment checks
 * kind to pick the page set.
 */
package app.membership.payment

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment
import com.solvenia.vv.ui.todo.TodoCenterFragment
import com.solvenia.vv.ui.todo.TodoListFragment

internal class TabPagerAdapter : FragmentStateAdapter {
    private val kind: Int
    /**
     * Read only in the activity form, where the activity's intent extras are copied into the
     * pay-per-use page.
     */
    private val host: Any
    constructor(activity: AppCompatActivity) : super(activity) { kind = 0; host = activity }
    constructor(fragment: TodoCenterFragment, parentFragment: Fragment) : super(parentFragment) { kind = 1; host = fragment }
    override fun getItemCount(): Int = 2
    // The to-do centre's tab titles
    fun getPageTitle(position: Int): String = if (position == 1) "已完成" else "待完成"
    override fun createFragment(position: Int): Fragment = when (kind) { 0 -> when (position) {
        0 -> MembershipSubscriptionFragment()
        // Each extra is copied only when it is present. The price is copied only when its extra
        // exists, so the 0.0 default is never stored as a price.
        1 -> MembershipPayPerUseFragment().apply { val bundle = Bundle(); val activity = this@TabPagerAdapter.host as AppCompatActivity; activity.intent.getStringExtra("noteId")?.let { bundle.putString("noteId", it) }; activity.intent.getStringExtra("operationType")?.let { bundle.putString("operationType", it) }; if (activity.intent.hasExtra("calculatedPrice")) { bundle.putDouble("calculatedPrice", activity.intent.getDoubleExtra("calculatedPrice", 0.0)) }; activity.intent.getStringExtra("returnToActivity")?.let { bundle.putString("returnToActivity", it) }; activity.intent.getStringExtra("priceCalculationDescription")?.let { bundle.putString("priceCalculationDescription", it) }; arguments = bundle }
        else -> MembershipSubscriptionFragment()
    }
    else -> TodoListFragment().apply { val showCompleted = position == 1; arguments = Bundle().apply { putBoolean("showCompleted", showCompleted) } } }
}
