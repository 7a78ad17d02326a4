// Stands in for the SignalR Java client's HubProxy, handing on to signalr4j's.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final com.github.signalr4j.client.hubs.HubProxy proxy;

    HubProxy(com.github.signalr4j.client.hubs.HubProxy proxy) {
        this.proxy = proxy;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return new SignalRFuture<Void>(proxy.invoke(method, args));
    }

    /** Each hub event calls the handler's public method of that name, case aside. */
    public void subscribe(Object handler) {
        proxy.subscribe(handler);
    }
}
