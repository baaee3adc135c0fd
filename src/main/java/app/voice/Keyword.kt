package app.voice

/**
 * 关键词信息
 */
data class Keyword(
    /** 关键词  */
    val text: String,
    /** 关键词类型  */
    val type: String?,
    /** 关键词等级  */
    val level: String?,
    /** 关键词颜色  */
    val color: String?,
    /** 关键词的起始字符索引  */
    val startIndex: Int,
    /** 关键词的结束字符索引  */
    val endIndex: Int
)
