/*
 * Shows the About screen: a toolbar with up navigation, a fixed version string and a clickable
 * contact email, and then attaches DialogHelper with the API service. onCreate builds
 * ActivityAboutBinding by hand, checking each required child view in turn and throwing if one is
 * missing. The API service comes from a synchronized lazy built with ServiceLookupLambda, so it is
 * created the first time attach reads it.
 */
package com.solvenia.vv.ui.about

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.solvenia.vv.R
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityAboutBinding
import app.about.listener.AboutClickListener
import app.bootstrap.ServiceLookupLambda
import app.voice.DialogHelper

class AboutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutBinding

    private val apiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ServiceLookupLambda(this, 16))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val oLayoutInflater = layoutInflater
        val oView = oLayoutInflater.inflate(R.layout.activity_about, null, false)
        // Id of the first required child view that is checked and may be missing
        var missingId = R.id.iv_app_logo
        if (ViewBindings.findChildViewById<ImageView>(oView, R.id.iv_app_logo) != null) {
            missingId = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(oView, R.id.toolbar)
            if (toolbar != null) {
                missingId = R.id.tv_contact_email
                val tvContactEmail = ViewBindings.findChildViewById<TextView>(oView, R.id.tv_contact_email)
                if (tvContactEmail != null) {
                    missingId = R.id.tv_copyright
                    // tv_copyright must exist, but it is not kept in the binding.
                    if (ViewBindings.findChildViewById<TextView>(oView, R.id.tv_copyright) != null) {
                        missingId = R.id.tv_version
                        val tvVersion = ViewBindings.findChildViewById<TextView>(oView, R.id.tv_version)
                        if (tvVersion != null) {
                            // The root must be a ConstraintLayout, because any other root type
                            // fails this cast.
                            val oLayout = oView as ConstraintLayout
                            val binding = ActivityAboutBinding(oLayout, toolbar, tvContactEmail, tvVersion)
                            this.binding = binding
                            setContentView(oLayout)
                            val oMaterialToolbar = binding.toolbar
                            setSupportActionBar(oMaterialToolbar)
                            val oActionBar = supportActionBar
                            oActionBar?.setDisplayHomeAsUpEnabled(true)
                            val oActionBar2 = supportActionBar
                            oActionBar2?.setDisplayShowHomeEnabled(true)
                            val oMaterialToolbar2 = binding.toolbar
                            // The toolbar's navigation uses AboutClickListener with 1 and the
                            // email view uses it with 0. That second argument is the only
                            // difference between them.
                            val oAboutClickListener = AboutClickListener(this, 1)
                            oMaterialToolbar2.setNavigationOnClickListener(oAboutClickListener)
                            val oTextView = binding.tvVersion
                            oTextView.setText("版本：1.0.6")
                            val oTextView2 = binding.tvContactEmail
                            val oAboutClickListener2 = AboutClickListener(this, 0)
                            oTextView2.setOnClickListener(oAboutClickListener2)
                            DialogHelper.attach(this, apiService as QuickNoteApiService)
                            return
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. getResourceName supplies the full
        // resource name for the message.
        val resourceName = oView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
