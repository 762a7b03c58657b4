/*
 * Checks parcel reading of AdSizeInfo and the saveFile helper. Parcels are built by hand with
 * field headers that carry a length in the upper 16 bits and an id in the lower bits. The reader
 * must skip unknown ids and reject lengths that disagree with the data. File saving is checked for
 * replace, append, data-URL decoding and parent directory creation. The last test checks
 * credential JSON validation.
 */
package app.core

import android.os.BadParcelableException
import android.os.Bundle
import android.os.Parcel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ParcelAndFileTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun read(write: (Parcel) -> Unit): Any = Parcel.obtain().run {
        write(this)
        // The parcel is rewound so the creator reads from the first written int.
        setDataPosition(0)
        ParcelCreator().createFromParcel(this)
    }

    @Test
    fun adSizeInfoSurvivesParcelAndSkipsUnknownFields() {
        val info = AdSizeInfo(1, 2, 3, 4L, 5L, "six", null, 8, 9)
        assertEquals(info, read { info.writeToParcel(it, 0) })
        // The unknown id 42 and its int are skipped. Only field 1 is set to 7, and every other
        // field keeps its default, with -1 last.
        assertEquals(AdSizeInfo(7, 0, 0, 0, 0, null, null, 0, -1), read {
            val end = ParcelReader.beginField(it, 0x4F45)
            it.writeInt((4 shl 16) or 42); it.writeInt(99)
            it.writeInt((4 shl 16) or 1); it.writeInt(7)
            ParcelReader.endField(it, end)
        })
        // The outer header declares 6, but the field after it takes two ints (8 bytes).
        val short = runCatching { read { it.writeInt((6 shl 16) or 0x4F45); it.writeInt((4 shl 16) or 1); it.writeInt(7) } }
        assertTrue(short.exceptionOrNull() is BadParcelableException)
        // The header declares 1000, but the parcel ends after one more int.
        val truncated = runCatching { read { it.writeInt((1000 shl 16) or 0x4F45); it.writeInt((4 shl 16) or 1) } }
        assertTrue(truncated.exceptionOrNull() is BadParcelableException)
    }

    @Test
    fun saveFileWritesAppendsDecodesAndNeedsRecursive() = runBlocking {
        val path = File(folder.root, "a.txt").path
        val text = FileData.TextData(Charsets.UTF_8)
        saveFile(path, FileStore(), FileSaveOptions("one", text, WriteMode.REPLACE, false)).getOrThrow()
        saveFile(path, FileStore(), FileSaveOptions("two", text, WriteMode.APPEND, false)).getOrThrow()
        assertEquals("onetwo", File(path).readText())
        // The base64 payload of the data URL is decoded before writing.
        saveFile(path, FileStore(), FileSaveOptions("data:text/plain;base64,aGk=", FileData.Base64Data, WriteMode.REPLACE, false)).getOrThrow()
        assertEquals("hi", File(path).readText())
        val nested = File(folder.root, "x/y.txt").path
        // Directory x does not exist, so the write fails unless the last flag is true.
        assertTrue(saveFile(nested, FileStore(), FileSaveOptions("a", text, WriteMode.REPLACE, false)).isFailure)
        saveFile(nested, FileStore(), FileSaveOptions("a", text, WriteMode.REPLACE, true)).getOrThrow()
        assertEquals("a", File(nested).readText())
    }

    @Test
    fun credentialAcceptsOnlyValidJson() {
        assertEquals("{}", PublicKeyCredentialResponse("{}", Bundle()).responseJson)
        // Both an empty string and malformed JSON are rejected with IllegalArgumentException.
        for (bad in listOf("", "{oops")) {
            assertTrue(runCatching { PublicKeyCredentialResponse(bad, Bundle()) }.exceptionOrNull() is IllegalArgumentException)
        }
    }
}
