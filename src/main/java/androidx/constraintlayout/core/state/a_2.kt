package androidx.constraintlayout.core.state

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

/** Pull to refresh of the knowledge base (kind 8): folders and the first page again; logged out, the spinner just stops. */
class a_2(private val fragment: KnowledgeBaseFragment, private val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        if (!fragment.getUserSession().isLoggedIn()) {
            fragment._binding?.swipeRefresh?.isRefreshing = false
            return
        }
        fragment.shouldReload = true
        fragment.viewModel.loadFolders()
        fragment.viewModel.refreshNotes(resetList = true)
    }
}
