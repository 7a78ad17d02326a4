// Stands in for the SignalR Java client's ErrorCallback: signalr4j's, the same client under a new name.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback extends com.github.signalr4j.client.ErrorCallback {
}
