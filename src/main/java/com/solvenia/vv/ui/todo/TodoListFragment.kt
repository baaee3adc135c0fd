package com.solvenia.vv.ui.todo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.solvenia.vv.databinding.FragmentTodoListBinding
import com.solvenia.vv.ui.viewmodel.TodoCenterViewModel

/**
 * 待办清单 Fragment
 */
class TodoListFragment : Fragment() {
    private var _binding: FragmentTodoListBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: TodoCenterViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentTodoListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 1. 获取共享 ViewModel
        viewModel = ViewModelProvider(requireActivity()).get(TodoCenterViewModel::class.java)

        // 2. 初始化 RecyclerView
        binding.rvTodos.layoutManager = LinearLayoutManager(requireContext())


        // 3. 下拉刷新
        binding.swipeRefresh.setOnRefreshListener {
            // The listener only turns the spinner off, so each pull ends at once.
            binding.swipeRefresh.isRefreshing = false
        }

    }
}
