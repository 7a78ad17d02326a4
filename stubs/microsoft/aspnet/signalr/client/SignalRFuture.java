// Stands in for the SignalR Java client's SignalRFuture, handing on to signalr4j's.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.ExecutionException;

/**
 * Unlike the SignalR client's, this is no Future: there is no cancel or isDone.
 */
public class SignalRFuture<V> {
    private final com.github.signalr4j.client.SignalRFuture<V> future;

    public SignalRFuture(com.github.signalr4j.client.SignalRFuture<V> future) {
        this.future = future;
    }

    public SignalRFuture<V> done(Action<V> action) {
        future.done(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback errorCallback) {
        future.onError(errorCallback);
        return this;
    }

    public V get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
