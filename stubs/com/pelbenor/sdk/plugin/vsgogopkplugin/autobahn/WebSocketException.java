/*
 * Stand-in for the vendored autobahn WebSocket library: thrown when a connection cannot be
 * started.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
