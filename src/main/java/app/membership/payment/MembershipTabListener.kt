/*
 * Switches the membership screen between its two plan tabs. Position 0 shows binding.k, hides
 * binding.j and preselects the first flagship period; position 1 does the reverse and preselects
 * the first professional period. Both also restyle the tab background.
 */
package app.membership.payment

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.solvenia.vv.R
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment

/** Tab 切换监听器 */
class MembershipTabListener(private val fragment: MembershipSubscriptionFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        with(fragment) {
            // A null tab or any position other than 0 or 1 leaves the screen unchanged.
            when (tab?.position) {
                0 -> {
                    binding.k.visibility = View.VISIBLE
                    binding.j.visibility = View.GONE
                    selectTabBackground(0)
                    selectFlagshipPeriod(0)
                    // The colours are set again on every selection: text_secondary for normal tabs
                    // and warning_orange for the selected one.
                    binding.tabMembershipType.setTabTextColors(ContextCompat.getColor(requireContext(), R.color.text_secondary), ContextCompat.getColor(requireContext(), R.color.warning_orange))
                }
                1 -> {
                    binding.k.visibility = View.GONE
                    binding.j.visibility = View.VISIBLE
                    selectTabBackground(1)
                    selectProfessionalPeriod(0)
                    binding.tabMembershipType.setTabTextColors(ContextCompat.getColor(requireContext(), R.color.text_secondary), ContextCompat.getColor(requireContext(), R.color.warning_orange))
                }
            }
        }
    }
    /**
     * These do nothing, so tapping the current tab again keeps the chosen period.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
