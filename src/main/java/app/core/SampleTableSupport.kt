package app.core

/** The track a [SampleTable] describes. */
open class TrackInfo

object Require {
    @JvmStatic
    fun check(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }
}

object MediaUtil {
    /**
     * Index of the first entry of the run equal to [value] in the sorted [array], else the last
     * entry below it, else -1 (or 0 when [stayInBounds]).
     */
    @JvmStatic
    fun binarySearchFloor(array: LongArray, value: Long, stayInBounds: Boolean): Int {
        var index = java.util.Arrays.binarySearch(array, value)
        if (index < 0) {
            index = -(index + 2)
        } else {
            while (index > 0 && array[index - 1] == value) index--
        }
        return if (stayInBounds) maxOf(0, index) else index
    }
}
