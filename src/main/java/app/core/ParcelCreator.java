package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // The header yields the end position of this object's data, which bounds the loop below.
        int readHeader = ParcelReader.readHeader(parcel);
        int i = 0;
        // Field 9 defaults to -1 when absent. Every other field defaults to 0 or null.
        int i2 = -1;
        String str = null;
        String str2 = null;
        long j = 0;
        long j2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        // Fields may come in any order or be missing, so each one sets only its own variable.
        while (parcel.dataPosition() < readHeader) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits as the field id. The full int is still passed
            // to the reader.
            switch ((char) readInt) {
                case 1:
                    i5 = ParcelReader.readIntField(readInt, parcel);
                    break;
                case 2:
                    i4 = ParcelReader.readIntField(readInt, parcel);
                    break;
                case 3:
                    i3 = ParcelReader.readIntField(readInt, parcel);
                    break;
                case 4:
                    j = ParcelReader.readLongField(readInt, parcel);
                    break;
                case 5:
                    j2 = ParcelReader.readLongField(readInt, parcel);
                    break;
                case 6:
                    str = ParcelReader.readStringField(readInt, parcel);
                    break;
                case 7:
                    str2 = ParcelReader.readStringField(readInt, parcel);
                    break;
                case '\b':
                    i = ParcelReader.readIntField(readInt, parcel);
                    break;
                case '\t':
                    i2 = ParcelReader.readIntField(readInt, parcel);
                    break;
                default:
                    // Unknown ids are skipped, so data carrying extra fields still parses.
                    ParcelReader.skipField(readInt, parcel);
                    break;
            }
        }
        ParcelReader.validateEnd(readHeader, parcel);
        // Constructor arguments follow field ids 1 through 9 in order.
        return new AdSizeInfo(i5, i4, i3, j, j2, str, str2, i, i2);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new AdSizeInfo[i];
    }
}
