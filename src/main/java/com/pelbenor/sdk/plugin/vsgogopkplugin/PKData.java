/*
 * Mutable PK plugin connection settings; ReconnectTime defaults to 5000, and destroy clears only
 * mSDKData.
 */
package com.pelbenor.sdk.plugin.vsgogopkplugin;

import com.pelbenor.sdk.SDKData;

public class PKData {
	public String WEBSOCKET_SERVER_REQU_URL = "";
	public int ReconnectTime = 5000;
	public WSHostData wsData = null;
	public boolean onLine = false;
	public SDKData mSDKData = null;
	
	public void destroy() {
		mSDKData = null;
	}
}
