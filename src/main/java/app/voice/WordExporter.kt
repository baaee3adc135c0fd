/*
 * Builds .docx transcripts with Apache POI and saves them to a file path. Two suspend entry points
 * move the work onto the IO dispatcher, log any exception and report it as false. One hands a note
 * id to ExportNoteToWordTask, and the other hands in-memory segments to ExportWordDocument.
 * writeDocument does the layout itself: A4 page and margins, a bold centered title, one indented
 * paragraph per segment with optional colored speaker labels, an optional gray AI notice, and an
 * AIGC custom property. It then writes and closes the document. Unlike the entry points,
 * writeDocument throws on failure instead of returning false.
 */
package app.voice

import android.content.Context
import android.util.Log
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger

/**
 * Word文档导出工具类
 * 
 * 功能：
 * - 提供Word文档生成的统一入口
 * - 支持基于笔记ID或内存segments生成Word文档
 */
object WordExporter {
    /**
     * Both entry points log their failures under this one tag.
     */
    private const val TAG = "WordDocumentGenerator"

    /**
     * 从笔记ID生成Word文档（在IO线程执行）
     * 
     * @param context Context
     * @param noteId 笔记ID
     * @param outputPath 输出文件路径
     * @return 生成成功返回true，失败返回false
     */
    suspend fun generateForNote(
        context: Context,
        noteId: String,
        outputPath: String
    ): Boolean {
        // Any Exception from the dispatcher switch or the task is logged with the note id and
        // turned into false instead of propagating.
        return try {
            withContext(Dispatchers.IO) {
                // The task object is built and invoked at once, and its Boolean result becomes
                // this function's result.
                ExportNoteToWordTask(context, noteId, outputPath)()
            }
        } catch (e: Exception) {
            Log.e(TAG, "生成Word文档失败: noteId=$noteId", e)
            false
        }
    }

