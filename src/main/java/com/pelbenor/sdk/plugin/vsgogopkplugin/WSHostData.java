/*
 * Holds a websocket host and port and joins them into a "ws:" or "wss:" string.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin;

/**
 * 连接信息
 *
 */
class WSHostData {
	public boolean isWSS = false;
	public String Host = "";
	public String Port = "";
	public String getWSUri () {
		return ((isWSS) ? "wss:" : "ws:") + Host + ":" + Port;
	}
}
