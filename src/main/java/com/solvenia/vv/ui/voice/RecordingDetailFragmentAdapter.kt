/*
 * Serves a fixed list of fragments to a ViewPager2, one page per fragment, returning the prebuilt
 * instance for each position.
 */
package com.solvenia.vv.ui.voice

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class RecordingDetailFragmentAdapter(
    activity: RecordingDetailHostActivity,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
