/*
 * Registers a connection as pending, attaches a completion listener, counts the connection and
 * runs the callback, all while holding the connector's lock.
 */
package app.core;

public final class ServiceConnectTask extends QueuedTask {
    public final ServiceConnector owner;
    public final CompletionSource connection;
    public final QueuedTask callback;

    public ServiceConnectTask(ServiceConnector owner, CompletionSource base, CompletionSource connection, QueuedTask callback) {
        super(base);
        this.owner = owner;
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void connect() {
        synchronized (owner.lock) {
            owner.pendingSources.add(connection);
            connection.task.addListener(new ConnectorCallback(owner, connection, 10, false));
            // getAndIncrement returns the old count, so only the second and later calls log, while
            // the callback runs each time.
            if (owner.connectionCount.getAndIncrement() > 0) {
                owner.logger.info("Already connected to the service.");
            }
            ServiceConnector.execute(owner, callback);
        }
    }
}
