/*
 * Builds and shows a modal dialog that lets the user pick one export type from a list of
 * DownloadOption entries. Each visible option becomes a row holding a radio button, an optional
 * regenerate link and an optional status line. Three Ref holders are shared between the rows and
 * the button handlers: the dialog itself, the selected ExportType and a flag. The dialog object is
 * created only after all rows exist, so the listeners reach it through dialogRef. Confirm passes
 * the selection and onSelected to a ClickHandler, and close or cancel just dismiss the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.solvenia.vv.R

import app.document.analysis.GetNoteRecordLambda
import app.tasks.ClickHandler
import app.voice.ExportType

import java.util.ArrayList
import java.util.Objects

import kotlin.jvm.internal.Ref

object DownloadOptionsDialog {

    @JvmStatic
    fun showDownloadOptions(context: AppCompatActivity, title: String, confirmText: String, options: List<DownloadOption>, onSelected: Function2<*, *, *>, getRecord: GetNoteRecordLambda?) {
        // If no option is visible, the method returns without building or showing anything.
        if (options.none { it.visible }) {
            return
        }

        // Listeners are created before the Dialog exists, so they hold this reference, which is
        // filled in after the loop.
        val dialogRef = Ref.ObjectRef<Dialog>()
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_download_options, null as ViewGroup?)
        val linearLayout = inflate.findViewById<LinearLayout>(R.id.radio_container)
        // Clears any children the layout file placed in the container so that only the generated
        // rows appear.
        linearLayout.removeAllViews()

        val imageView = inflate.findViewById<ImageView>(R.id.btn_close_dialog)
        val materialButton = inflate.findViewById<MaterialButton>(R.id.btn_cancel)
        val materialButton2 = inflate.findViewById<MaterialButton>(R.id.btn_confirm)
        inflate.findViewById<TextView>(R.id.tv_dialog_title).text = title
        materialButton2.text = confirmText

        // Holds the currently selected ExportType; the check listeners and the confirm handler
        // share it, and it stays null if no option is enabled.
        val objectRef = Ref.ObjectRef<ExportType?>()
        val materialRadioButtons = ArrayList<MaterialRadioButton>()
        val booleanRef = Ref.BooleanRef()
        // This is 6dp converted to pixels and used as the gap between rows; for example, a density
        // of 2.0 gives 12 px.
        val intValue = (6 * context.resources.displayMetrics.density).toInt()

        // The index counts only visible options, so only the first shown row has no top margin.
        for ((index, option) in options.filter { it.visible }.withIndex()) {
            val linearLayout2 = LinearLayout(context)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            val layoutParams = LinearLayout.LayoutParams(-1, -2)

            if (index > 0) {
                layoutParams.topMargin = intValue
            }
            linearLayout2.layoutParams = layoutParams
            linearLayout2.orientation = LinearLayout.VERTICAL
            val linearLayout3 = LinearLayout(context)
            linearLayout3.layoutParams = LinearLayout.LayoutParams(-1, -2)
            linearLayout3.orientation = LinearLayout.HORIZONTAL
            val materialRadioButton = MaterialRadioButton(context)
            // A zero width with weight 1 makes the radio button take the row's remaining width and
            // leaves room for the regenerate link.
            materialRadioButton.layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f)
            val statusText = option.statusText
            // Only these two status values are appended to the title. Any other non-null status
            // gets its own line below.
            val z = statusText == "正在处理" || statusText == "生成失败"
            val text = option.title

            // The status is joined with two spaces, so a title "A" with a matching status "S"
            // shows "A  S".
            val text2 = if (z) "$text  $statusText" else text
            materialRadioButton.text = text2
            materialRadioButton.textSize = 15.0f
            materialRadioButton.isEnabled = option.enabled
            materialRadioButton.setTextColor(ContextCompat.getColor(context, if (option.enabled) R.color.text_primary else R.color.text_secondary))
            // Every listener gets the same selection ref, flag and button list, so all rows update
            // one shared selection.
            materialRadioButton.setOnCheckedChangeListener(RadioGroupCheckListener(option, booleanRef, objectRef, materialRadioButtons))
            materialRadioButton.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(context, if (option.enabled) R.color.primary_blue else R.color.text_secondary))
            linearLayout3.addView(materialRadioButton)
            materialRadioButtons.add(materialRadioButton)
            linearLayout3.setOnClickListener(com.google.android.material.snackbar.a_2(option, materialRadioButton, 9))

            if (option.showRegenerate) {
                val textView = TextView(context)
                textView.text = "（重新生成）"
                textView.textSize = 12.0f
                textView.setTextColor(ContextCompat.getColor(context, R.color.primary_blue))
                // The regenerate link is given dialogRef, the record lambda and its option.
                textView.setOnClickListener(ClickHandler(dialogRef,getRecord, option, 6))
                val layoutParams2 = LinearLayout.LayoutParams(-2, -2)
                layoutParams2.marginStart = (8 * context.resources.displayMetrics.density).toInt()
                textView.layoutParams = layoutParams2
                linearLayout3.addView(textView)
            }
            linearLayout2.addView(linearLayout3)
            val exportType = option.type
            Objects.toString(exportType)

            if (statusText != null && statusText != "正在处理" && statusText != "生成失败") {
                val linearLayout4 = LinearLayout(context)
                val layoutParams3 = LinearLayout.LayoutParams(-1, -2)
                layoutParams3.topMargin = (2 * context.resources.displayMetrics.density).toInt()
                linearLayout4.layoutParams = layoutParams3
                linearLayout4.orientation = LinearLayout.HORIZONTAL
                val textView2 = TextView(context)
                textView2.text = statusText
                textView2.textSize = 12.0f
                textView2.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
                linearLayout4.addView(textView2)
                linearLayout2.addView(linearLayout4)
            }
            linearLayout.addView(linearLayout2)
            // The first enabled option is preselected and its type is recorded. Disabled options
            // before it are skipped.
            if (objectRef.element == null && option.enabled) {
                materialRadioButton.isChecked = true
                objectRef.element = exportType
            }
        }
        val dialog = Dialog(context)
        dialogRef.element = dialog
        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        dialog.requestWindowFeature(1)
        dialogRef.element?.setContentView(inflate)
        val window = dialogRef.element?.window

        if (window != null) {
            androidx.core.app.c_2.z(0, window)
        }
        // The dialog is 85% of the screen width, so a 1080 px screen gives 918 px, and its height
        // wraps the content.
        val widthPixels = (context.resources.displayMetrics.widthPixels * 0.85f).toInt()
        dialogRef.element?.window?.setLayout(widthPixels, -2)
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialogRef.element?.dismiss()
            }
        })
        materialButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialogRef.element?.dismiss()
            }
        })
        // Confirm hands the selection ref, the dialog ref and the callback to one ClickHandler.
        materialButton2.setOnClickListener(ClickHandler(objectRef, dialogRef, onSelected, 7))
        dialogRef.element?.show()
    }
}
