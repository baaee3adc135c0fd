package com.solvenia.vv.ui.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayoutMediator
import com.solvenia.vv.databinding.FragmentTodoCenterBinding

import app.membership.payment.TabPagerAdapter

class TodoCenterFragment : Fragment() {
    private var _binding: FragmentTodoCenterBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTodoCenterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.viewPager.adapter = TabPagerAdapter(this, this)

        // 关联 TabLayout 与 ViewPager2，根据 index 设置标题
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = (binding.viewPager.adapter as TabPagerAdapter).getPageTitle(position)
        }.
        attach()

        // Both buttons open a new QuickAddTodoDialog in the child fragment manager under the same
        // tag.
        binding.ivAddTodo.setOnClickListener {
            QuickAddTodoDialog().show(childFragmentManager, "quick_add_todo") }

        binding.fabQuickAdd.setOnClickListener{
            QuickAddTodoDialog().show(childFragmentManager, "quick_add_todo") }
    }
}
