package app.voice

/** A tab of the audio picker: the MediaStore files whose folder path holds one of [folders], or the system file manager. */
enum class AudioSourceCategory(val label: String, private vararg val folders: String) {
    ALL("全部"),
    RECORDING("录音", "record", "recorder", "sound"),
    WECHAT("微信", "tencent/micromsg", "wechat", "weixin"),
    DOWNLOAD("下载", "download"),
    MUSIC("音乐", "music"),
    FILE_MANAGER("浏览");

    /** Whether a file at [path] (relative path or full path) belongs here; ALL takes every file. */
    fun matches(path: String?): Boolean =
        this == ALL || folders.any { path?.lowercase()?.contains(it) == true }

    companion object {
        /** The picker's tabs, in order. */
        val shareTargets: List<AudioSourceCategory> = values().toList()
    }
}
