/*
 * Hosts KnowledgeBaseFragment. It forwards the launching intent's "extra_default_filter" string to
 * the fragment as its "arg_default_type" argument.
 */
package com.solvenia.vv.ui.knowledge

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.databinding.ActivityKnowledgeBaseBinding

class KnowledgeBaseActivity : AppCompatActivity() {

    lateinit var binding : ActivityKnowledgeBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKnowledgeBaseBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it. The extra may be null, and in that case null is stored in the
        // arguments.
        if (savedInstanceState == null) {
            val extra = intent.getStringExtra("extra_default_filter")
            val fragment = KnowledgeBaseFragment()
            val args = Bundle()
            args.putString("arg_default_type", extra)
            fragment.setArguments(args)
            val supportFragmentManager_ = supportFragmentManager
            supportFragmentManager_.beginTransaction()
                .replace(
                    binding.knowledgeFragmentContainer.getId(),
                    fragment
                )
                .commit()
        }
    }
}
