/*
 * Writes text, or base64 decoded to bytes, to a file, first creating the file through fileStore
 * when it is missing. Any failure comes back as a Result failure instead of being thrown.
 */
package app.core

import android.util.Base64
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

suspend fun saveFile(path: String, fileStore: FileStore, options: FileSaveOptions): Result<Unit> {
    return try {
        val f = File(path)
        val fileExists = f.exists()
        if (!fileExists) {
            // A failed create is rethrown so the outer catch turns it into a failure.
            fileStore.createFile(path, FileWriteOptions(options.recursive)).exceptionOrNull()?.let { throw it }
        }
        val data = options.data
        FileOutputStream(f, options.writeMode === WriteMode.APPEND).use { fos ->
            when (options.fileData) {
                is FileData.TextData -> {
                    BufferedWriter(OutputStreamWriter(fos, options.fileData.charset)).use { it.write(data) }
                }
                else -> {
                    // Drops any prefix up to the first comma, as in a data URL. With no comma the
                    // whole string is decoded.
                    val base64Data = data.substringAfter(",", data)
                    val bytes = Base64.decode(base64Data.trim(), Base64.NO_WRAP)
                    BufferedOutputStream(fos).use { it.write(bytes) }
                }
            }
        }
        Result.success(Unit)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
