/*
 * Shows a paged list of quota usage records for the logged-in user. onCreate sets up the toolbar,
 * the adapter and a scroll listener, then requests the first page. loadNextPage checks the
 * session, marks a load as running and launches BraleRixPageLoader with this activity and the user
 * id. The paging fields are internal, so the loader that receives the activity can read and update
 * them along with the binding and the adapter.
 */
package com.solvenia.vv.ui.quota

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.ActivityBraleRixBinding
import com.solvenia.vv.service.EventReportService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import bralerix.BraleRixPageLoader
import app.voice.AuthTokenStore

/**
 * 配额明细页面
 */
class BraleRixActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityBraleRixBinding
    internal lateinit var adapter: QuotaLogAdapter
    internal val quotaLoaderLazy = inject<QuickNoteApiService>()
    private val sessionLazy: AuthTokenStore by inject()
    private val analyticsLazy: EventReportService by inject()

    /**
     * Page counter starting at 1. This class never changes it or hasMore, and it only ever sets
     * isLoading to true, so any code that holds the activity is left to advance and reset them.
     */
    internal var page = 1
    internal val pageSize = 20
    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loads can still
     * launch. The Main dispatcher starts each loader on the UI thread, and the scope is cancelled
     * in onDestroy.
     */
    private val loadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    internal var isLoading = false
    internal var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBraleRixBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // 记录事件上报
        analyticsLazy.enqueueEvent("点击配额明细", "BraleRixActivity", userId = sessionLazy.getUserId())

        // 设置Toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }

        // 初始化适配器
        adapter = QuotaLogAdapter { item ->
            // 点击列表项
        }

        // 设置RecyclerView
        binding.rvQuotaLogs.layoutManager = LinearLayoutManager(this)
        binding.rvQuotaLogs.adapter = adapter

        // 设置滚动监听，滚动到底部时加载更多
        binding.rvQuotaLogs.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                layoutManager?.let {
                    val lastVisibleItemPosition = it.findLastVisibleItemPosition()
                    val totalItemCount = it.itemCount

                    // 当滚动到倒数第3个项目时加载更多
                    if (!isLoading && hasMore &&
                        lastVisibleItemPosition >= totalItemCount - 3) {
                        // Example: with 20 items loaded, reaching position 17 satisfies 17 >= 20 -
                        // 3 and asks for more. The isLoading flag stops the stream of scroll
                        // events from starting parallel loads.
                        loadNextPage()
                    }
                }
            }
        })

        // 加载第一页数据
        loadNextPage()
    }

    override fun onDestroy() {
        loadScope.cancel()
        super.onDestroy()
    }

    private fun loadNextPage() {
        // A busy or exhausted list returns here silently, before the session checks can show a
        // toast and close the screen.
        if (isLoading || !hasMore) return
        
        // 检查用户是否已登录
        if (!sessionLazy.isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // 获取用户ID
        val userId = sessionLazy.getUserId()?.toLongOrNull()
        // A missing or non-numeric id such as "abc" becomes null and also closes the screen.
        if (userId == null) {
            Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        isLoading = true
        binding.pbLoading.visibility = View.VISIBLE

        loadScope.launch {
            BraleRixPageLoader(this@BraleRixActivity, userId).load()
        }
    }
}
