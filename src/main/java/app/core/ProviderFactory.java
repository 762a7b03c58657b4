/*
 * Provider whose `get` builds one of three objects, chosen by `selector` fixed at construction.
 * Selector 0 reads a mode from the third supplier and creates via the first or second factory.
 * Selector 1 builds an `AdStorageImpl` from all three suppliers. Any other selector builds a
 * `Scheduler`. Each branch casts the suppliers to different types, so they must match the
 * selector.
 */
package app.core;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

public final class ProviderFactory implements Provider {
    // Selects which object get() builds.
    public final int selector;
    public final Supplier firstProvider;
    public final Supplier secondProvider;
    public final Supplier thirdProvider;

    /**
     * The role of each supplier depends on `selector`; a mismatched type surfaces as a
     * `ClassCastException` in `get`.
     */
    public ProviderFactory(Supplier firstProvider, Supplier secondProvider, Supplier thirdProvider, int selector) {
        this.selector = selector;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    @Override // app.core.Provider
    public final Object get() {
        if (selector == 0) {
            int mode = ((ServiceLocator) this.thirdProvider).getState().settings.mode;
            // Mode 0 throws instead of creating anything.
            if (mode == 0) {
                throw null;
            }
            // Mode 1 uses the first factory and any other mode the second.
            return mode != 1 ? ((Factory) this.secondProvider).create() : ((Factory) this.firstProvider).create();
        }
        // Every selector besides 0 and 1, e.g. 2 or -1, falls through to the scheduler.
        if (selector != 1) {
            return createScheduler();
        }
        AdStorage adStorage = (AdStorage) this.firstProvider.get();
        Set set = ((SetSupplier) this.secondProvider).get();
        StorageLoader storageLoader = (StorageLoader) this.thirdProvider.get();
        return new AdStorageImpl(adStorage, set, storageLoader);
    }

    public Scheduler createScheduler() {
        // The first supplier must be a `ComponentHolder` whose nested config is non-null, or this
        // check fails before any scheduler parts are fetched.
        Preconditions.checkNotNull(((ConfigProvider) ((ConfigComponent) ((ComponentHolder) this.firstProvider).component).provider).config);
        new Counter(15);
        ConfigSource configSource = (ConfigSource) this.secondProvider.get();
        ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.thirdProvider.get();
        // The executor holder is the shared registry instance rather than one obtained from a
        // supplier.
        ExecutorHolder executorHolder = ExecutorRegistry.INSTANCE;
        Preconditions.checkNotNull(executorHolder);
        return new Scheduler(configSource, scheduledExecutorService, executorHolder);
    }
}
