/*
 * Turns a StateController's shared tracker into ConstraintState values on this producer's channel.
 * Under the tracker's lock, the first listener added starts tracking, and the last one removed
 * when the channel closes stops it.
 */
package app.core

import androidx.work.Logger
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

public suspend fun ProducerScope<ConstraintState>.trackCoroutine(controller: StateController<Any?>) {
  val listener: StateListener<Any?> = object : StateListener<Any?> {
    public override fun onStateChanged(value: Any?) {
      val message = if (controller.isConstrained(value)) ConstraintState.NotMet(controller.blockReason()) else ConstraintState.Met
      // trySend does not suspend, so a value the channel cannot take is dropped.
      channel.trySend(message)
    }
  }

  val tracker = controller.tracker
  synchronized(tracker.lock) {
    if (tracker.listeners.add(listener)) {
      // The first listener starts the tracking
      if (tracker.listeners.size == 1) {
        tracker.currentState = tracker.readState()
        Logger.get()
        tracker.startTracking()
      }
      // Each new listener is sent the current state at once, so the consumer gets a value without
      // waiting for a change.
      listener.onStateChanged(tracker.currentState)
    }
  }

  awaitClose {
    val activeTracker = controller.tracker
    synchronized(activeTracker.lock) {
      // The last listener stops the tracking
      if (activeTracker.listeners.remove(listener) && activeTracker.listeners.isEmpty()) {
        activeTracker.stopTracking()
      }
    }
  }
}
