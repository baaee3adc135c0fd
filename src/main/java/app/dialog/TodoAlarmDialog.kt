/*
 * Shows a dialog for choosing a reminder date and time. It starts from the existing alarm, else
 * the given default, else now, rounded down to the minute. The init block fixes baseTime and
 * selectedTime at construction, and onCreate, which runs on show, builds the views. The date and
 * time pickers are seeded from selectedTime, and updateDisplay renders it into the two labels.
 * Confirm passes both the starting and the chosen timestamp to onConfirm, while close and cancel
 * only call the optional onCancel before dismissing.
 */
package app.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import com.solvenia.vv.databinding.DialogTodoAlarmBinding
import java.util.Calendar
import java.util.Locale

/**
 * 待办闹钟提醒设置弹窗
 * 
 * 功能：
 * - 支持修改日期或时间
 * - 显示当前是否已设置过提醒
 * - 显示当前日历是否已经设置过提醒
 * - 取消：不做任何设置
 * - 确定：设置或修改提醒
 */
class TodoAlarmDialog(
    context: Context,
    private val alarmTime: Long?,
    defaultTime: Long?,
    private val reminded: Boolean,
    internal val onConfirm: (Long, Long) -> Unit,
    internal val onCancel: (() -> Unit)?
) : Dialog(context){

    private lateinit var binding: DialogTodoAlarmBinding

    /**
     * Starting timestamp with seconds and milliseconds cleared, never changed after init.
     */
    internal val baseTime: Long
    /**
     * Currently chosen timestamp, starting equal to baseTime. Both pickers, updateDisplay and the
     * confirm button read it.
     */
    @JvmField internal var selectedTime: Long

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 去掉默认标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let { androidx.core.app.c_2.z(0, it) }

        // ========== Binding ==========
        binding = DialogTodoAlarmBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        // ========== 尺寸：80% ==========
        val widthPx = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window?.setLayout(
            widthPx,
            android.view.WindowManager.LayoutParams.WRAP_CONTENT
        )


        // ========== 顶部状态提示 ==========
        if (alarmTime != null) {
            // Only the icon and message depend on whether alarmTime was given, and both branches
            // set the same background.
            binding.ivIcon.text = "🔔"
            binding.tvStatusHint.text =
                "当前已设置提醒"
            binding.tvStatusHint.background = context.getDrawable(com.solvenia.vv.R.color.background_card)
        } else {
            binding.ivIcon.text = "⏰"
            binding.tvStatusHint.text =
                "当前未设置提醒"
            binding.tvStatusHint.background = context.getDrawable(com.solvenia.vv.R.color.background_card)
        }

        // ========== 初始化显示 ==========
        updateDisplay()

        // ========== 当日日历已提醒 ==========
        if (reminded) {
            // 当日日历已提醒，整块以警告色提示
            binding.llHint.setBackgroundColor(Color.parseColor("#FFF5F5"))
            binding.ivHintIcon.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#FF0000"))
            binding.tvHintText.text = "当前日历已经设置过提醒"
            binding.tvHintText.setTextColor(Color.parseColor("#CC0000"))
        } else {
            binding.llHint.setBackgroundColor(Color.parseColor("#FFF9E6"))
            binding.ivHintIcon.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#FFA500"))
            binding.tvHintText.text = "若有必要建议将提醒时间提前"
            binding.tvHintText.setTextColor(Color.parseColor("#E65100"))
        }

        // ========== 修改日期 ==========
        binding.tvAlarmDate.setOnClickListener { showDatePicker() }
        // The date label and its edit button open the same picker, as do the time label and its
        // button below.
        binding.btnEditDate.setOnClickListener { showDatePicker() }

        // ========== 修改时间 ==========
        binding.tvAlarmTime.setOnClickListener { showTimePicker() }
        binding.btnEditTime.setOnClickListener { showTimePicker() }

        // ========== 关闭 ==========
        binding.btnClose.setOnClickListener {
            // Close and Cancel behave the same way, and onCancel may be null.
            onCancel?.invoke()
            dismiss()
        }

        // ========== 取消 ==========
        binding.btnCancel.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }

        // ========== 确定 ==========
        binding.btnConfirm.setOnClickListener {
            // Sends the starting time alongside the selection so the caller can tell whether
            // anything changed. If selectedTime was never changed, both values are equal.
            onConfirm(baseTime, selectedTime)
            dismiss()
        }
    }

    /**
     * 显示日期选择器
     */
    internal fun showDatePicker() {
        // Seeds the picker with the year, month and day of the current selectedTime.
        val calendar = Calendar.getInstance()
            .apply { timeInMillis = selectedTime }

        val dialog = DatePickerDialog(
            context,
            DatePickerListener(this),
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        dialog.show()

        // Button text is set after show() because an AlertDialog's buttons do not exist until it
        // has been created, and the safe call skips a missing button.
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE)?.text = "确定"
        dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)?.text = "取消"
    }

    /**
     * 显示时间选择器
     */
    internal fun showTimePicker() {
        val calendar = Calendar.getInstance()
            .apply { timeInMillis = selectedTime }

        // The final true selects 24-hour mode, which matches the HH:mm label format.
        val dialog = TimePickerDialog(
            context,
            TimePickerListener(this),
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            true
        )

        dialog.show()

        // Same ordering as in showDatePicker: the buttons are relabelled only after show().
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE)?.text = "确定"
        dialog.getButton(TimePickerDialog.BUTTON_NEGATIVE)?.text = "取消"
    }

    /**
     * 更新日期/时间显示
     */
    fun updateDisplay() {

        val calendar = Calendar.getInstance().apply {
            timeInMillis = selectedTime
        }

        val year = calendar[Calendar.YEAR]
        // Calendar months count from zero, so January (0) is shown as 01.
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        // Zero-padded, so a month of 3 and a day of 7 appear as 03 and 07.
        binding.tvAlarmDate.text =
            String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day)

        // For example, 9 hours and 5 minutes renders as 09:05.
        binding.tvAlarmTime.text =
            String.format(Locale.getDefault(), "%02d:%02d", hour, minute)
    }

    companion object {
        /**
         * 静态工厂：显示待办闹钟设置弹窗
         * 
         * @param context Android 上下文
         * @param alarmTime 已设置的闹钟时间（毫秒时间戳），为 null 表示未设置
         * @param defaultTime 未设置闹钟时使用的默认时间（可为 null）
         * @param reminded 当日是否已经设置过提醒
         * @param onConfirm 确认回调，(初始时间戳, 选定时间戳) -> Unit
         * @param onCancel 取消回调（可选）
         */
        fun show(context: Context,
                 alarmTime: Long?,
                 defaultTime: Long?,
                 reminded: Boolean,
                 onConfirm: (Long, Long) -> Unit,
                 onCancel: (() -> Unit)? = null
        ): TodoAlarmDialog {
            val dialog = TodoAlarmDialog(context,
                alarmTime,
                defaultTime,
                reminded,
                onConfirm,
                onCancel)
            // Showing triggers onCreate, which builds the views, and the returned dialog lets the
            // caller dismiss it later.
            dialog.show()
            return dialog
        }
    }

    init {

        // The local name shadows the property, hence this.baseTime below. The fallback order is
        // alarmTime, then defaultTime, then the current clock.
        val baseTime = alarmTime
            ?: defaultTime
            ?: System.currentTimeMillis()

        // Truncates to whole minutes, so 10:30:45.678 becomes 10:30:00.000, since the pickers and
        // labels only deal in hours and minutes.
        val baseCalendar = Calendar.getInstance().apply {
            timeInMillis = baseTime
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        this.baseTime = baseCalendar.timeInMillis

        // Both properties get their values here, before onCreate ever reads them.
        selectedTime = this.baseTime
    }
}
