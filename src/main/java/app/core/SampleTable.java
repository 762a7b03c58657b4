package app.core;

import java.util.Arrays;

public final class SampleTable {
    public final TrackInfo trackFormat;

    public final long[] timesUs;

    public final int[] sizes;

    public final int maxSize;

    public final long[] timestampsUs;

    public final int[] flags;

    /**
     * Marks the indices of the timestamps of the chunks arranged in a way that all timestamps can be iterated in a
     * chronological order. This is useful when you want to retrieve the indices of the sorted timestamps w.r.t. the
     * order of the original sample positions.
     */
    public final int[] sortedIndices;
    /**
     * Whether `timestampsUs` is sorted.
     */
    public final boolean isSorted;

    public final long durationUs;

    public final int count;

    public SampleTable(
            TrackInfo trackFormat,
            long[] timesUs, int[] sizes, int maxSize,
            long[] timestampsUs, int[] flags,
            int[] sortedIndices, boolean isSorted, long durationUs, int count
    ) {
        Require.check(sizes.length == timestampsUs.length);
        Require.check(timesUs.length == timestampsUs.length);
        Require.check(flags.length == timestampsUs.length);

        this.trackFormat = trackFormat;
        this.timesUs = timesUs;
        this.sizes = sizes;
        this.maxSize = maxSize;
        this.timestampsUs = timestampsUs;
        this.flags = flags;
        this.sortedIndices = sortedIndices;
        this.isSorted = isSorted;
        this.durationUs = durationUs;
        this.count = count;

        // Mark the last entry.
        if (flags.length > 0) {
            flags[flags.length - 1] |= 0x20000000;
        }
    }

    /**
     * Returns the index of the last chunk whose timestamp is less than or equal to {@code timeUs}. -1 if such a chunk
     * does not exist.
     */
    public final int floorIndex(long timeUs) {
        boolean sorted = this.isSorted;
        long[] timestamps = this.timestampsUs;
        int low = 0;
        if (sorted) {
            return MediaUtil.binarySearchFloor(timestamps, timeUs, false);
        }
        int[] order = this.sortedIndices;
        int high = order.length - 1;
        int found = -1;
        while (low <= high) {
            int mid = ((high - low) / 2) + low;
            if (timestamps[order[mid]] <= timeUs) {
                low = mid + 1;
                found = mid;
            } else {
                high = mid - 1;
            }
        }
        if (found == -1) {
            return -1;
        }
        long value = timestamps[order[found]];
        if (value == timeUs) {
            while (found > 0 && timestamps[order[found - 1]] == value) {
                found--;
            }
        }
        return order[found];
    }

    /** Returns the index of the first chunk whose timestamp is greater than or equal to {@code timeUs}. */
    public final int ceilIndex(long timeUs) {
        boolean sorted = this.isSorted;
        long[] timestamps = this.timestampsUs;
        if (sorted) {
            int index = Arrays.binarySearch(timestamps, timeUs);
            if (index < 0) {
                return ~index;
            }
            while (true) {
                int next = index + 1;
                if (next >= timestamps.length || timestamps[next] != timeUs) {
                    break;
                }
                index = next;
            }
            return index;
        }
        int[] order = this.sortedIndices;
        int high = order.length - 1;
        int low = 0;
        int found = -1;
        while (low <= high) {
            int mid = ((high - low) / 2) + low;
            if (timestamps[order[mid]] >= timeUs) {
                high = mid - 1;
                found = mid;
            } else {
                low = mid + 1;
            }
        }
        if (found == -1) {
            return -1;
        }
        long value = timestamps[order[found]];
        if (value == timeUs) {
            while (found < order.length - 1 && timestamps[order[found + 1]] == value) {
                found++;
            }
        }
        return order[found];
    }
}
