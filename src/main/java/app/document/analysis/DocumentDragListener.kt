/*
 * Drag listener on a view that uploads the first dropped item's URI through the activity, with a
 * toast when a drag enters.
 */
package app.document.analysis

import android.view.DragEvent
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

class DocumentDragListener(
        val activity: DocumentAnalysisActivityNew
        )  : View.OnDragListener {
          override fun onDrag(v: View, event: DragEvent): Boolean {
              return when (event.action) {
                  // Returning true here lets the view receive the later events of this drag,
                  // including the drop. Actions not listed return false.
                  DragEvent.ACTION_DRAG_STARTED -> true
                  DragEvent.ACTION_DRAG_ENTERED -> {
                      // 拖拽进入，提示释放文件以上传
                      Toast.makeText(activity, "释放文件以上传", Toast.LENGTH_SHORT).show()
                      true
                  }
                  DragEvent.ACTION_DRAG_EXITED -> {
                      true
                  }
                  DragEvent.ACTION_DROP -> {
                      // 放下，处理拖拽的文档
                      val clipData = event.clipData
                      // Only the first clip item is used and extra items are ignored. A missing
                      // clip or an item without a URI uploads nothing, yet the drop is still
                      // reported as handled.
                      if (clipData != null && clipData.itemCount > 0) {
                          val fileUri = clipData.getItemAt(0)?.uri
                          fileUri?.let { uri ->
                              activity.uploadFile(uri)
                          }
                      }
                      true
                  }
                  DragEvent.ACTION_DRAG_ENDED -> true
                  else -> false
              }
          }
      }
