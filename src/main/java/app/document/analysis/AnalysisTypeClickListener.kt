/*
 * Click handler that hands every value it was built with to
 * DocumentAnalysisActivityNew.applyRoleCardsAndOpenFile, adding a role string chosen by mode.
 * Those values are the two role cards with their titles, subtitles, icons, styles and tints, plus
 * the activity, the dialog, the file URI and the analysis type.
 */
package app.document.analysis

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.card.MaterialCardView
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * The constructor fields are stored unchanged and passed on in this same order.
 */
class AnalysisTypeClickListener(
        val creatorCard: MaterialCardView,
        val creatorStyle: Int,
        val creatorTint: Int,
        val readerCard: MaterialCardView,
        val readerTitle: TextView,
        val readerStyle: Int,
        val readerTint: Int,
        val readerSubtitle: TextView,
        val subtitleStyle: Int,
        val creatorTitle: TextView,
        val creatorSubtitle: TextView,
        val creatorIcon: ImageView,
        val iconTint: Int,
        val readerIcon: ImageView,
        val readerIconTint: Int,
        val activity: DocumentAnalysisActivityNew,
        val dialog: AlertDialog,
        val fileUri: Uri,
        val analysisType: String,
        val mode: Int
        )  : View.OnClickListener {
          override fun onClick(v: View?) {
              // Only mode 0 sends "CREATOR". Any other value, such as 1 or -1, sends "READER", so
              // one class can serve both role cards with the same arguments.
              when (mode) {
                  0 -> {
                      DocumentAnalysisActivityNew.applyRoleCardsAndOpenFile(creatorCard, creatorStyle, creatorTint, readerCard, readerTitle, readerStyle, readerTint, readerSubtitle, subtitleStyle, creatorTitle, creatorSubtitle, creatorIcon, iconTint, readerIcon, readerIconTint, activity, dialog, fileUri, analysisType, "CREATOR")
                  }
                  else -> {
                      DocumentAnalysisActivityNew.applyRoleCardsAndOpenFile(creatorCard, creatorStyle, creatorTint, readerCard, readerTitle, readerStyle, readerTint, readerSubtitle, subtitleStyle, creatorTitle, creatorSubtitle, creatorIcon, iconTint, readerIcon, readerIconTint, activity, dialog, fileUri, analysisType, "READER")
                  }
              }
          }
      }
