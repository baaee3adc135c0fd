package com.solvenia.vv.service

import com.alibaba.idst.nui.a_2
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.local.entity.TranscriptionSegment
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.QaMessage
import app.tts.VoiceItem

/**
 * 按 kind 选择行为的合并 lambda
 */
class RuleLambda(private val kind: Int) : (Any?) -> Any? {
    /**
     * Each shared instance keeps no state except its kind. Kinds outside 0–29 fall into the else
     * branch of invoke.
     */
    companion object {
        val entryToPair = RuleLambda(0)
        val ignoreNoteA = RuleLambda(1)
        val ignoreNoteB = RuleLambda(2)
        val ignoreNoteC = RuleLambda(3)
        val ignoreNoteD = RuleLambda(4)
        val ignoreString = RuleLambda(5)
        val messageToLine = RuleLambda(6)
        val ignoreNoteE = RuleLambda(7)
        val segmentText = RuleLambda(8)
        val isShandongVoice = RuleLambda(9)
        val isShaanxiVoice = RuleLambda(10)
        val isHenanVoice = RuleLambda(11)
        val isGuangxiVoice = RuleLambda(12)
        val isMandarinVoice = RuleLambda(13)
        val isCantoneseVoice = RuleLambda(14)
        val isWuVoice = RuleLambda(15)
        val isFujianVoice = RuleLambda(16)
        val isSichuanVoice = RuleLambda(17)
        val isTaiwanVoice = RuleLambda(18)
        val isLiaoningVoice = RuleLambda(19)
        val isHunanVoice = RuleLambda(20)
        val isGansuVoice = RuleLambda(21)
        val stripWhitespace = RuleLambda(22)
        val dueDateOrMax = RuleLambda(23)
        val negatedCreatedAt = RuleLambda(24)
        val stripSegmentWhitespace = RuleLambda(25)
        val ignoreStringB = RuleLambda(26)
        val formatSpeakerSegment = RuleLambda(27)
        val segmentTextOnly = RuleLambda(28)
        val segmentTextDefault = RuleLambda(29)
    }

    /**
     * The generic arguments of the Map.Entry cast are not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> { val e = p1 as Map.Entry<String, String>; e.key + "=" + e.value }
        // The block ends in a declaration, so these kinds return Unit once the cast succeeds.
        1, 2, 3, 4, 7 -> { val n = p1 as Note }
        5, 26 -> { val s = p1 as String }
        // Only the role "user" gets the user prefix, and every other role is labelled AI.
        6 -> { val m = p1 as QaMessage; if (m.role == "user") "用户: ${m.content}" else "AI: ${m.content}" }
        // A null text becomes an empty string.
        8 -> { val s = p1 as TranscriptionSegment; s.text ?: "" }
        9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 -> { val v = p1 as VoiceItem; matchesVoice(v) }
        // Removes every run of whitespace, so "a b\n c" becomes "abc".
        22 -> { val s = p1 as String; s.replace(Regex("\\s+"), "") }
        23, 24 -> { val e = p1 as TodoEntity; sortKey(e) }
        25 -> { val s = p1 as com.solvenia.vv.ui.voice.model.TranscriptionSegment; a_2.h("\\s+", s.text, "") }
        // Without a speaker name, the label comes from speakerId: id 2 gives "说话人2:\n" followed by
        // the text.
        27 -> { val s = p1 as TranscriptionSegment; (s.speakerName ?: ("说话人" + s.speakerId)) + ":\n" + s.text }
        28 -> { val s = p1 as com.solvenia.vv.ui.voice.model.TranscriptionSegment; s.text }
        else -> { val s = p1 as com.solvenia.vv.ui.voice.model.TranscriptionSegment; s.text }
    }

    /**
     * Each locale test is an exact match, except Wu, which also accepts any locale containing
     * wuu-CN, and Fujian, which also matches one voiceId.
     */
    private fun matchesVoice(voice: VoiceItem): Boolean = when (kind) {
        9 -> voice.locale == "zh-CN-shandong"
        10 -> voice.locale == "zh-CN-shaanxi"
        11 -> voice.locale == "zh-CN-henan"
        12 -> voice.locale == "zh-CN-guangxi"
        13 -> voice.locale == "zh-CN"
        14 -> voice.locale == "yue-CN" || voice.locale == "zh-HK"
        15 -> voice.locale == "wuu-CN" || voice.locale.contains("wuu-CN")
        16 -> voice.locale == "zh-CN-fujian" || voice.voiceId == "zh-CN-XiaoxiaoDialectsNeural"
        17 -> voice.locale == "zh-CN-sichuan"
        18 -> voice.locale == "zh-TW"
        19 -> voice.locale == "zh-CN-liaoning"
        20 -> voice.locale == "zh-CN-hunan"
        21 -> voice.locale == "zh-CN-gansu"
        else -> false
    }

    private fun sortKey(entity: TodoEntity): Long = when (kind) {
        23 -> entity.dueDate ?: Long.MAX_VALUE
        24 -> -entity.createdAt
        else -> 0L
    }
}
