/*
 * Wraps one fragment as a no-argument function; index has no effect, because the when has only an
 * else branch.
 */
package app.recording

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment,
    private val index: Int
) : () -> Fragment {
    override fun invoke(): Fragment = when (index) {
        else -> fragment
    }
}
