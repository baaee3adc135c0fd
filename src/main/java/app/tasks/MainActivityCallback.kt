/*
 * Routes events from the main screen to the activity. Each instance is bound to one input code
 * when it is built. On each call, invoke casts its untyped argument to the type that code expects,
 * then updates views, shows dialogs, sends tracking events or launches coroutines on the activity.
 * Many branches read or write state held by the activity and its viewModel (filterType,
 * noteAdapter status, alertDialog), so the same event can have a different effect depending on
 * which filter tab is selected. Dialog branches inflate a layout, force it to 85% of the screen
 * width and hand button and dismiss handling to separate listener objects.
 */
package app.tasks

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.list.ListLoadStatus
import app.view.ViewUtils
import app.viewmodel.tasks.NetworkErrorState
import app.viewmodel.tasks.NoteFilter
import app.viewmodel.tasks.SortMode
import app.voice.AvatarManager
import app.voice.DialogHelper
import com.bumptech.glide.g_2
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.a_2
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.NoteListItemDTO
import com.solvenia.vv.data.remote.dto.UserInfoDTO
import com.solvenia.vv.service.ActionDispatchLambda
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements a plain function from Any? to Unit, so an instance can be passed wherever a
 * one-argument listener lambda is expected. input is fixed for the object's life, so each instance
 * handles one kind of event. Every branch except 9, 11 and 14 uses a hard cast, so a null or
 * wrongly typed argument there throws instead of being ignored.
 */
