/*
 * Applies the sort order chosen in the bottom sheet to the fragment, then closes the sheet. Action
 * 0 sorts by update time and every other action sorts by creation time.
 */
package app.knowledge.folder

import android.view.View
import app.viewmodel.tasks.SortOrder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

// 排序弹窗中排序选项的点击事件
class SortOptionClickListener(
    private val fragment: KnowledgeBaseFragment,
    private val dialog: BottomSheetDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                fragment.setSortOption(SortOrder.UPDATED_DESC)
                dialog.dismiss()
            }
            else -> {
                fragment.setSortOption(SortOrder.CREATED_DESC)
                dialog.dismiss()
            }
        }
    }
}
