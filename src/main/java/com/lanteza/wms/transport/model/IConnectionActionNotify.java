/*
 * Callback contract for session lifecycle events; each method gets the transport session and its
 * net connection, and IConnectionConnection accepts one through setActionListener.
 */
package com.lanteza.wms.transport.model;

import com.lanteza.wms.netconnection.INetConnection;

public interface IConnectionActionNotify
{
	public void onSessionCreate(IConnectionSession session, INetConnection connection);
	public void onSessionDestroy(IConnectionSession session, INetConnection connection);

    public void onConnect(IConnectionSession session, INetConnection connection);
    public void onDisconnect(IConnectionSession session, INetConnection connection);}
