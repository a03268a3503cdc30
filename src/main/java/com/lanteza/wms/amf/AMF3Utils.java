package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AMF3Utils
{
	public static final String TAG = "AMF3Utils";

	/**
	 * Writes a U29: 7 bits in each of the first three bytes (high bit: more follow), 8 in a fourth.
	 */
	public static void serializeInt(DataOutputStream outstream, int value) throws IOException
	{
		if (value < 0x80)
			outstream.write(value);
		else if (value < 0x4000)
		{
			outstream.write((value >> 7) | 0x80);
			outstream.write(value & 0x7f);
		}
		else if (value < 0x200000)
		{
			outstream.write((value >> 14) | 0x80);
			outstream.write(((value >> 7) & 0x7f) | 0x80);
			outstream.write(value & 0x7f);
		}
		else
		{
			outstream.write((value >> 22) | 0x80);
			outstream.write(((value >> 15) & 0x7f) | 0x80);
			outstream.write(((value >> 8) & 0x7f) | 0x80);
			outstream.write(value & 0xff);
		}
	}

	public static int deserializeInt(ByteBuffer buffer)
	{
		int value = 0;
		for (int idx = 0; idx < 3; idx++)
		{
			int b = buffer.get() & 0xff;
			if ((b & 0x80) == 0)
				return (value << 7) | b;
			value = (value << 7) | (b & 0x7f);
		}
		return (value << 8) | (buffer.get() & 0xff);
	}

	public static void serializeZeroLengthString(DataOutputStream outstream) throws IOException
	{
		outstream.write(1);
	}

	/**
	 * Reads an AMF3 string: inline (added to the string table unless empty) or a table reference.
	 */
	public static String deserializeString(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		int val = deserializeInt(buffer);
		if ((val & 1) == 0)
			return amfContext.getString(val >> 1);
		int len = val >> 1;
		if (len == 0)
			return "";
		String value = AMFData.readUTF(buffer, len);
		amfContext.addString(value);
		return value;
	}
}
