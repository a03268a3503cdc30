package com.lanteza.wms.amf;

import java.util.Arrays;

/**
 * A media or data message: type, timecode and body bytes.
 */
public class AMFPacket
{
	public static final String TAG = "AMFPacket";

	private int type = 0;
	private long timecode = 0;
	private byte[] data = null;

	public AMFPacket(int type, long timecode)
	{
		this(type, timecode, new byte[0]);
	}

	public AMFPacket(int type, long timecode, byte[] data)
	{
		this.type = type;
		this.timecode = timecode;
		this.data = data;
	}

	public int getType()
	{
		return type;
	}

	public long getTimecode()
	{
		return timecode;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Appends length bytes of data from offset to the body.
	 */
	public void addData(byte[] data, int offset, int length)
	{
		byte[] buf = Arrays.copyOf(this.data, this.data.length + length);
		System.arraycopy(data, offset, buf, this.data.length, length);
		this.data = buf;
	}
}
