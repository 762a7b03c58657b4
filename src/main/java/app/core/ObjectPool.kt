/*
 * Keeps instances in a bounded array used as a stack, where release pushes onto the top and pop
 * takes the most recently released one. The items field is cast differently by each method: as an
 * array for pooling, a SparseArray in takePair and a TimingHost in onSuccess. Each method works
 * only while items holds that kind of object.
 */
package app.core

import android.util.Pair
import android.util.SparseArray
import com.google.android.gms.ads.internal.zzt

open class ObjectPool : CompletionCallback {
   @JvmField
   var size: Int = 0

   @JvmField
   var items: Any? = null

   constructor()

   constructor(maxPoolSize: Int) {
      if (maxPoolSize <= 0) {
         throw IllegalArgumentException("The max pool size must be > 0")
      } else {
         items = arrayOfNulls<Any>(maxPoolSize)
      }
   }

   open fun pop(): Any? {
      val pool = items as Array<Any?>?
      val count = size
      if (count > 0) {
         val index = count - 1
         // size counts the filled slots, so the top item sits at size - 1, and clearing that slot
         // drops the pool's reference.
         val instance = pool!![index] as Any
         pool[index] = null
         size--
         return instance
      } else {
         return null
      }
   }

   @Synchronized
   open fun takePair(key: Int): Pair<*, *>? {
      val pair = (items as SparseArray<*>).get(key) as Pair<*, *>?
      (items as SparseArray<*>).remove(key)
      return pair
   }

   open fun release(instance: Any): Boolean {
      val pool = items as Array<Any?>?
      val count = size

      // Scans only the filled slots, so releasing one instance twice throws instead of letting two
      // pop calls return it.
      for (index in 0 until count) {
         if (pool!![index] === instance) {
            throw IllegalStateException("Already in the pool!")
         }
      }

      if (count < pool!!.size) {
         pool[count] = instance
         size = count + 1
         return true
      } else {
         // When the pool is full, it returns false and does not keep the instance.
         return false
      }
   }

   // Failures are ignored
   override fun onFailure(error: Throwable?) {
   }

   override fun onSuccess(result: Any?) {
      val label = TimingLabels.labelFor(size)
      val timestamp = zzt.zzk().a()
      (items as TimingHost).timings.record(timestamp, label)
   }
}
