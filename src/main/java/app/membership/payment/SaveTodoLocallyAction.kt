package app.membership.payment

import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.ui.membership.MembershipActivity

/** MembershipActivity's tab listener; the pager follows the tabs through TabLayoutMediator. */
class SaveTodoLocallyAction(private val activity: MembershipActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
