package files

import java.io.File

interface FileListSource {
    fun c(): ArrayList<File>
}
