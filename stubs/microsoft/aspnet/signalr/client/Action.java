// Stands in for the SignalR Java client's Action; it is signalr4j's, which the same client renamed.
package microsoft.aspnet.signalr.client;

public interface Action<E> extends com.github.signalr4j.client.Action<E> {
}
