package com.solvenia.vv.data.model

/**
 * 文件描述：NoteType - 笔记类型枚举
 */
enum class NoteType {
    /**
     * Every Note carries exactly one of these, since Note.type is non-null.
     */
    VOICE,      // 语音笔记
    DOCUMENT,   // 文档
    TEXTVIEO
}
