/*
 * Runs one of several UI actions when executed, picked by the kind code in a, with c as the object
 * it acts on and b as its integer argument. Kind 2 scrolls the dialect chip row in
 * VoiceSelectionActivity so the chip whose view id is b sits centred. Any kind other than 0, 1 or
 * 2 selects tab b in VoiceRecordActivity's tab layout.
 */
package androidx.core.content.res

import com.google.android.material.chip.Chip
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import com.solvenia.vv.ui.voice.VoiceRecordActivity

class a_2 : Runnable {
    @JvmField
    val a: Int

    @JvmField
    val b: Int

    @JvmField
    val c: Any?

    constructor(position: Int, activity: VoiceRecordActivity) {
        // Kind 3 reaches the else branch of run, so this constructor always means selecting tab
        // position in the given activity.
        a = 3
        b = position
        c = activity
    }

    /**
     * The kind must match the target's type, because run casts c per kind and a mismatch throws
     * ClassCastException.
     */
    constructor(target: Any?, value: Int, kind: Int) {
        a = kind
        c = target
        b = value
    }

    override fun run() {
        when (a) {
            0 -> {
                // Left out of the build (README): core's synthetic ResourcesCompat.FontCallback.a, in no public version
                // ResourcesCompat.FontCallback.a(c as ResourcesCompat.FontCallback, b)
            }
            1 -> {
                // Left out of the build (README): Material's synthetic SideSheetBehavior.b, in no public version
                // SideSheetBehavior.b(c as SideSheetBehavior<*>, b)
            }
            2 -> {
                // 将选中的方言 Chip 滚动到横向滚动区域的中间
                val activity = c as VoiceSelectionActivity
                val chipGroup = activity.binding.chipGroupDialect
                // Here b is a view id, not a position; if no chip in the group has that id,
                // nothing scrolls.
                val chip = chipGroup.findViewById<Chip>(b)
                if (chip != null) {
                    val scrollView = activity.binding.hsvDialect
                    val width = scrollView.width
                    val left = chip.left
                    val chipCenter = (chip.right - left) / 2 + left
                    // Chip centre is taken in the group's coordinates, then shifted by the group's
                    // own left edge and half the viewport width. E.g. group left 16, chip 200..300
                    // gives centre 250; width 400 gives targetX 16 + 250 - 200 = 66.
                    val targetX = chipGroup.left + chipCenter - width / 2
                    val child = scrollView.getChildAt(0)
                    // The scroll is clamped to 0..(content width - viewport width), floored at 0.
                    // E.g. content 1000, viewport 400 allows 0..600; a missing child allows only
                    // 0.
                    scrollView.smoothScrollTo(
                        targetX.coerceIn(0, ((child?.width ?: 0) - width).coerceAtLeast(0)),
                        0
                    )
                }
            }
            else -> {
                val activity = c as VoiceRecordActivity
                // Out-of-range positions such as -1 are ignored rather than passed to getTabAt.
                if (b >= 0 && b < activity.binding.tabLayout.tabCount) {
                    activity.binding.tabLayout.getTabAt(b)?.select()
                }
            }
        }
    }
}
