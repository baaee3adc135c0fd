/*
 * Turns a click on a role card into a call to
 * DocumentAnalysisActivityNew.applyRoleCardsAndOpenUrl. The call receives all the stored card
 * views, their colors, the activity, the dialog, the file URL and the analysis type unchanged,
 * plus a role string picked from the mode field. The listener keeps no state of its own and does
 * no styling itself: all the work happens in that shared static method.
 */
package app.document.analysis

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.card.MaterialCardView
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * Holds both the creator and the reader card views and their colors, so a click on either card can
 * pass the state of both cards to the shared method.
 */
internal class ModeCardClickListener(
    private val creatorCard: MaterialCardView,
    private val creatorStrokeColor: Int,
    private val creatorTintColor: Int,
    private val readerCard: MaterialCardView,
    private val creatorTitleView: android.widget.TextView,
    private val creatorTextColor: Int,
    private val creatorIconColor: Int,
    private val readerTitleView: android.widget.TextView,
    private val readerTextColor: Int,
    private val creatorDescView: android.widget.TextView,
    private val readerDescView: android.widget.TextView,
    private val creatorIconView: android.widget.ImageView,
    private val creatorIconTint: Int,
    private val readerIconView: android.widget.ImageView,
    private val readerIconTint: Int,
    private val activity: DocumentAnalysisActivityNew,
    private val dialog: AlertDialog,
    private val fileUrl: String,
    private val analysisType: String,
    private val mode: Int // 0 = CREATOR, 1 = READER
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only mode 0 selects "CREATOR"; any other value, not just 1, falls through to "READER".
        if (mode == 0) {
            // The two calls match in every argument except the final role string, so any change to
            // the parameter list must be made in both.
            DocumentAnalysisActivityNew.applyRoleCardsAndOpenUrl(
                creatorCard,
                creatorStrokeColor,
                creatorTintColor,
                readerCard,
                creatorTitleView,
                creatorTextColor,
                creatorIconColor,
                readerTitleView,
                readerTextColor,
                creatorDescView,
                readerDescView,
                creatorIconView,
                creatorIconTint,
                readerIconView,
                readerIconTint,
                activity,
                dialog,
                fileUrl,
                analysisType,
                "CREATOR"
            )
        } else {
            DocumentAnalysisActivityNew.applyRoleCardsAndOpenUrl(
                creatorCard,
                creatorStrokeColor,
                creatorTintColor,
                readerCard,
                creatorTitleView,
                creatorTextColor,
                creatorIconColor,
                readerTitleView,
                readerTextColor,
                creatorDescView,
                readerDescView,
                creatorIconView,
                creatorIconTint,
                readerIconView,
                readerIconTint,
                activity,
                dialog,
                fileUrl,
                analysisType,
                "READER"
            )
        }
    }
}
