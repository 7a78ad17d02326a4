/*
 * Builds Robolectric's class-loader configuration for each test method, keeping four packages out
 * of its instrumenting loader.
 */
package com.talnevex.client;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend replacement and the SignalR client's library left to the plain
 * JVM: one server a run, and real time for the hub's keep-alive.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in these packages load from the ordinary loader, so their static state lasts
        // across tests and their threads run outside Robolectric's shadowed clock. The JSON and
        // WebSocket libraries are excluded alongside the SignalR client.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.github.signalr4j.")
                .doNotAcquirePackage("com.google.gson.")
                .doNotAcquirePackage("org.java_websocket.")
                .build();
    }
}
