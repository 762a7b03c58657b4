package app.core

import android.os.Parcel
import android.os.Parcelable

/** Nine values in the field order (ids 1 to 9) that [ParcelCreator] reads. */
data class AdSizeInfo(
    val field1: Int, val field2: Int, val field3: Int, val field4: Long, val field5: Long,
    val field6: String?, val field7: String?, val field8: Int, val field9: Int,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val end = ParcelReader.beginField(dest, 0x4F45)
        intArrayOf(field1, field2, field3).forEachIndexed { i, v -> dest.writeInt((4 shl 16) or (i + 1)); dest.writeInt(v) }
        longArrayOf(field4, field5).forEachIndexed { i, v -> dest.writeInt((8 shl 16) or (i + 4)); dest.writeLong(v) }
        listOf(field6, field7).forEachIndexed { i, v ->
            if (v != null) ParcelReader.beginField(dest, i + 6).also { dest.writeString(v); ParcelReader.endField(dest, it) }
        }
        intArrayOf(field8, field9).forEachIndexed { i, v -> dest.writeInt((4 shl 16) or (i + 8)); dest.writeInt(v) }
        ParcelReader.endField(dest, end)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = ParcelCreator()
    }
}

/**
 * Reads the field layout: every field starts with an int whose low 16 bits are its id and whose
 * high 16 bits are its size in bytes; size 0xFFFF means the size follows as an int. The object's
 * header is such a field whose size covers all the fields.
 */
object ParcelReader {
    private fun readSize(header: Int, parcel: Parcel): Int =
        if (header ushr 16 == 0xFFFF) parcel.readInt() else header ushr 16

    /** Reads the header and returns the position where the object's data ends. */
    @JvmStatic
    fun readHeader(parcel: Parcel): Int {
        val size = readSize(parcel.readInt(), parcel)
        val end = parcel.dataPosition() + size
        if (end > parcel.dataSize()) throw android.os.BadParcelableException("header says $end, data ends at ${parcel.dataSize()}")
        return end
    }

    private fun checkSize(header: Int, parcel: Parcel, expected: Int) {
        val size = readSize(header, parcel)
        if (size != expected) throw android.os.BadParcelableException("field ${header and 0xFFFF} has size $size, expected $expected")
    }

    @JvmStatic
    fun readIntField(header: Int, parcel: Parcel): Int = checkSize(header, parcel, 4).let { parcel.readInt() }

    @JvmStatic
    fun readLongField(header: Int, parcel: Parcel): Long = checkSize(header, parcel, 8).let { parcel.readLong() }

    @JvmStatic
    fun readStringField(header: Int, parcel: Parcel): String? {
        val size = readSize(header, parcel)
        if (size == 0) return null
        val start = parcel.dataPosition()
        return parcel.readString().also { parcel.setDataPosition(start + size) }
    }

    @JvmStatic
    fun skipField(header: Int, parcel: Parcel) {
        val size = readSize(header, parcel)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    @JvmStatic
    fun validateEnd(end: Int, parcel: Parcel) {
        if (parcel.dataPosition() != end) throw android.os.BadParcelableException("data ends at ${parcel.dataPosition()}, header says $end")
    }

    /** Writes a field header with its size to follow; returns the position to hand to [endField]. */
    fun beginField(dest: Parcel, id: Int): Int {
        dest.writeInt(-0x10000 or id)
        dest.writeInt(0)
        return dest.dataPosition()
    }

    fun endField(dest: Parcel, start: Int) {
        val end = dest.dataPosition()
        dest.setDataPosition(start - 4)
        dest.writeInt(end - start)
        dest.setDataPosition(end)
    }
}
