/*
 * Base of every AMF value, holding the type code and the serialize and deserialize entry points.
 * Each convenience serialize overload builds a fresh context with createContextSerialize and hands
 * it to the abstract serialize(DataOutputStream, context). The convenience deserialize works the
 * same way with a fresh deserialize context. deserializeInnerObject is the shared reader: it reads
 * one marker and dispatches on the context's current encoding to build an item, object or mixed
 * array. Those readers call back into it for nested values, so a single context carries the
 * reference tables through the whole value.
 */
package com.lanteza.wms.amf;

import android.util.Log;

import com.lanteza.util.BufferUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Base of the AMF values. serialize writes the type marker and the value; deserialize reads the
 * value that follows its marker.
 */
public abstract class AMFData
{
	public static final String TAG = "AMFData";

	/**
	 * Type codes follow the AMF0 markers; 5 (null) holds until a constructor sets another.
	 */
	protected int type = 5;

	public int getType()
	{
		return type;
	}

	public abstract Object getValue();

	public abstract void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext);

	public abstract void deserialize(ByteBuffer buffer, AMFDataContextDeserialize amfContext);

	public void serialize(DataOutputStream outstream)
	{
		serialize(outstream, createContextSerialize(0));
	}

	public void serialize(DataOutputStream outstream, int objEncoding)
	{
		serialize(outstream, createContextSerialize(objEncoding));
	}

	public byte[] serialize()
	{
		return serialize(createContextSerialize(0));
	}

	public byte[] serialize(int objEncoding)
	{
		return serialize(createContextSerialize(objEncoding));
	}

	public byte[] serialize(AMFDataContextSerialize amfContext)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		serialize(new DataOutputStream(buffer), amfContext);
		return buffer.toByteArray();
	}

	public void deserialize(ByteBuffer buffer)
	{
		deserialize(buffer, createContextDeserialize());
	}

	/**
	 * A context that writes AMF0 and switches objects and arrays to objEncoding.
	 */
	public static AMFDataContextSerialize createContextSerialize(int objEncoding)
	{
		return new AMFDataContextSerialize(objEncoding);
	}

	public static AMFDataContextDeserialize createContextDeserialize()
	{
		return new AMFDataContextDeserialize();
	}

	/**
	 * Objects and arrays are written in the target encoding behind an AMF3 switch marker.
	 */
	public static boolean triggerAMF3Switch(AMFData data)
	{
		// AMFDataItem values always answer false.
		return data instanceof AMFDataObj;
	}

	protected static String readUTF(ByteBuffer buffer, int len)
	{
		byte[] buf = new byte[len];
		// Reads exactly len bytes and advances the buffer; fewer remaining bytes throw
		// BufferUnderflowException.
		buffer.get(buf);
		return new String(buf, StandardCharsets.UTF_8);
	}

	/**
	 * Reads a type marker and its value in the context's encoding; returns null on an unknown marker.
	 */
	public static AMFData deserializeInnerObject(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		// The mask turns the signed byte into a marker from 0 to 255.
		int marker = buffer.get() & 0xff;
		// Made up front as the null reply, and reused as the base of an undefined value.
		AMFDataItem item = new AMFDataItem();
		if (amfContext.isAMF0())
		{
			switch (marker)
			{
				case 0:
					return new AMFDataItem(buffer.getDouble());
				case 1:
					return new AMFDataItem(buffer.get() != 0);
				case 2:
					// Marker 2 has a 16-bit unsigned length prefix, marker 12 a 32-bit one.
					return new AMFDataItem(readUTF(buffer, BufferUtils.getUnsignedShort(buffer)));
				case 12:
					return new AMFDataItem(readUTF(buffer, buffer.getInt()));
				case 3:
					return new AMFDataObj(buffer, amfContext);
				case 5:
					return item;
				case 6:
					item.type = 6;
					return item;
				case 7:
					// Reads a 16-bit index into the AMF0 object table; an index past the table
					// throws.
					return amfContext.getObject(BufferUtils.getUnsignedShort(buffer));
				case 8:
					return new AMFDataMixedArray(buffer, amfContext);
				case 11:
					// The double holds milliseconds and is cut to a long; the 2-byte time zone is
					// read and dropped.
					Date date = new Date((long)buffer.getDouble());
					buffer.getShort();	// time zone
					return new AMFDataItem(date);
				case 17:
					// the switch holds for the one value that follows
					amfContext.setObjectEncoding(3);
					AMFData data = deserializeInnerObject(buffer, amfContext);
					// Goes back to 0, which is the encoding this branch ran in.
					amfContext.setObjectEncoding(0);
					return data;
			}
		}
		else
		{
			switch (marker)
			{
				case 0:
					// In AMF3, marker 0 is undefined, 1 is null, and 2 and 3 are false and true
					// with no payload.
					item.type = 6;
					return item;
				case 1:
					return item;
				case 2:
				case 3:
					return new AMFDataItem(marker == 3);
				// The shift pair sign-extends the U29 from bit 28: 0x1FFFFFFF becomes -1, while
				// 0x0FFFFFFF stays 268435455.
				case 4:
					// signed 29-bit integer
					return new AMFDataItem((AMF3Utils.deserializeInt(buffer) << 3) >> 3);
				case 5:
					return new AMFDataItem(buffer.getDouble());
				case 6:
					return new AMFDataItem(AMF3Utils.deserializeString(buffer, amfContext));
				case 8:
				case 9:
				case 10:
					// A clear low bit refers to the AMF3 object table at val >> 1, so val 4 means
					// object 2. Otherwise a date is read in place and registered. For an array or
					// object, the header is parked with setIntData so the constructor takes it
					// instead of reading the buffer again.
					int val = AMF3Utils.deserializeInt(buffer);
					if ((val & 1) == 0)
						return amfContext.getObject(val >> 1);
					if (marker == 8)
					{
						item = new AMFDataItem(new Date((long)buffer.getDouble()));
						amfContext.addObject(item);
						return item;
					}
					amfContext.setIntData(val);
					if (marker == 9)
						return new AMFDataMixedArray(buffer, amfContext);
					return new AMFDataObj(buffer, amfContext);
			}
		}
		// The caller gets null; AMFDataObj stores it as that member's value.
		Log.e(TAG, "deserializeInnerObject: unknown marker " + marker + " (AMF" + amfContext.getObjectEncoding() + ")");
		return null;
	}
}
