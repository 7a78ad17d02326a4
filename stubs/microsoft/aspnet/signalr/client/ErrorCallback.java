// Stands in for the SignalR Java client's ErrorCallback; it is signalr4j's, which the same client renamed.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback extends com.github.signalr4j.client.ErrorCallback {
}
