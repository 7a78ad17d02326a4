/*
 * getInstance keeps one factory and refreshes its context and token. getTheHub then builds a
 * SignalR connection with that token, subscribes AppStateContext to hub events, starts the
 * connection and waits. Once started, a closed callback launches a new getTheHub on its own
 * thread, unless forceStop is set or a newer connection has replaced this one. State changes and
 * start failures are broadcast so screens can react.
 */
package com.talnevex.client.Helpers.HubHelpers;

import android.content.Context;
import android.net.Uri;

import com.talnevex.client.AppContextStateData.AppStateContext;
import com.talnevex.client.Helpers.AppConfigHelper.AppConfig;
import com.talnevex.client.Helpers.BroadCastHelper.BroadcastHelper;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * Owns the one hub connection. connection and hub are static so HubCalls and the screens read
 * them; forceStop set before a stop keeps the dropped connection from being replaced.
 */
public class HubFactory {
    public static HubConnection connection;
    public static HubProxy hub;
    public static boolean forceStop = false;

    /**
     * Created lazily on the first getInstance call.
     */
    private static HubFactory hubFactory = null;
    private Context mContext;
    private String accessToken;

    /**
     * One instance; each call hands it the latest context and token.
     */
    public static HubFactory getInstance(Context context, String accessToken) {
        if (hubFactory == null) {
            hubFactory = new HubFactory();
        }
        // Later calls overwrite the context and token that the next connection attempt uses,
        // including automatic reconnects.
        hubFactory.mContext = context;
        hubFactory.accessToken = accessToken;
        return hubFactory;
    }

    /**
     * Connects unless a connection is already up or on its way. Blocks until connected or failed,
     * so call it off the main thread; connection is set either way.
     */
    public synchronized HubProxy getTheHub() {
        // Connecting, Reconnecting and Connected all count as up, so concurrent callers never open
        // a second connection. Being synchronized makes this check and the assignment below one
        // step.
        if (connection != null && connection.getState() != ConnectionState.Disconnected)
            return hub;

        // The token is URL-encoded into the query string.
        final HubConnection hubConnection = new HubConnection(AppConfig.HUB_HOST, "access_token=" + Uri.encode(accessToken), true);
        // A drop is answered below with a new connection.
        hubConnection.setReconnectOnError(false);
        hub = hubConnection.createHubProxy(AppConfig.HUB_NAme);
        // Each hub event calls the AppStateContext method of the same name.
        hub.subscribe(AppStateContext.getInstance(mContext));
        hubConnection.stateChanged(new StateChangedCallback() {
            @Override
            public void stateChanged(ConnectionState oldState, ConnectionState newState) {
                BroadcastHelper.sendInform(BroadcastHelper.UPDATE_CONNECTION_STATE_BROADCAST_METHOD, mContext);
            }
        });
        // Published before start, so the check above already sees the attempt in progress.
        connection = hubConnection;
        try {
            // get() blocks until the start completes or fails.
            hubConnection.start().get();
        } catch (Exception ex) {
            ex.printStackTrace();
            BroadcastHelper.sendInform(BroadcastHelper.HUB_CONNECTION_ERROR_BROADCAST_METHOD, mContext);
            // After a failed start the connection is Disconnected, so the next call builds a new
            // one; no closed handler was registered, so nothing retries on its own.
            return hub;
        }
        hubConnection.closed(new Runnable() {
            @Override
            public void run() {
                // Comparing with connection ignores the close of a connection already replaced, so
                // only the current one is rebuilt.
                if (!forceStop && connection == hubConnection) {
                    // A separate thread, because getTheHub blocks until connected.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getTheHub();
                        }
                    }).start();
                }
            }
        });
        // Reached only after a successful start.
        HubCalls.ImConnected(mContext);
        return hub;
    }
}
