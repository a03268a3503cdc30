/*
 * Hooks a connection's owner implements to hear when its transport session opens, closes or goes
 * idle.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.wms.transport.model.IConnectionSession;

public interface INetConnectionIdle
{
	public void onIdle(INetConnection conn, IConnectionSession connSession);
	public void onSessionOpened(INetConnection conn, IConnectionSession connSession);
	public void onSessionClosed(INetConnection conn, IConnectionSession connSession);
}
