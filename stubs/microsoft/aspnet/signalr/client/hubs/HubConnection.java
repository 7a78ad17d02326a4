// Stands in for the SignalR Java client's HubConnection, handing on to signalr4j's.
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.NullLogger;
import com.github.signalr4j.client.transport.ServerSentEventsTransport;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;

public class HubConnection {
    private final com.github.signalr4j.client.hubs.HubConnection connection;

    public HubConnection(String url, String queryString, boolean useDefaultUrl) {
        connection = new com.github.signalr4j.client.hubs.HubConnection(url, queryString, useDefaultUrl, new NullLogger());
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(connection.createHubProxy(hubName));
    }

    /**
     * Uses server-sent events: signalr4j's automatic choice tries WebSockets first and, when they
     * fail, drops the connection instead of falling back.
     */
    public SignalRFuture<Void> start() {
        return new SignalRFuture<Void>(connection.start(new ServerSentEventsTransport(new NullLogger())));
    }

    /**
     * With true (the default) a drop makes signalr4j retry at once, again and again, while the
     * server is away.
     */
    public void setReconnectOnError(boolean reconnectOnError) {
        connection.setReconnectOnError(reconnectOnError);
    }

    public void stop() {
        connection.stop();
    }

    public ConnectionState getState() {
        return ConnectionState.valueOf(connection.getState().name());
    }

    public void stateChanged(final StateChangedCallback handler) {
        connection.stateChanged(new com.github.signalr4j.client.StateChangedCallback() {
            @Override
            public void stateChanged(com.github.signalr4j.client.ConnectionState oldState, com.github.signalr4j.client.ConnectionState newState) {
                handler.stateChanged(ConnectionState.valueOf(oldState.name()), ConnectionState.valueOf(newState.name()));
            }
        });
    }

    public void closed(Runnable handler) {
        connection.closed(handler);
    }
}
