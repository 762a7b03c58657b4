package app.core

import java.io.File
import java.io.FileNotFoundException
import java.nio.charset.Charset

class FileStore {
    /** Creates the empty file; missing parent folders are made only when [FileWriteOptions.recursive]. */
    fun createFile(path: String, options: FileWriteOptions): Result<Unit> = runCatching {
        val file = File(path)
        val parent = file.absoluteFile.parentFile
        if (parent != null && !parent.isDirectory) {
            if (!options.recursive) throw FileNotFoundException("Parent folder does not exist: $parent")
            parent.mkdirs()
        }
        file.createNewFile()
        Unit
    }
}

class FileSaveOptions(val data: String, val fileData: FileData, val writeMode: WriteMode, val recursive: Boolean)

class FileWriteOptions(val recursive: Boolean)

enum class WriteMode { APPEND, REPLACE }

sealed class FileData {
    class TextData(val charset: Charset) : FileData()

    object Base64Data : FileData()
}
