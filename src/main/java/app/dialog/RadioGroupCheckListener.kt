/*
 * Makes separate radio buttons act as one group: checking an enabled option stores its type in the
 * shared selectedType and unchecks every other checked button in the list.
 */
package app.dialog

import android.widget.CompoundButton
import app.voice.ExportType
import com.google.android.material.radiobutton.MaterialRadioButton
import kotlin.jvm.internal.Ref

/**
 * 单选行为：选中一项时取消其他选项卡的选择。
 */
class RadioGroupCheckListener(
    private val option: DownloadOption,
    private val isUpdatingSelection: Ref.BooleanRef,
    private val selectedType: Ref.ObjectRef<ExportType?>,
    private val radioButtons: List<MaterialRadioButton>
) :  CompoundButton.OnCheckedChangeListener{
    
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A check on a disabled option is ignored: selectedType keeps its value and the other
        // buttons keep their state.
        if (!option.enabled || isUpdatingSelection.element) return
        if (!isChecked) return

        // Raised while unchecking the others, so listeners fired by those changes return early and
        // leave selectedType alone.
        isUpdatingSelection.element = true

        selectedType.element = option.type

        // 取消其他选项卡的选择
        radioButtons.forEach { otherRadio ->
            if (otherRadio !== buttonView && otherRadio.isChecked) {
                otherRadio.isChecked = false
            }
        }

        isUpdatingSelection.element = false
    }
}
