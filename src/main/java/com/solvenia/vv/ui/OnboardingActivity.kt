/*
 * Steps a first-run guide through four images and records that it was completed before opening
 * MainActivity. onCreate shows the first image and hands the image view and the next button to
 * ClickHandler. finishOnboarding saves the "shown" flag and replaces this screen.
 */
package com.solvenia.vv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.b
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import app.tasks.ClickHandler

class OnboardingActivity : AppCompatActivity() {

    val images = listOf(
        R.drawable.onboarding_guide_1,
        R.drawable.onboarding_guide_2,
        R.drawable.onboarding_guide_3,
        R.drawable.onboarding_guide_4
    )

    /**
     * Index into images, valid from 0 to 3.
     */
    var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        val ivOnboarding = findViewById<ImageView>(R.id.ivOnboarding)
        val btnSkip = findViewById<TextView>(R.id.btnSkip)
        val btnNext = findViewById<MaterialButton>(R.id.btnOnboardingNext)

        ivOnboarding.setImageResource(images.first())
        // currentPage starts at 0 and lastIndex is 3, so the button first reads onboarding_next.
        // It shows onboarding_enter here only if currentPage is already 3 or more.
        btnNext.text = getString(if (currentPage >= images.lastIndex) R.string.onboarding_enter else R.string.onboarding_next)

        btnNext.setOnClickListener(ClickHandler(this, ivOnboarding, 2, btnNext))
        btnSkip.setOnClickListener(b(this, 3))
    }

    fun finishOnboarding() {
        // apply() queues the write to disk but updates the in-memory preferences at once.
        getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("shown", true)
            .apply()

        // CLEAR_TOP removes any activities above an existing MainActivity. finish() then drops
        // this screen, so pressing back does not return to it.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }
}
