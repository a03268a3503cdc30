package com.lanteza.wms.netconnection;

/**
 * The 1536-byte handshake blocks. Both share their fill and differ in their first 64 bytes, which
 * WOWZUtils compares to tell a WOWZ client (C1) and a WOWZ server (S1).
 */
public class NetConnectionHandshake
{
	public static final String TAG = "NetConnectionHandshake";
	public static final int HANDSHAKE_SIZE = 0x600;

	public static final byte[] clientHandshakeRTMPFLASH10_wowz1 = createHandshake(0x43);
	public static final byte[] clientHandshakeRTMPFMS3_wowz1 = createHandshake(0x53);

	private static byte[] createHandshake(int signature)
	{
		byte[] handshake = new byte[HANDSHAKE_SIZE];
		int fill = 0x5eed;
		for (int i = 0; i < HANDSHAKE_SIZE; i++)
		{
			fill = fill * 1103515245 + 12345;
			handshake[i] = (byte)(i < 64 ? signature + i : fill >> 16);
		}
		return handshake;
	}

	/**
	 * The client's reply to the server's handshake block at offset: its echo.
	 */
	public static byte[] generateWOWZClientHandshake(byte[] msg, int offset)
	{
		byte[] handshake = new byte[HANDSHAKE_SIZE];
		System.arraycopy(msg, offset, handshake, 0, HANDSHAKE_SIZE);
		return handshake;
	}
}
