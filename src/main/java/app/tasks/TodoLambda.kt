package app.tasks

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch

/**
 * 待办相关的双参数回调：
 * - kind == 0：参数为 (Long, Boolean)，在 lifecycleScope 中启动 [AddTodoReminderTask]；
 * - 其他：参数为新内容与可空的 Long，在 lifecycleScope 中启动 [TodoSaveAction]。
 */
class TodoLambda private constructor(
    val kind: Int,
    val entity: TodoEntity,
    val activity: MainActivity
) : Lambda<kotlin.Unit>(2), Function2<Any?, Any?, kotlin.Unit> {

    /**
     * Argument order selects kind: (entity, activity) gives 1, and (activity, entity) gives 0.
     */
    constructor(entity: TodoEntity, activity: MainActivity) : this(1, entity, activity)

    constructor(activity: MainActivity, entity: TodoEntity) : this(0, entity, activity)

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                // Any Number is accepted and widened, e.g. Int 5 becomes 5L; a null or non-Number
                // p1 throws.
                val longValue = (p1 as Number).toLong()
                val booleanValue = p2 as Boolean
                activity.lifecycleScope.launch {
                    AddTodoReminderTask(entity, longValue, booleanValue, activity).run()
                }
            }
            else -> {
                val newContent = p1 as String
                // p2 may be null, but a non-null value that is not a Long throws
                // ClassCastException.
                val time = p2 as Long?
                entity.id
                activity.lifecycleScope.launch {
                    todoSaveAction(entity, activity, time, newContent)
                }
            }
        }
    }
}
