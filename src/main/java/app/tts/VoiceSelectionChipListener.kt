/*
 * Maps a chip selection to a voice filter on VoiceSelectionActivity and then reloads the voice
 * list. The mode picks which filter is set: language, dialect or gender. Language and dialect
 * depend on each other: only the Chinese language shows the dialect row, and choosing any other
 * language resets dialect to "all".
 */
package app.tts

/**
 * mode 0 handles language chips, 1 handles dialect chips, and any other value handles gender
 * chips.
 */
class VoiceSelectionChipListener(
    private val activity: com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity,
    private val mode: Int,
) : com.google.android.material.chip.ChipGroup.OnCheckedStateChangeListener {
    override fun onCheckedChanged(
        group: com.google.android.material.chip.ChipGroup,
        checkedIds: List<Int>,
    ) {
        when (mode) {
            // An empty checkedIds list, as when the selection is cleared, is ignored and leaves
            // all filters unchanged. Otherwise only the first checked id is used.
            0 -> if (checkedIds.isNotEmpty()) {
                val id = checkedIds[0]
                // An id that matches no chip falls back to "all", the same as the explicit all
                // chip.
                val language =
                    when (id) {
                        com.solvenia.vv.R.id.chip_lang_zh -> "zh"
                        com.solvenia.vv.R.id.chip_lang_en -> "en"
                        com.solvenia.vv.R.id.chip_lang_ja -> "ja"
                        com.solvenia.vv.R.id.chip_lang_ko -> "ko"
                        com.solvenia.vv.R.id.chip_lang_all -> "all"
                        else -> "all"
                    }
                activity.language = language
                if (language == "zh") {
                    activity.binding.layoutDialect.visibility = android.view.View.VISIBLE
                    activity.showDialectChips()
                } else {
                    activity.binding.layoutDialect.visibility = android.view.View.GONE
                    // Resetting dialect keeps a dialect picked earlier under Chinese, such as
                    // "yue-CN", from still filtering voices for English.
                    activity.dialect = "all"
                }
                // Called after the fields are updated, so the refresh reads the new filter values.
                activity.refreshVoices()
            }
            1 -> if (checkedIds.isNotEmpty()) {
                val id = checkedIds[0]
                // For example, the Sichuan chip gives "zh-CN-sichuan". Unknown ids fall back to
                // "all".
                val dialect =
                    when (id) {
                        com.solvenia.vv.R.id.chip_dialect_mandarin -> "zh-CN"
                        com.solvenia.vv.R.id.chip_dialect_cantonese -> "yue-CN"
                        com.solvenia.vv.R.id.chip_dialect_wu -> "wuu-CN"
                        com.solvenia.vv.R.id.chip_dialect_taiwan -> "zh-TW"
                        com.solvenia.vv.R.id.chip_dialect_fujian -> "zh-CN-fujian"
                        com.solvenia.vv.R.id.chip_dialect_sichuan -> "zh-CN-sichuan"
                        com.solvenia.vv.R.id.chip_dialect_northeast -> "zh-CN-liaoning"
                        com.solvenia.vv.R.id.chip_dialect_hunan -> "zh-CN-hunan"
                        com.solvenia.vv.R.id.chip_dialect_gansu -> "zh-CN-gansu"
                        com.solvenia.vv.R.id.chip_dialect_shandong -> "zh-CN-shandong"
                        com.solvenia.vv.R.id.chip_dialect_shaanxi -> "zh-CN-shaanxi"
                        com.solvenia.vv.R.id.chip_dialect_henan -> "zh-CN-henan"
                        com.solvenia.vv.R.id.chip_dialect_guangxi -> "zh-CN-guangxi"
                        com.solvenia.vv.R.id.chip_dialect_all -> "all"
                        else -> "all"
                    }
                activity.dialect = dialect
                val checkedId = checkedIds[0]
                // The runnable built from the activity, the checked id and 2 is posted to
                // scrollDialect's queue, so it runs after the current callback finishes.
                activity.binding.scrollDialect.post(
                    androidx.core.content.res.a_2(activity, checkedId, 2),
                )
                activity.refreshVoices()
            }
            else -> if (checkedIds.isNotEmpty()) {
                val id = checkedIds[0]
                // "Female" and "Male" are capitalised while the fallback "all" is lowercase, so
                // filters set here must be compared with that exact case.
                val gender =
                    when (id) {
                        com.solvenia.vv.R.id.chip_gender_female -> "Female"
                        com.solvenia.vv.R.id.chip_gender_male -> "Male"
                        com.solvenia.vv.R.id.chip_gender_all -> "all"
                        else -> "all"
                    }
                activity.gender = gender
                activity.refreshVoices()
            }
        }
    }
}