class MainActivityCallback(
    private val fa: MainActivity,
    private val input: Int
) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (input) {
            0 -> {
                val errorMessage = p as String
                var errorType = ""
                // Returns early while the dialog kept in alertDialog is still showing, so repeated
                // conflict events do not stack dialogs. It also returns when the activity is
                // destroyed or finishing, because a new dialog window can no longer be shown
                // there.
                if (fa.alertDialog?.isShowing == true || fa.isDestroyed || fa.isFinishing) {
                    return
                }
                // 检查是否是账户冻结
                val isAccountFrozen = errorMessage == "账户异常" || errorMessage.contains("账户异常")
                // errorType becomes the dialog title and message its body text.
                errorType = if (isAccountFrozen) "账户异常" else "账号在其他设备登录"
                val message = if (isAccountFrozen) {
                    "您的账户已被冻结，当前设备将被退出。"
                } else {
                    "您的账号已在其他设备登录，当前设备将被退出。"
                }

                // 使用自定义样式的Dialog
                val dialogView = LayoutInflater.from(fa).inflate(R.layout.dialog_device_login_conflict, null)
                // Example: on a 1080-pixel-wide screen, 1080 * 0.85 = 918 pixels after toInt
                // truncates the fraction.
                val dialogWidth = (fa.resources.displayMetrics.widthPixels * 0.85f).toInt()

                // 设置Dialog宽度
                dialogView.minimumWidth = dialogWidth
                val layoutParams = dialogView.layoutParams
                // A view inflated with a null parent has no layout params, so the helper path is
                // the usual one here. The else branch only widens params that already exist.
                if (layoutParams == null) {
                    ViewUtils.applyLayoutSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView)
                } else {
                    layoutParams.width = dialogWidth
                    dialogView.layoutParams = layoutParams
                }

                // 设置标题和内容
                val titleView = dialogView.findViewById<TextView>(R.id.tv_title)
                titleView.text = errorType
                val contentView = dialogView.findViewById<TextView>(R.id.tv_content)
                contentView.text = message

                // 创建Dialog
                val dialog = AlertDialog.Builder(fa)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create()

                // 设置Dialog背景透明
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                // 设置按钮点击事件
                val btnOk = dialogView.findViewById<MaterialButton>(R.id.btn_ok)
                btnOk.setOnClickListener(
                    a_2(dialog, fa, 1)
                )

                // The dismiss listener runs however the dialog closes. Because
                // setCancelable(false) is set, back presses and outside touches cannot close it;
                // only the dialog's own button handling can.
                dialog.setOnDismissListener(
                    RecordingState(fa, 0)
                )

                // Stored before show so the showing check at the start of this branch sees it on
                // the next conflict event.
                fa.alertDialog = dialog
                dialog.show()
                // The size is set again after show because the dialog window applies its own size
                // when shown, which can override a width set earlier.
                dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            1 -> {

                val todo = p as TodoEntity

                // Null ids are sent as empty strings so the tracking map holds no nulls. The event
                // is logged when the dialog opens, before any choice is made in it.
                fa.eventTracker.trackEvent(
                    "点击首页-待办删除",
                    "MainActivity",
                    mapOf("todoId" to (todo.id ?: ""), "noteId" to (todo.noteId ?: "")),
                    fa.userManager.getUserId()
                )
                DialogHelper.showDeleteTodoDialog(fa, DeleteTodoLambda(todo, fa, 0))
            }
            2 -> {

                val note = p as Note
                val userId = fa.userManager.getUserId()

                // 上报笔记点击事件
                val noteType = when (note.type?.name) {
                    "DOCUMENT" -> "首页-点击分析文档"
                    "DOCUMENT_ANALYSIS" -> "首页-点击分析文档"
                    else -> "首页-点击语音笔记"
                }
                fa.eventTracker.trackEvent(
                    noteType,
                    "MainActivity",
                    mapOf("noteId" to note.id, "noteType" to (note.type?.name ?: "")),
                    userId
                )
                // The note actions are shown only after the click has been tracked.
                fa.showNoteActions(note)
            }
            3 -> {
                val note = p as Note

                // Uses the same 85% width setup as the conflict dialog, but this dialog is
                // cancelable, so back presses and outside touches dismiss it.
                val dialogView = LayoutInflater.from(fa).inflate(R.layout.dialog_delete_note, null)
                val dialogWidth = (fa.resources.displayMetrics.widthPixels * 0.85f).toInt()

                // 设置Dialog宽度
                dialogView.minimumWidth = dialogWidth
                val layoutParams = dialogView.layoutParams
                if (layoutParams == null) {
                    ViewUtils.applyLayoutSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, dialogView)
                } else {
                    layoutParams.width = dialogWidth
                    dialogView.layoutParams = layoutParams
                }

                val dialog = AlertDialog.Builder(fa)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()

                // 设置Dialog背景透明
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                // Cancel only closes the dialog. Confirm gets the note and the dialog through
                // ClickHandler with code 1.
                dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
                    .setOnClickListener(
                        DialogDismissListener(dialog, 0)
                    )
                dialogView.findViewById<MaterialButton>(R.id.btn_confirm)
                    .setOnClickListener(
                        ClickHandler(
                            fa,
                            note,
                            1,
                            dialog
                        )
                    )

                dialog.show()
                dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            4 -> {
                val note = p as Note
                // Only DOCUMENT notes run DocumentRefreshLambda. TEXTVIEO and all other types run
                // RecordingStatusRefresher. Each coroutine is launched in lifecycleScope, so it is
                // cancelled when the activity is destroyed.
                if (note.type == NoteType.DOCUMENT) {
                    fa.lifecycleScope.launch(block = DocumentRefreshLambda(note, fa, null))
                } else if (note.type == NoteType.TEXTVIEO) {
                    fa.lifecycleScope.launch(block = RecordingStatusRefresher(note, fa, null))
                } else {
                    fa.lifecycleScope.launch(block = RecordingStatusRefresher(note, fa, null))
                }
            }
            5 -> {
                val note = p as Note
                // lifecycleScope ties this coroutine to the activity lifecycle, as in the other
                // launching branches.
                fa.lifecycleScope.launch(block = FolderDialogCoroutine(note, fa, null))
            }
            6 -> {
                val noteId = p as String
                // Like the other branches, this coroutine runs in lifecycleScope, so it is
                // cancelled when the activity is destroyed.
                fa.lifecycleScope.launch(block = OpenNoteLambda(fa, noteId, null))
            }
            7 -> {

                val todo = p as TodoEntity

                fa.eventTracker.trackEvent(
                    "点击首页-待办闹钟",
                    "MainActivity",
                    mapOf("todoId" to (todo.id ?: ""), "noteId" to (todo.noteId ?: "")),
                    fa.userManager.getUserId()
                )
                MainActivity.showAlarmDialog(todo, fa)
            }
            8 -> {

                val todo = p as TodoEntity

                // 点击待办事项，打开编辑对话框
                fa.eventTracker.trackEvent(
                    "点击首页-待办编辑",
                    "MainActivity",
                    mapOf("todoId" to (todo.id ?: ""), "noteId" to (todo.noteId ?: "")),
                    fa.userManager.getUserId()
                )
                DialogHelper.showTodoEditDialog(
                    fa,
                    todo.content,
                    todo.dueDate,
                    TodoLambda(todo, fa),
                    ActionDispatchLambda(todo, fa, 1)
                )
            }
            9 -> {
                // The safe cast sends a null or non-SortMode argument to the empty else, leaving
                // both tabs unchanged.
                when (p as? SortMode) {
                    // Each case styles one tab as selected and the other as unselected, so after
                    // any valid mode the two tabs are in opposite states.
                    SortMode.TIME -> {
                        // 设置选中标签的样式：背景和文字颜色
                        fa.binding.tvSortTime.setTextColor(fa.getColor(R.color.primary_blue)) // 时间标签选中时文字颜色
                        fa.binding.tvSortTime.setTypeface(null, android.graphics.Typeface.BOLD) // 加粗字体
                        fa.binding.tvSortTime.setBackground(fa.getDrawable(R.drawable.tab_selected_background))

                        // 设置未选中标签的样式
                        fa.binding.tvSortCreate.setTextColor(fa.getColor(R.color.text_secondary)) // 创建时间未选中时文字颜色
                        fa.binding.tvSortCreate.setTypeface(null, android.graphics.Typeface.NORMAL) // 常规字体
                        fa.binding.tvSortCreate.setBackground(fa.getDrawable(R.drawable.tab_unselected_background))
                    }

                    SortMode.CREATE -> {
                        // 设置选中标签的样式
                        fa.binding.tvSortCreate.setTextColor(fa.getColor(R.color.primary_blue)) // 创建时间选中时文字颜色
                        fa.binding.tvSortCreate.setTypeface(null, android.graphics.Typeface.BOLD) // 加粗字体
                        fa.binding.tvSortCreate.setBackground(fa.getDrawable(R.drawable.tab_selected_background))

                        // 设置未选中标签的样式
                        fa.binding.tvSortTime.setTextColor(fa.getColor(R.color.text_secondary)) // 时间标签未选中时文字颜色
                        fa.binding.tvSortTime.setTypeface(null, android.graphics.Typeface.NORMAL) // 常规字体
                        fa.binding.tvSortTime.setBackground(fa.getDrawable(R.drawable.tab_unselected_background))
                    }

                    else -> {}
                }

            }
            10 -> {
                // 如果当前无论如何都在待办页签，则不应该被普通的笔记列表更新打断
                if (fa.viewModel.filterType.value == NoteFilter.TODO) return
                @Suppress("UNCHECKED_CAST")
                val list = p as List<NoteListItemDTO>
                // Each DTO is passed through g_2.q before the activity receives the list.
                val domainList = list.map { g_2.q(it) }
                fa.updateNoteList(domainList)
            }
            //对账号进行刷新数据
            11 -> {
                // A null DTO yields no user. The avatar is then loaded with a null URL and false,
                // and the member badge is left as it was.
                val dto = p as UserInfoDTO?
                val user = if (dto != null) {
                    // A missing phone number becomes an empty string, and any memberType other
                    // than the two named values maps to FREE. Both trailing timestamps are set to
                    // the current time.
                    User(
                        dto.id.toString(),
                        dto.phoneNumber ?: "",
                        dto.nickname,
                        dto.avatarUrl,
                        when (dto.memberType) {
                            "PROFESSIONAL" -> SubscriptionType.PROFESSIONAL
                            "FLAGSHIP" -> SubscriptionType.FLAGSHIP
                            else -> SubscriptionType.FREE
                        },
                        dto.memberExpireTime,
                        System.currentTimeMillis(),
                        System.currentTimeMillis()
                    )
                } else {
                    null
                }
                if (user == null) {
                    AvatarManager.loadAvatar(fa, null, fa.binding.ivUserAvatar, false)
                } else {
                    AvatarManager.loadAvatar(fa, user.avatarUrl, fa.binding.ivUserAvatar, true)
                    val memberBadge = fa.binding.tvMemberBadge
                    // The when picks the badge visibility. Its PROFESSIONAL and FLAGSHIP arms set
                    // the badge text first and then yield VISIBLE. FREE hides the badge without
                    // clearing its text.
                    memberBadge.visibility = when (user.subscriptionType) {
                        SubscriptionType.FREE -> View.GONE
                        SubscriptionType.PROFESSIONAL -> {
                            fa.binding.tvMemberBadge.text = fa.getString(R.string.professional_member)
                            View.VISIBLE
                        }
                        SubscriptionType.FLAGSHIP -> {
                            fa.binding.tvMemberBadge.text = fa.getString(R.string.flagship_member)
                            View.VISIBLE
                        }
                    }
                }
            }
            12 -> {
                val currentFilter = fa.viewModel.filterType.value
                val loading = p as Boolean
                if (loading) {
                    if (currentFilter != NoteFilter.TODO) {
                        fa.noteAdapter.setStatus(ListLoadStatus.LOADING)
                    }
                    fa.binding.layoutEmpty.visibility = View.GONE
                    fa.todoSortActive = true
                } else {
                    if (currentFilter != NoteFilter.TODO) {
                        fa.noteAdapter.setStatus(ListLoadStatus.NONE)
                    }
                    if (currentFilter == NoteFilter.TODO) {
                        val groups = fa.viewModel.todoGroups.value ?: emptyList()
                        fa.updateTodoList(groups)
                    } else {
                        val notes = fa.viewModel.notes.value ?: emptyList()
                        fa.updateNoteList(notes.map { g_2.q(it) })
                    }
                }
            }
            // 显示提示信息后清空
            13 -> {
                val message = p as String?
                if (!message.isNullOrEmpty()) {
                    Toast.makeText(fa, message, Toast.LENGTH_SHORT).show()
                    // setValue sends an empty string back through this observer, and the empty
                    // check ignores it. A later delivery of the same value therefore shows no
                    // toast again.
                    fa.viewModel.mutableNoteLoad.setValue("")
                }
            }
            14 -> {
                val errorState = p as? NetworkErrorState

                if (errorState != null) {
                    // 如果当前正在查看待办页签
                    val currentFilter = fa.viewModel.filterType.value
                    // hasData chooses between the inline error state and the full-screen error
                    // layout. A null list counts as no data.
                    val hasData = if (currentFilter == NoteFilter.TODO) {
                        fa.viewModel.todoGroups.value?.isNotEmpty() == true
                    } else {
                        fa.viewModel.notes.value?.isNotEmpty() == true
                    }

                    if (hasData) {
                        // 💡 策略：有旧数据时，不显示全屏错误页，只在列表底部显示小型加载重试 UI

                        // 如果是普通列表，直接取消其 Loading 状态，防止无限转圈
                        if (currentFilter != NoteFilter.TODO) {
                            fa.noteAdapter.setStatus(ListLoadStatus.ERROR)
                        }
                        fa.binding.layoutError.visibility = View.GONE
                    } else {
                        // 💡 策略：无任何数据，显示全屏错误页

                        // 1. 显示全屏错误通知
                        fa.binding.layoutError.visibility = View.VISIBLE
                        // With no data to show, the full-screen layout carries the error text from
                        // the state.
                        fa.binding.tvErrorMessage.text = errorState.message

                        // 2. 隐藏空状态占位布局
                        fa.binding.layoutEmpty.visibility = View.GONE

                        // 3. 非待办页时，确保 NoteAdapter 不显示 Loading
                        if (currentFilter != NoteFilter.TODO) {
                            fa.noteAdapter.setStatus(ListLoadStatus.NONE)
                        }
                    }
                } else {
                    // 状态清空时，隐藏全局错误布局
                    fa.binding.layoutError.visibility = View.GONE
                    // 💡 错误清除时，也确保清除列表底部的 ERROR 状态
                    if (fa.viewModel.filterType.value != NoteFilter.TODO) {
                        fa.noteAdapter.setStatus(ListLoadStatus.NONE)
                    }
                }
            }
            15 -> {
                val loading = p as Boolean
                // notifyDataSetChanged rebinds every row, so it runs only when the flag actually
                // changes. Repeated equal values do nothing.
                if (fa.noteAdapter.showViewMore != loading) {
                    fa.noteAdapter.showViewMore = loading
                    fa.noteAdapter.notifyDataSetChanged()
                }
            }
            16 -> {
                val count = p as Int
                // Example: count 12 gives 待办(12). "(" is at index 2, so start = 3 and end = 5, and
                // only the digits 12 are colored. A count of 0 or less shows the plain label with
                // no span.
                val customText = if (count > 0) "待办($count)" else "待办"
                // Plain text is set first. When count is positive it is replaced by the colored
                // spannable.
                fa.binding.tvTabTodo.text = customText
                if (count > 0) {
                    val spannable = SpannableString(customText)
                    val start = customText.indexOf("(") + 1
                    val end = customText.indexOf(")")
                    if (start > 0 && end > start) {
                        spannable.setSpan(
                            ForegroundColorSpan(fa.getColor(R.color.tag_todo_text)),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    fa.binding.tvTabTodo.text = spannable
                }

            }
            17 -> {
                if (fa.viewModel.filterType.value == NoteFilter.TODO) {
                    @Suppress("UNCHECKED_CAST")
                    fa.updateTodoList(p as List<Nothing>)
                }
            }
            18 -> {
                fa.onRefreshStateChanged(p as Boolean)
            }
            else -> {
                // Any other code, including negative ones, lands here and must receive a Boolean.
                // Only true posts MainActivityRunnable with code 5 to the UI thread; false does
                // nothing.
                if (p as Boolean) {
                    fa.runOnUiThread(MainActivityRunnable(fa, 5))
                }
            }
        }
    }
}
