/*
 * Wraps one socket. Outgoing bytes go through a BufferedOutputStream that reaches the network only
 * when flush is called. Incoming bytes are appended by addData and taken from the front by
 * getData. send, flush, addData, getData and the counters all synchronize on the session, so a
 * reader thread appending and a consumer taking bytes never see a half-copied buffer. write
 * catches send's IOException, logs it and closes the session, while ConnectionOutputStream calls
 * send directly and gets the exception.
 */
package com.lanteza.wms.transport;

import android.util.Log;

import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.transport.model.IConnectionSession;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One socket connection: writes go to the socket (flushed by the connection's reader after each
 * round), received bytes wait here until NetConnectionAdapter reads them.
 */
public class ConnectionSession implements IConnectionSession
{
	public static final String TAG = "ConnectionSession";

	private Socket socket;
	private OutputStream socketOut;
	private ConnectionOutputStream outputStream = new ConnectionOutputStream(this);
	private int protocol = 0x1;
	private WOWZSession wowzSession = null;
	private byte[] data = new byte[0];
	private long bytesRead = 0L;
	private long bytesWritten = 0L;
	/**
	 * volatile, so isClosed on another thread sees close at once.
	 */
	private volatile boolean closed = false;

	public ConnectionSession(Socket socket) throws IOException
	{
		this.socket = socket;
		this.socketOut = new BufferedOutputStream(socket.getOutputStream());
	}

	public void write(byte[] data)
	{
		write(data, 0, data.length);
	}

	public void write(byte[] bytes, int offset, int length)
	{
		try
		{
			send(bytes, offset, length);
		}
		catch (IOException e)
		{
			Log.e(TAG, "write: " + e.toString());
			close();
		}
	}

	synchronized void send(byte[] bytes, int offset, int length) throws IOException
	{
		socketOut.write(bytes, offset, length);
		bytesWritten += length;
	}

	synchronized void flush() throws IOException
	{
		socketOut.flush();
	}

	public void close()
	{
		// closed is set before the socket is closed, so it reads true even if socket.close throws.
		closed = true;
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "close: " + e.toString());
		}
	}

	public boolean isClosed()
	{
		return closed;
	}

	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	public WOWZSession getWowzSession()
	{
		return wowzSession;
	}

	public void setWowzSession(WOWZSession wowzSession)
	{
		this.wowzSession = wowzSession;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	// called by the reader with the bytes that arrived
	synchronized void addData(byte[] bytes, int length)
	{
		// Each arrival copies the whole pending buffer: with 100 bytes waiting and 50 arriving, a
		// new 150-byte array replaces data.
		byte[] all = new byte[data.length + length];
		System.arraycopy(data, 0, all, 0, data.length);
		System.arraycopy(bytes, 0, all, data.length, length);
		data = all;
		bytesRead += length;
	}

	public synchronized int getDataLenth()
	{
		return data.length;
	}

	public synchronized int getData(byte[] byteArray, int offset, int size)
	{
		// Takes at most what is pending. Asking for 200 with 150 waiting copies 150, leaves an
		// empty array and returns 150. With nothing pending it returns 0 and copies nothing.
		int length = Math.min(size, data.length);
		System.arraycopy(data, 0, byteArray, offset, length);
		byte[] rest = new byte[data.length - length];
		System.arraycopy(data, length, rest, 0, rest.length);
		data = rest;
		return length;
	}

	public synchronized long getBytesRead()
	{
		return bytesRead;
	}

	public synchronized long getBytesDelivered()
	{
		return bytesWritten;
	}

	public synchronized long getBytesWritten()
	{
		return bytesWritten;
	}

	public long getBytesPendingDelivery()
	{
		return 0L;
	}
}
