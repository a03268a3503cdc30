/*
 * Static helpers and constants for WOWZ framing. The version checks compare a 64-byte handshake
 * block against a fixed reference array, and the stream lookups read the protocol and session from
 * an IConnectionOutputStream, falling back to 4 or null for any other stream.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.wms.netconnection.NetConnectionHandshake;
import com.lanteza.wms.transport.model.IConnectionOutputStream;

import java.io.OutputStream;

public class WOWZUtils
{
	public static final String TAG = "WOWZSession";
	
	public static int getWOWZClientVersion(byte[] handshakeData, int handshakeStart)
	{
		int clientVersion = VERSION_1;
		// Returns VERSION_1 only if all 64 bytes match; handshakeData must hold handshakeStart +
		// 64 bytes, or indexing throws.
		for (int i = 0; i < 64; i++)
		{
			if (NetConnectionHandshake.clientHandshakeRTMPFLASH10_wowz1[i] != handshakeData[handshakeStart + i])
			{
				clientVersion = VERSION_NOTSUPPORTED;
				break;
			}
		}
		return clientVersion;
	}
	
	public static int getWOWZServerVersion(byte[] handshakeData, int handshakeStart)
	{
		int serverVersion = VERSION_1;
		for (int i = 0; i < 64; i++)
		{
			if (NetConnectionHandshake.clientHandshakeRTMPFMS3_wowz1[i] != handshakeData[handshakeStart + i])
			{
				serverVersion = VERSION_NOTSUPPORTED;
				break;
			}
		}
		return serverVersion;
	}
	
	public static int getProtocol(OutputStream os)
	{
		int protocol = 4;
		if (os instanceof IConnectionOutputStream)
			protocol = ((IConnectionOutputStream)os).getProtocol();
		return protocol;
	}

	public static WOWZSession getWOWZSession(OutputStream os)
	{
		// Null for streams that are not an IConnectionOutputStream, so callers must check before
		// use.
		WOWZSession wowzSession = null;
		if (os instanceof IConnectionOutputStream)
			wowzSession = ((IConnectionOutputStream)os).getWOWZSession();
		return wowzSession;
	}

	public static final int TYPE_SERVER = 1;
	public static final int TYPE_CLIENT = 0;
	
	public static final int VERSION_NOTSUPPORTED = 0;
	public static final int VERSION_1 = 1;
	
	/**
	 * The widest header is 1 flags + 1 type + 3 cid + 3 size + 8 timecode + 4 src = 20 bytes; the
	 * narrowest is 1 + 1 + 1 + 2 + 1 + 1 = 7.
	 */
	public static final int MAX_HEADER_SIZE = 20;
	public static final int MIN_HEADER_SIZE = 7;
	
	public static final int MIN_FIRSTCHUNK_SIZE = 512;

	/**
	 * WOWZSession compares these as a frame count and as milliseconds from currentTimeMillis.
	 */
	public static final int SENDMSGINFO_MSG_INTERVAL = 250;
	public static final int SENDMSGINFO_TIME_INTERVAL = 2500;

	public static final int PROTOCOL_MSG_INFO_DIRECTION_SEND = 1;
	public static final int PROTOCOL_MSG_INFO_DIRECTION_RECV = 2;

	public static final int PROTOCOL_MSG_UNKNOWN = -1;
	public static final int PROTOCOL_MSG_START = 1;
	public static final int PROTOCOL_MSG_INFO = 2;
	
	public static final int PROTOCOL_MSGRESPONSE_OK = 0;
	public static final int PROTOCOL_MSGRESPONSE_ERROR = 1;
	public static final int PROTOCOL_MSGRESPONSE_KILLCONNECTION = 2;
}
