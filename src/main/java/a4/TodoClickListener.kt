package a4

import android.view.View
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.adapters.TodoGroupAdapter

class TodoClickListener(
            private val adapter: TodoGroupAdapter,
            private val todo: TodoEntity,
            private val action: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Codes 1, 4 and 6 call onAddClick, 3 calls onTimeClick, and 0, 2, 5 and every
                // other code call onMoreClick.
                when (action) {
                    0 -> adapter.onMoreClick?.invoke(todo)
                    1 -> adapter.onAddClick?.invoke(todo)
                    2 -> adapter.onMoreClick?.invoke(todo)
                    3 -> adapter.onTimeClick?.invoke(todo)
                    4 -> adapter.onAddClick?.invoke(todo)
                    5 -> adapter.onMoreClick?.invoke(todo)
                    6 -> adapter.onAddClick?.invoke(todo)
                    else -> adapter.onMoreClick?.invoke(todo)
                }
            }
        }
