/*
 * Opens the socket, hands the session to the net connection and the listener, then runs a daemon
 * reader thread until end of stream or an error. A read timeout of IDLE_TICK milliseconds turns
 * quiet periods into empty arrivals, so queued output is flushed at least that often even without
 * input. disconnect only closes the session. The reader thread sends the disconnect and
 * session-destroy notifications.
 */
package com.lanteza.wms.transport;

import android.util.Log;

import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.NetConnectionAdapter;
import com.lanteza.wms.transport.model.IConnectionActionNotify;
import com.lanteza.wms.transport.model.IConnectionConnection;
import com.lanteza.wms.transport.model.IConnectionSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A socket connection (SSL when secure) to a media server. After the connect a reader thread hands
 * each arrival of bytes, and an idle tick that sends queued calls, to NetConnectionAdapter.
 */
public class ConnectionConnection implements IConnectionConnection
{
	public static final String TAG = "ConnectionConnection";
	public static final int IDLE_TICK = 50;

	private String host = null;
	private int port = 1935;
	/**
	 * In milliseconds.
	 */
	private int connectTimeout = 10000;
	private boolean secure = false;
	private IConnectionActionNotify actionListener = null;
	private INetConnection netConnection = null;
	private ConnectionSession session = null;

	/**
	 * Returns false when the server cannot be reached within the connect timeout.
	 */
	public boolean connect()
	{
		Socket socket = null;
		final InputStream in;
		try
		{
			// Both kinds of socket start unconnected, so the connect timeout applies to SSL as
			// well.
			socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			socket.connect(new InetSocketAddress(host, port), connectTimeout);
			// The read timeout doubles as the idle tick.
			socket.setSoTimeout(IDLE_TICK);
			session = new ConnectionSession(socket);
			in = socket.getInputStream();
		}
		catch (IOException e)
		{
			Log.w(TAG, "connect " + host + ":" + port + ": " + e.toString());
			// A failed connect closes any half-opened socket and returns false without telling the
			// listener or the net connection.
			try
			{
				if (socket != null)
					socket.close();
			}
			catch (IOException ignored)
			{
			}
			return false;
		}
		final ConnectionSession connSession = session;
		// The session is set before the listener and NetConnectionAdapter hear of it, and the
		// reader starts only after onConnect, so onMessage never comes first.
		netConnection.setConnectionSession(connSession);
		if (actionListener != null)
			actionListener.onSessionCreate(connSession, netConnection);
		NetConnectionAdapter.onConnect(connSession, netConnection);
		if (actionListener != null)
			actionListener.onConnect(connSession, netConnection);

		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				read(connSession, in);
			}
		}, TAG);
		// The reader does not keep the process alive on its own.
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	private void read(ConnectionSession connSession, InputStream in)
	{
		byte[] buffer = new byte[0x10000];
		try
		{
			while (true)
			{
				// Each pass first sends what was queued since the last one.
				connSession.flush();
				int length;
				try
				{
					length = in.read(buffer);
				}
				catch (SocketTimeoutException e)
				{
					// A timeout counts as an empty arrival, so onMessage still runs as the idle
					// tick.
					length = 0;
				}
				// A negative length means the server closed the stream.
				if (length < 0)
					break;
				connSession.addData(buffer, length);
				NetConnectionAdapter.onMessage(connSession, netConnection);
			}
		}
		catch (Throwable t)
		{
			// Errors that happen after the session was closed, such as after disconnect, are not
			// reported.
			if (!connSession.isClosed())
				NetConnectionAdapter.onException(connSession, netConnection, t);
		}
		// Both ways out of the loop reach this cleanup.
		connSession.close();
		NetConnectionAdapter.onDisconnect(connSession, netConnection);
		if (actionListener != null)
		{
			actionListener.onDisconnect(connSession, netConnection);
			actionListener.onSessionDestroy(connSession, netConnection);
		}
	}

	public void disconnect()
	{
		// No session exists before a successful connect.
		if (session != null)
			session.close();
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getHost()
	{
		return host;
	}

	public void setConnectTimeout(int timeOutMS)
	{
		this.connectTimeout = timeOutMS;
	}

	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	public void setActionListener(IConnectionActionNotify actionListener)
	{
		this.actionListener = actionListener;
	}

	public void setSecure(boolean isSecure)
	{
		this.secure = isSecure;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public void setNetConnection(INetConnection netConnection)
	{
		this.netConnection = netConnection;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getPort()
	{
		return port;
	}

	public INetConnection getNetConnection()
	{
		return netConnection;
	}

	public IConnectionSession getSession()
	{
		return session;
	}
}
