/*
 * Client-side transport connection contract: host, port, security and connect timeout are set
 * before connect(), and the resulting session and bound net connection are read back afterwards.
 */
package com.lanteza.wms.transport.model;

import com.lanteza.wms.netconnection.INetConnection;

public interface IConnectionConnection 
{
    public boolean connect();
    public void disconnect();
    public void setHost(String host);
	public String getHost();    
    public void setConnectTimeout(int timeOutMS);
    public int getConnectTimeout();
    public void setActionListener(IConnectionActionNotify actionListener);
    public void setSecure(boolean isSecure);
    public boolean isSecure();
    public void setNetConnection(INetConnection netConnection);
    public void setPort(int port);
    public int getPort();
    public INetConnection getNetConnection();
	
	public IConnectionSession getSession();
}
