/*
 * Converts integers to and from big-endian byte runs and reads unsigned shorts; the int methods go
 * through the long ones.
 */
package com.lanteza.util;

import java.nio.ByteBuffer;

/**
 * Big-endian reads and writes of len bytes at pos.
 */
public class BufferUtils
{
	public static int getUnsignedShort(ByteBuffer buffer)
	{
		return buffer.getShort() & 0xffff;
	}

	public static void intToByteArray(int value, byte[] buffer, int pos, int len)
	{
		longToByteArray(value, buffer, pos, len);
	}

	public static int byteArrayToInt(byte[] buffer, int pos, int len)
	{
		return (int)byteArrayToLong(buffer, pos, len);
	}

	public static void longToByteArray(long value, byte[] buffer, int pos, int len)
	{
		// Fills from the last byte back, so 0x1234 with len 2 gives 0x12, 0x34; a len shorter than
		// the value drops its high bytes.
		for (int i = len - 1; i >= 0; i--)
		{
			buffer[pos + i] = (byte)(value & 0xff);
			value >>= 8;
		}
	}

	public static long byteArrayToLong(byte[] buffer, int pos, int len)
	{
		long value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 8) | (buffer[pos + i] & 0xff);
		return value;
	}
}
