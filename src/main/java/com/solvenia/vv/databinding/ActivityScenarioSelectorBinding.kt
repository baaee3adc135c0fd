package com.solvenia.vv.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** Binding of the scenario selector, built in code: the six scenario cards, skip and don't show again. */
class ActivityScenarioSelectorBinding private constructor(private val root: LinearLayout) : ViewBinding {
    private fun item(label: String) = TextView(root.context).apply { text = label; setPadding(48, 36, 48, 36); root.addView(this) }
    val cardMeeting = item("会议记录")
    val cardClass = item("课堂笔记")
    val cardInterview = item("访谈记录")
    val cardPersonal = item("个人备忘")
    val cardLecture = item("讲座")
    val cardGeneral = item("通用录音")
    val tvSkip = item("跳过")
    val tvDontShowAgain = item("不再显示")

    override fun getRoot(): LinearLayout = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityScenarioSelectorBinding(LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL })
    }
}
