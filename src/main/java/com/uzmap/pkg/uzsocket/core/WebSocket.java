/*
 * Declares a minimal socket contract, which sends one frame and reports the local address, along
 * with enums naming an endpoint's role and its connection lifecycle states.
 */
package com.uzmap.pkg.uzsocket.core;

import java.net.InetSocketAddress;

import org.java_websocket.framing.Framedata;

public interface WebSocket {
    public enum Role {
        CLIENT, SERVER
    }
    
    public enum ReadyState {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
    }

    void sendFrame(Framedata framedata);
    
    InetSocketAddress getLocalSocketAddress( );
}
