/*
 * Hosts PersonalCenterFragment on its own screen. onCreate inflates the container layout and adds
 * the fragment, and onDestroy removes it again with a commit that tolerates lost state.
 */
package com.solvenia.vv.ui.profile

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.solvenia.vv.R
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import org.koin.android.ext.android.inject
import app.voice.AuthTokenStore

/**
 * 个人中心独立页面
 */
class PersonalCenterActivity : AppCompatActivity() {
    private val authTokenStore: AuthTokenStore by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center)

        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment itself, and replacing it here would discard the restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PersonalCenterFragment())
                .commit()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // 确保清理资源
        try {
            // 保存当前的FragmentManager引用
            val fragmentManager = supportFragmentManager
            // If the container holds no fragment, the elvis operator returns from onDestroy before
            // any transaction is built.
            fragmentManager.beginTransaction()
                .remove(fragmentManager.findFragmentById(R.id.fragment_container) ?: return)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}
