package androidx.navigation

import android.app.Activity
import android.view.View
import com.solvenia.vv.ui.OnboardingActivity

/** Click listener shared by several screens; [kind] picks the action on [owner]. */
class b(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> (owner as OnboardingActivity).finishOnboarding()
            6 -> (owner as app.dialog.ProgressDialog).dismiss()
            else -> (owner as Activity).finish()
        }
    }
}
