package com.uzmap.pkg.uzsocket.frame;

import org.java_websocket.framing.Framedata;

/** A WebSocket frame, org.java-websocket's. */
public interface FrameData extends Framedata {
}
