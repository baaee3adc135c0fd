/*
 * Inflates the profile layout and, once the view exists, attaches a ProfileFragmentClickListener
 * to each of five clickable areas. All five listeners get this fragment, and each gets a different
 * index from 0 to 4.
 */
package com.solvenia.vv.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solvenia.vv.R
import profilefragment.ProfileFragmentClickListener

/**
 * 个人资料页
 */
class ProfileFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lookup uses a safe call, so a layout without one of these ids leaves that area with
        // no listener. The index is the only argument that differs between the areas.
        super.onViewCreated(view, savedInstanceState)

        // 设置登录按钮点击事件
        view.findViewById<View>(R.id.layout_login)?.setOnClickListener(ProfileFragmentClickListener(this, 0))

        // 设置会员信息点击事件
        view.findViewById<View>(R.id.layout_member_info)?.setOnClickListener(ProfileFragmentClickListener(this, 1))

        // 设置文件夹按钮点击事件
        view.findViewById<View>(R.id.menu_folders)?.setOnClickListener(ProfileFragmentClickListener(this, 2))

        // 设置关于按钮点击事件
        view.findViewById<View>(R.id.menu_about)?.setOnClickListener(ProfileFragmentClickListener(this, 3))

        // 设置退出登录按钮点击事件
        view.findViewById<View>(R.id.menu_logout)?.setOnClickListener(ProfileFragmentClickListener(this, 4))
    }
}
