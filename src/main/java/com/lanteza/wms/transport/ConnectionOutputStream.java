/*
 * Adapts a ConnectionSession to an OutputStream, so any write reaches the session's synchronized
 * send, where bytes are buffered and counted and an IOException reaches the caller instead of
 * closing the session. The protocol and WOWZSession getters read the session's current values on
 * each call.
 */
package com.lanteza.wms.transport;

import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.transport.model.IConnectionOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The session's output stream; it tells StreamUtils and ResponseFunctions the session's protocol
 * and WOWZSession.
 */
public class ConnectionOutputStream extends OutputStream implements IConnectionOutputStream
{
	public static final String TAG = "ConnectionOutputStream";

	private ConnectionSession session;

	public ConnectionOutputStream(ConnectionSession session)
	{
		this.session = session;
	}

	public WOWZSession getWOWZSession()
	{
		return session.getWowzSession();
	}

	public int getProtocol()
	{
		return session.getProtocol();
	}

	@Override
	public void write(int b) throws IOException
	{
		// Only the low eight bits of b are sent, as the OutputStream contract requires.
		write(new byte[] { (byte)b }, 0, 1);
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException
	{
		session.send(bytes, offset, length);
	}
}
