/*
 * Rebuilds an `AdSizeInfo` from a `Parcel`. It reads a header that gives the end position, then
 * loops over tagged fields until that position. Each field's id selects one of nine constructor
 * arguments. Unknown ids are skipped, and the end is checked once the loop exits. `newArray`
 * supplies typed arrays for the same class.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // `end` bounds the loop below; fields past it belong to whatever follows in the parcel.
        int end = ParcelReader.readHeader(parcel);
        // These are the defaults for fields absent from the parcel: -1 for `field9`, zero or null
        // for the rest.
        int field8 = 0;
        int field9 = -1;
        String field6 = null;
        String field7 = null;
        long field4 = 0;
        long field5 = 0;
        int field3 = 0;
        int field2 = 0;
        int field1 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to `char` keeps the low 16 bits as the field id, e.g. header 0x00040003
            // selects case 3.
            switch ((char) header) {
                case 1:
                    field1 = ParcelReader.readIntField(header, parcel);
                    break;
                case 2:
                    field2 = ParcelReader.readIntField(header, parcel);
                    break;
                case 3:
                    field3 = ParcelReader.readIntField(header, parcel);
                    break;
                case 4:
                    field4 = ParcelReader.readLongField(header, parcel);
                    break;
                case 5:
                    field5 = ParcelReader.readLongField(header, parcel);
                    break;
                case 6:
                    field6 = ParcelReader.readStringField(header, parcel);
                    break;
                case 7:
                    field7 = ParcelReader.readStringField(header, parcel);
                    break;
                case 8:
                    field8 = ParcelReader.readIntField(header, parcel);
                    break;
                case 9:
                    field9 = ParcelReader.readIntField(header, parcel);
                    break;
                // Ids other than 1 to 9 are skipped rather than rejected, so reading continues
                // past extra fields.
                default:
                    ParcelReader.skipField(header, parcel);
                    break;
            }
        }
        // Runs only after the loop, comparing the final data position with `end`.
        ParcelReader.validateEnd(end, parcel);
        return new AdSizeInfo(field1, field2, field3, field4, field5, field6, field7, field8, field9);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new AdSizeInfo[size];
    }
}
