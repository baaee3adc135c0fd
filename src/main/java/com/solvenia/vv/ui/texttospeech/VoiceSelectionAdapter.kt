/*
 * Shows a list of text-to-speech voices, each row with a round icon, a name, an optional detail
 * line, a selection background and a preview button. The adapter keeps two ids: the selected voice
 * and the voice being previewed. The update methods change an id and rebind only the rows that
 * match it, and bind reads both ids to draw each row. Row clicks and preview clicks go to the two
 * callbacks, and the caller reports the results back through the update methods.
 */
package com.solvenia.vv.ui.texttospeech

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solvenia.vv.R
import com.solvenia.vv.databinding.ItemVoiceSelectionBinding

import com.bumptech.glide.load.resource.bitmap.CircleCrop as CircleTransform

import app.tts.VoiceDiffCallback
import app.tts.VoiceItem

/**
 * 音色选择适配器：
 * 1. 选中状态视觉反馈（背景）
 * 2. 试听状态显示（按钮 + 进度条）
 */
class VoiceSelectionAdapter(
    val onVoiceClick: (VoiceItem) -> Unit,
    val onPreviewClick: (VoiceItem) -> Unit
) : ListAdapter<VoiceItem, RecyclerView.ViewHolder>(VoiceDiffCallback()) {

    /**
     * Null means no row is highlighted. Assigning this field directly does not refresh any rows,
     * so the update methods are what trigger a redraw.
     */
    var selectedVoice: String? = null
    var previewingVoice: String? = null

    /**
     * 更新试听状态
     */
    fun updatePreviewingVoice(voiceId: String?) {
        // The old id is kept so its row can be redrawn back to idle. Example: previewing moves
        // from "a" at index 2 to null, so only index 2 is notified.
        val oldValue = previewingVoice
        previewingVoice = voiceId

        // 通知相关项更新
        currentList.forEachIndexed { index, item ->
            if (item.voiceId == oldValue || item.voiceId == voiceId) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Each row is tested once against both ids. Moving the selection from "a" at index 0 to "b" at
     * index 3 notifies exactly rows 0 and 3.
     */
    fun updateSelectedVoice(voiceId: String?) {
        val oldVoice = selectedVoice
        selectedVoice = voiceId
        // 通知旧选中项和新选中项刷新
        currentList.forEachIndexed { index, item ->
            if (item.voiceId == oldVoice || item.voiceId == voiceId) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemVoiceSelectionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VoiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates VoiceViewHolder.
        val viewHolder = holder as VoiceViewHolder
        val item = getItem(position)
        viewHolder.bind(item)
    }

    inner class VoiceViewHolder(
        private val binding: ItemVoiceSelectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every branch below sets the icon, the detail text and the visibility, because a recycled
         * holder still shows the previous row's state.
         */
        fun bind(voice: VoiceItem) {
            val context = binding.root.context

            // ---------- 图标加载（处理娱乐音色预设图标） ----------
            if (voice.voiceType == "ENTERTAINMENT") {
                // Entertainment voices use bundled drawables chosen by voiceId. An id not listed
                // yields null and falls back to the mic icon.
                val iconResId = when (voice.voiceId) {
                    "feizai" -> R.drawable.ic_entertainment_otaku
                    "gaoguai" -> R.drawable.ic_entertainment_funny
                    "dashu" -> R.drawable.ic_entertainment_uncle
                    "luoli" -> R.drawable.ic_entertainment_loli
                    "kongling" -> R.drawable.ic_entertainment_ethereal
                    "zhongjinshu" -> R.drawable.ic_entertainment_robot
                    "dianliu" -> R.drawable.ic_entertainment_electric
                    "jingsong" -> R.drawable.ic_entertainment_horror
                    else -> null
                }
                if (iconResId != null) {
                    // 加载图标（统一使用 CircleTransform 处理圆形）
                    Glide.with(context)
                        .load(iconResId)
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_mic)
                        .error(R.drawable.ic_mic)
                        .into(binding.ivVoiceIcon)
                } else {
                    binding.ivVoiceIcon.setImageResource(R.drawable.ic_mic)
                }
            } else {
                // Other voice types load their icon URL. A null or blank URL gets the mic icon,
                // which also covers loading and failed loads.
                val iconUrl = voice.iconUrl
                if (!iconUrl.isNullOrBlank()) {
                    Glide.with(context)
                        .load(iconUrl)
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_mic)
                        .error(R.drawable.ic_mic)
                        .into(binding.ivVoiceIcon)
                } else {
                    binding.ivVoiceIcon.setImageResource(R.drawable.ic_mic)
                }
            }


            // ---------- 名称与详情 ----------
            binding.tvVoiceName.text = voice.localName ?: voice.displayName

            // Commercial voices show a non-blank description. Entertainment voices show language
            // and gender with nulls skipped, e.g. language "zh" with a null gender shows just
            // "zh", and both null hides the line.
            if (voice.voiceType == "COMMERCIAL" && !voice.description.isNullOrBlank()) {
                binding.tvVoiceDetails.text = voice.description
                binding.tvVoiceDetails.visibility = View.VISIBLE
            } else if (voice.voiceType == "ENTERTAINMENT") {
                val infoParts = listOfNotNull(voice.language, voice.gender)
                if (infoParts.isNotEmpty()) {
                    binding.tvVoiceDetails.text = infoParts.joinToString(" · ")
                    binding.tvVoiceDetails.visibility = View.VISIBLE
                } else {
                    binding.tvVoiceDetails.visibility = View.GONE
                }
            } else {
                binding.tvVoiceDetails.visibility = View.GONE
            }

            // Both branches set the stroke to 0. The unselected branch also clears the drawable
            // and restores a white card, so recycled rows lose an old highlight.
            if (voice.voiceId == selectedVoice) {
                binding.root.setBackgroundResource(R.drawable.bg_voice_item_selected)
                binding.root.strokeWidth = 0 // 移除默认描边
            } else {
                binding.root.setBackgroundResource(0)
                binding.root.setCardBackgroundColor(context.getColor(android.R.color.white))
                binding.root.strokeWidth = 0
            }

            // ---------- 点击事件 ----------
            binding.llItemContent.setOnClickListener { onVoiceClick(voice) }

            // This value is captured at bind time. updatePreviewingVoice rebinds the affected
            // rows, which refreshes it when a preview starts or ends.
            val isPreviewing = voice.voiceId == previewingVoice
            // 设置试听按钮状态
            binding.btnPreview.apply {
                // While previewing, the label is emptied and the button disabled, so the progress
                // bar takes its place and repeat clicks do nothing.
                text = if (isPreviewing) "" else "试听"
                isEnabled = !isPreviewing
            }
            binding.progressPreview.visibility = if (isPreviewing) View.VISIBLE else View.GONE
            binding.btnPreview.setOnClickListener {
                if (!isPreviewing) onPreviewClick(voice)
            }
        }
    }
}
