/*
 * Forwards a click on a note row to the adapter, picking the handler from an action code.
 */
package a4

import android.view.View
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.adapters.NoteAdapter

class NoteClickListener(
            private val adapter: NoteAdapter,
            private val note: Note,
            private val action: Int
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Codes 0, 1 and 2 all refresh the note's document status; any other code, such as
                // 3, opens the note.
                when (action) {
                    0 -> adapter.onRefreshDocumentStatus(note)
                    1 -> adapter.onRefreshDocumentStatus(note)
                    2 -> adapter.onRefreshDocumentStatus(note)
                    else -> adapter.onItemClick(note)
                }
            }
        }
