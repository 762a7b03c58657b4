package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.Executor;

/** Reports destroyed activities to a {@link MeasurementService} on its executor. */
public class MeasurementClient {
    public final MeasurementService service;
    public final Executor executor;

    public MeasurementClient(Application application, MeasurementService service, Executor executor) {
        this.service = service;
        this.executor = executor;
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    /** Work for the client's executor, stamped with the time it was made. */
    public abstract class Task implements Runnable {
        public final boolean enabled;
        public final long timestamp = System.currentTimeMillis();

        public Task(boolean enabled) {
            this.enabled = enabled;
        }

        public abstract void perform();

        @Override
        public void run() {
            if (enabled) perform();
        }
    }

    public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        public final MeasurementClient outer = MeasurementClient.this;

        @Override
        public void onActivityDestroyed(Activity activity) {
            executor.execute(new ActivityDestroyBackCallback(this, activity));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
