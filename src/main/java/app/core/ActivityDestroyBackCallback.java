/*
 * Task that, when performed, hands an activity-destroyed event to the owning client's measurement
 * service, wrapping the activity and passing the inherited timestamp. A null service fails the
 * precondition check.
 */
package app.core;

import android.app.Activity;

public final class ActivityDestroyBackCallback extends MeasurementClient.Task {
    public final MeasurementClient.LifecycleCallbacks owner;
    public final Activity activity;

    public ActivityDestroyBackCallback(MeasurementClient.LifecycleCallbacks owner, Activity activity) {
        owner.outer.super(true);
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void perform() {
        MeasurementService dispatcher = owner.outer.service;
        Preconditions.checkNotNull(dispatcher);
        dispatcher.onActivityDestroyed(new WrappedObject<>(activity), timestamp);
    }
}
