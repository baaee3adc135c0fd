/*
 * Handles a click in a note's popup menu by either assigning the note to a folder or deleting it,
 * and dismisses the popup in both cases.
 */
package a4

import android.view.View
import android.widget.PopupWindow
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.adapters.NoteAdapter

/**
 * The action code can be set only through the two constructors below.
 */
class NotePopupClickListener private constructor(
            private val adapter: NoteAdapter,
            private val note: Note,
            private val popupWindow: PopupWindow,
            private val action: Int
        ) : View.OnClickListener {
            /**
             * Only the argument order picks the action: popup first gives code 0, which assigns a
             * folder.
             */
            constructor(
                popupWindow: PopupWindow,
                adapter: NoteAdapter,
                note: Note
            ) : this(adapter, note, popupWindow, 0)
            /**
             * Adapter first gives code 1, which deletes.
             */
            constructor(
                adapter: NoteAdapter,
                note: Note,
                popupWindow: PopupWindow
            ) : this(adapter, note, popupWindow, 1)

            override fun onClick(v: View?) {
                when (action) {

                    // The popup closes before the folder assignment starts, while deletion closes
                    // it afterwards.
                    0 -> {
                        popupWindow.dismiss()
                        adapter.onAssignFolderClick(note)
                    }
                    else -> {
                        adapter.onDeleteClick(note)
                        popupWindow.dismiss()
                    }
                }
            }
        }
