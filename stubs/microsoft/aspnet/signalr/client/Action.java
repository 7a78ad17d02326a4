// Stands in for the SignalR Java client's Action: signalr4j's, the same client under a new name.
package microsoft.aspnet.signalr.client;

public interface Action<E> extends com.github.signalr4j.client.Action<E> {
}
