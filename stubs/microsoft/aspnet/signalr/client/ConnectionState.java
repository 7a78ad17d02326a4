// Stands in for the SignalR Java client's ConnectionState, named as in signalr4j's.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
