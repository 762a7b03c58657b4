/*
 * Unit-tests three small data types without Android: floor and ceiling lookups on sample tables,
 * object pool release rules, and edit parameter equality. Every lookup result is an index into the
 * times array, so the unsorted case shows how the order array maps back to it.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class DataPiecesTest {
    /**
     * Only the times, the order array and the sorted flag vary between cases.
     */
    private fun table(times: LongArray, order: IntArray, sorted: Boolean) =
        SampleTable(TrackInfo(), times, IntArray(4), 0, times, IntArray(4), order, sorted, 40, 4)

    @Test
    fun floorAndCeilOnSortedAndUnsortedTables() {
        val sorted = table(longArrayOf(10, 20, 20, 30), intArrayOf(0, 1, 2, 3), true)
        // Floor picks the first duplicate 20 at index 1. 25 floors to the later 20 at index 2, and
        // 5 has no floor, so it gives -1.
        assertEquals(listOf(1, 2, -1), listOf(20L, 25L, 5L).map(sorted::floorIndex))
        // Ceil picks the last 20 at index 2. 25 rounds up to 30 at index 3, and 5 rounds up to
        // index 0.
        assertEquals(listOf(2, 3, 0), listOf(20L, 25L, 5L).map(sorted::ceilIndex))
        // Order lists indices by ascending time: 1 (10), 2 (20), 3 (20), 0 (30).
        val unsorted = table(longArrayOf(30, 10, 20, 20), intArrayOf(1, 2, 3, 0), false)
        assertEquals(listOf(2, 3, -1), listOf(20L, 25L, 5L).map(unsorted::floorIndex))
        // 25 rounds up to 30, stored at index 0.
        assertEquals(listOf(3, 0, 1), listOf(20L, 25L, 5L).map(unsorted::ceilIndex))
    }

    @Test
    fun poolHandsBackReleasedAndRefusesDoubleRelease() {
        val pool = ObjectPool(1)
        val item = Any()
        assertTrue(pool.release(item))
        // With one object held, a second one is refused.
        assertFalse(pool.release(Any()))
        // Releasing an object already held throws instead of storing it twice.
        assertEquals(runCatching { pool.release(item) }.exceptionOrNull()?.javaClass, IllegalStateException::class.java)
        assertSame(item, pool.pop())
        assertEquals(null, pool.pop())
        val host = TimingHost()
        // onSuccess(null) records exactly one timing, named timing_0.
        ObjectPool().apply { items = host }.onSuccess(null)
        assertEquals("timing_0", host.timings.entries.single().second)
    }

    @Test
    fun equalEditParametersHashAlike() {
        assertEquals(EditParameters(null, true, false, true), EditParameters(null, true, false, true))
        assertEquals(EditParameters("u", true, false, true).hashCode(), EditParameters("u", true, false, true).hashCode())
        assertNotEquals(EditParameters("u", true, false, true), EditParameters("u", true, true, true))
        // Swapping the second and third flags must change the hash.
        assertNotEquals(EditParameters("u", true, false, true).hashCode(), EditParameters("u", false, true, true).hashCode())
    }
}
