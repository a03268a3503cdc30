package com.lanteza.wms.netconnection;

/**
 * The result of one ping: true when the server answered it, false when it timed out.
 */
public interface INetConnectionPingResult
{
	public void onResult(INetConnection netConnection, int pingId, boolean pingReturn);
}
