/*
 * Checkbox listener that writes each checked-state change into a shared boolean array at a fixed
 * index. Every mode does the same write.
 */
package app.tasks

import android.widget.CompoundButton

/**
 * 选择列表勾选监听：将勾选状态写入对应下标
 * - mode 0：首页选择项
 */
class SelectionCheckListener(
    private val checked: BooleanArray,
    private val index: Int,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> checked[index] = isChecked
            else -> checked[index] = isChecked
        }
    }
}
