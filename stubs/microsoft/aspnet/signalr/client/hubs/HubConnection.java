// Stands in for the SignalR Java client's HubConnection, handing on to signalr4j's.
package microsoft.aspnet.signalr.client.hubs;

import com.github.signalr4j.client.ConnectionBase;
import com.github.signalr4j.client.NullLogger;
import com.github.signalr4j.client.Platform;
import com.github.signalr4j.client.http.HttpConnection;
import com.github.signalr4j.client.transport.ConnectionType;
import com.github.signalr4j.client.transport.DataResultCallback;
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
     * Each response waits until the transport's start has returned: signalr4j's transport stores
     * the future its response reads only then, and a quick server would otherwise answer first.
     */
    public SignalRFuture<Void> start() {
        final Object lock = new Object();
        final HttpConnection http = Platform.createHttpConnection(new NullLogger());
        HttpConnection waiting = (request, callback) -> http.execute(request, response -> {
            synchronized (lock) {
                // start has returned
            }
            callback.onResponse(response);
        });
        return new SignalRFuture<Void>(connection.start(new ServerSentEventsTransport(new NullLogger(), waiting) {
            @Override
            public com.github.signalr4j.client.SignalRFuture<Void> start(ConnectionBase hub, ConnectionType type, DataResultCallback callback) {
                synchronized (lock) {
                    return super.start(hub, type, callback);
                }
            }
        }));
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
