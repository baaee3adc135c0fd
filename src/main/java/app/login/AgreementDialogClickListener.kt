/*
 * Click listener for the agreement prompt's buttons; with actionType 0 or any other value it
 * simply dismisses the dialog.
 */
package app.login

import android.view.View
import com.solvenia.vv.ui.auth.AgreementPromptDialogFragment

class AgreementDialogClickListener(
    private val dialog: AgreementPromptDialogFragment,
    private val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> dialog.dismiss()

            else -> dialog.dismiss()
        }
    }
}
