/*
 * Runs a report screen with five problem-type buttons, a live character counter for the
 * description and a submit button. Each button gets its label from problemTypes and its index, and
 * clicks go to ReportTypeSelectListener and ReportButtonClickListener, which receive this
 * activity. validateContact returns a masked form of a phone number or email address.
 */
package com.solvenia.vv.ui.report

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.report.ui.ReportButtonClickListener
import app.report.ui.ReportTypeSelectListener
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityReportBinding
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.text.Regex

class ReportActivity : AppCompatActivity(), KoinComponent {

    companion object {
        const val defaultProblemType = 0
    }

    val firstLazy = inject<QuickNoteApiService>()

    lateinit var binding: ActivityReportBinding
    val problemTypes = listOf("政治敏感", "低俗色情", "骚扰广告", "冒充官方", "其他")
    lateinit var pendingText: String
    var selectedProblemType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        val buttons = listOf(
            binding.btnProblemType1,
            binding.btnProblemType2,
            binding.btnProblemType3,
            binding.btnProblemType4,
            binding.btnProblemType5
        )
        // Buttons and labels are paired by index, so the two lists must stay the same length; a
        // sixth button without a sixth label would throw IndexOutOfBoundsException.
        buttons.forEachIndexed { i, btn ->
            btn.text = problemTypes[i]
            btn.setOnClickListener(ReportTypeSelectListener(buttons, btn, this, i))
        }

        // Character counter
        binding.etDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The count is recomputed after every edit, so typing "abc" shows "3/500", and a
                // null Editable shows "0/500".
                binding.tvCharCount.text = "${s?.length ?: 0}/500"
            }
        })

        // Submit
        binding.btnSubmit.setOnClickListener(ReportButtonClickListener(this, 1))
    }

    /**
     * Empty input and unrecognised input both return null, so a caller cannot tell them apart from
     * the result alone.
     */
    fun validateContact(contact: String): String? {
        when {
            contact.isEmpty() -> return null // optional
            // Matches 11 digits that start with 1 and then a digit from 3 to 9; for example
            // "13812345678" becomes "138****5678".
            contact.matches(Regex("^1[3-9]\\d{9}$")) ->
                // Mask the middle digits of a phone number
                return contact.substring(0, 3) + "****" + contact.substring(7)
            contact.contains("@") -> {
                val atIndex = contact.indexOf("@")
                return when {
                    atIndex > 2 -> contact.substring(0, 2) + "***" + contact.substring(atIndex)
                    else -> "***" + contact.substring(atIndex)
                }
            }
            else -> return null
        }
    }
}