    /**
     * 从segments列表生成Word文档（在IO线程执行）
     * 
     * @param title 文档标题
     * @param outputPath 输出文件路径
     * @param segments 转录段落列表（内存）
     * @param includeSpeakers 是否包含说话人信息
     * @return 生成成功返回true，失败返回false
     */
    suspend fun generateFromSegments(
        title: String,
        outputPath: String,
        segments: List<TranscriptionSegment>,
        includeSpeakers: Boolean
    ): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // Same pattern as generateForNote, but the segments come from memory rather than a
                // note id, and the title is logged on failure.
                ExportWordDocument(title, outputPath, segments, includeSpeakers)()
            }
        } catch (e: Exception) {
            Log.e(TAG, "生成Word文档失败（基于内存segments）: title=$title", e)
            false
        }
    }
    /**
     * 生成 Word 文档
     *
     * @param title 文档标题
     * @param segments 段落列表
     * @param outputPath 输出路径
     * @param addAiNotice 是否在文档末尾添加 AI 生成标注
     * @param includeSpeakers 是否包含说话人信息（至少两位说话人时显示说话人和颜色）
     */
    @JvmStatic
    fun writeDocument(
        title: String,
        segments: List<TranscriptionSegment>,
        outputPath: String,
        addAiNotice: Boolean,
        includeSpeakers: Boolean
    ) {
        // 创建文档
        val document = XWPFDocument()
        
        // 设置纸张大小为 A4 纵向（单位：twips）
        val sectPr = document.document.body.sectPr ?: document.document.body.addNewSectPr()
        val pageSize = sectPr.addNewPgSz()
        pageSize.w = BigInteger.valueOf(11906L) // A4 宽度 (21cm)
        pageSize.h = BigInteger.valueOf(16838L) // A4 高度 (29.7cm)
        
        // 设置页边距（单位：twips，1英寸=1440 twips）
        // 所有边距统一为 1440（即每侧 2.54cm）
        val pageMar = sectPr.addNewPgMar()
        pageMar.top = BigInteger.valueOf(1440) // 1英寸 = 2.54厘米
        pageMar.bottom = BigInteger.valueOf(1440) // 1英寸 = 2.54厘米
        pageMar.left = BigInteger.valueOf(1440) // 1英寸 = 2.54厘米
        pageMar.right = BigInteger.valueOf(1440) // 1英寸 = 2.54厘米
        
        // 添加标题（黑色），居中对齐
        val headerParagraph = document.createParagraph()
        // The title run is bold, 20pt and black, and a paragraph holding only a break follows it
        // as spacing.
        headerParagraph.alignment = ParagraphAlignment.CENTER
        val headerRun = headerParagraph.createRun()
        headerRun.setText(title)
        headerRun.isBold = true
        headerRun.fontSize = 20
        headerRun.color = "000000"
        
        // 添加一个空段落作为分隔
        document.createParagraph().createRun().addBreak()
        
        // 至少有两位不同的说话人时才显示说话人标签
        val distinctSpeakers = segments.map { it.speakerId }.distinct().filter { !it.isNullOrBlank() }
        // distinct() runs before the blank filter, so null and blank ids never count. For example,
        // ids speaker_1, null, speaker_1 give one distinct speaker, so labels stay hidden even
        // when includeSpeakers is true.
        val showSpeakers = includeSpeakers && distinctSpeakers.size >= 2
        
        // 保持原段落结构
        var currentSpeaker: String? = null
        
        // Segments are written in list order, each as its own paragraph. currentSpeaker carries
        // the previous segment's id from one iteration to the next.
        segments.forEach { segment ->
            val speaker = segment.speakerId
            // A non-blank speakerName wins. Otherwise speaker_3 or Guest-3 become 人物3, a
            // non-numeric suffix such as speaker_x falls back to 人物1, any other id gives 人物1, and
            // a null id gives 未知.
            val speakerName = segment.speakerName?.takeIf { it.isNotBlank() } ?: when {
                speaker == null -> "未知"
                speaker.startsWith("speaker_") -> "人物${speaker.removePrefix("speaker_").toIntOrNull() ?: 1}"
                speaker.startsWith("Guest-") -> "人物${speaker.removePrefix("Guest-").toIntOrNull() ?: 1}"
                else -> "人物1"
            }
            // Null text still produces an empty run, so every segment yields a paragraph.
            val text = segment.text ?: ""
            
            // 如果包含说话人信息，且说话人发生变化，添加空行分隔
            if (includeSpeakers && speaker != currentSpeaker) {
                if (currentSpeaker != null) {
                    // 不是第一个说话人，添加空行
                    val emptyParagraph = document.createParagraph()
                    emptyParagraph.createRun().addBreak()
                }
                currentSpeaker = speaker
            }
            
            // 创建段落（每个段落首行缩进 720 twips，即 0.5 英寸）
            val paragraph = document.createParagraph()
            paragraph.indentationFirstLine = 720
            
            // Both branches write the text as a 12pt black run; this branch only puts the colored
            // label run in front of it.
            if (showSpeakers) {
                // 包含说话人信息模式
                // 写入说话人标签（带颜色，使用深色以便在白色背景上清晰可见）
                val speakerLabel = "${speakerName}："
                val speakerRun = paragraph.createRun()
                speakerRun.setText(speakerLabel)
                speakerRun.fontSize = 12
                
                // 获取说话人的颜色（深色，便于在白色背景上清晰可见）
                val colorHex = when (speaker) {
                    "speaker_1", "Guest-1" -> "#3B82F6" // 蓝色
                    "speaker_2", "Guest-2" -> "#A855F7" // 紫色
                    "speaker_3", "Guest-3" -> "#10B981" // 绿色
                    "speaker_4", "Guest-4" -> "#F59E0B" // 橙色
                    "speaker_5", "Guest-5" -> "#EF4444" // 红色
                    "speaker_6", "Guest-6" -> "#06B6D4" // 青色
                    "speaker_7", "Guest-7" -> "#8B5CF6" // 紫色
                    "speaker_8", "Guest-8" -> "#EC4899" // 粉红色
                    else -> "#1F2937" // 默认深灰色（黑色）
                }
                
                // 将十六进制颜色转换为 Word 格式（去掉 # 号，大写）
                try {
                    // parseColor returns an ARGB int. For example, #3B82F6 gives 0xFF3B82F6, the
                    // mask leaves 0x3B82F6, and %06X formats it as 3B82F6. Ids outside
                    // speaker_1..8 and Guest-1..8 get the dark gray default.
                    val color = android.graphics.Color.parseColor(colorHex)
                    val rgb = color and 0xFFFFFF // 提取 RGB 部分
                    speakerRun.color = String.format("%06X", rgb)
                } catch (e: Exception) {
                    // Used if parsing or formatting throws; it applies the same dark gray as the
                    // default branch.
                    speakerRun.color = "1F2937" // 默认颜色
                }
                
                // 写入文本内容
                val textRun = paragraph.createRun()
                textRun.setText(text)
                textRun.fontSize = 12
                textRun.color = "000000" // 纯黑色
            } else {
                // 不包含说话人信息模式，只写入文本
                val textRun = paragraph.createRun()
                textRun.setText(text)
                textRun.fontSize = 12
                textRun.color = "000000" // 纯黑色
            }
        }
        
        // 添加文档末尾标注
        if (addAiNotice) {
            // A break paragraph separates the notice from the transcript, and the notice is
            // left-aligned, 10pt and light gray.
            document.createParagraph().createRun().addBreak()
            val tailParagraph = document.createParagraph()
            tailParagraph.alignment = ParagraphAlignment.LEFT
            val tailRun = tailParagraph.createRun()
            tailRun.setText("文字转录提取服务由Ai生成。")
            tailRun.fontSize = 10
            tailRun.color = "9CA3AF"
        }
        
        // AIGC 隐式标识（自定义属性）
        try {
            // Backslashes are escaped before quotes, so the backslashes added for quotes are not
            // doubled; the title a"b becomes a\"b. Adding an underscore and the current millis
            // makes each export's label distinct.
            val label = title.replace("\\", "\\\\").replace("\"", "\\\"") + "_" + System.currentTimeMillis()
            val platformCode = "000000000000000000"
            // The same label fills both ID fields and the same platform code fills both producer
            // and propagator; the reserved fields stay empty.
            val jsonValue = String.format(
                "{\"Label\":\"%s\",\"ContentProducer\":\"%s\",\"ProduceID\":\"%s\",\"ReservedCode1\":\"\",\"ContentPropagator\":\"%s\",\"PropagateID\":\"%s\",\"ReservedCode2\":\"\"}",
                "2", platformCode, label, platformCode, label
            )
            // If adding the property fails, the exception is swallowed and the file is still saved
            // without it.
            document.properties.customProperties.addProperty("AIGC", jsonValue)
        } catch (e: Exception) {
            // 忽略异常，不影响导出
            e.message
        }
        
        // 保存文档
        val file = File(outputPath)
        // The result of mkdirs is ignored. If the directory still cannot be created,
        // FileOutputStream throws and the caller receives the exception.
        file.parentFile?.mkdirs() // 确保父目录存在
        try {
            FileOutputStream(file).use { outputStream ->
                document.write(outputStream)
            }
        } finally {
            // Closing in finally releases the POI document even when opening or writing the file
            // fails; the write error still propagates.
            document.close()
        }
    }

}
