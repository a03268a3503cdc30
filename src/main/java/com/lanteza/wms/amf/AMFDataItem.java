/*
 * Holds one AMF scalar as a boxed Object, with its type code in the inherited field. Every
 * constructor goes through the private one, which turns a null value into type 5; int and long
 * values are stored as doubles. All numeric getters go through number(). serialize writes the
 * marker and value in the context's encoding. deserialize reads through
 * AMFData.deserializeInnerObject and copies the type and value it returns.
 */
package com.lanteza.wms.amf;

import android.util.Log;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A single AMF value: number (a Double, type 0), boolean (1), string (2), date (11), null (5) or
 * undefined (6).
 */
public class AMFDataItem extends AMFData
{
	public static final String TAG = "AMFDataItem";

	private Object value;

	private AMFDataItem(int type, Object value)
	{
		// A null value is type 5 whatever type was asked for, so new AMFDataItem((String)null) is
		// null, and serialize never casts a null value.
		this.type = (value == null ? 5 : type);
		this.value = value;
	}

	public AMFDataItem()
	{
		this(5, null);
	}

	public AMFDataItem(String value)
	{
		this(2, value);
	}

	public AMFDataItem(double value)
	{
		this(0, value);
	}

	public AMFDataItem(int value)
	{
		this((double)value);
	}

	public AMFDataItem(long value)
	{
		this((double)value);
	}

	public AMFDataItem(Date value)
	{
		this(11, value);
	}

	public AMFDataItem(boolean value)
	{
		this(1, value);
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

	private double number()
	{
		// Strings, dates and null give 0 and booleans give 1 or 0, so an item holding "12" gives
		// 0.
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		if (value instanceof Boolean)
			return ((Boolean)value) ? 1 : 0;
		return 0;
	}

	public int intValue()
	{
		// The cast keeps values within the int range and turns NaN into 0; 3.9 gives 3.
		return (int)number();
	}

	public long longValue()
	{
		return (long)number();
	}

	public double doubleValue()
	{
		return number();
	}

	public float floatValue()
	{
		return (float)number();
	}

	public short shortValue()
	{
		return (short)intValue();
	}

	public byte byteValue()
	{
		return (byte)intValue();
	}

	public boolean booleanValue()
	{
		if (value instanceof Boolean)
			return (Boolean)value;
		return number() != 0;
	}

	/**
	 * An item's format depends on its marker, so this reads the marker too and takes the value read.
	 */
	@Override
	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		AMFData data = AMFData.deserializeInnerObject(buffer, amfContext);
		// A non-item result, such as an object, an array or null from an unknown marker, leaves
		// this item unchanged.
		if (data instanceof AMFDataItem)
		{
			type = data.type;
			value = ((AMFDataItem)data).value;
		}
	}

	@Override
	public void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext)
	{
		try
		{
			if (amfContext.isAMF0())
			{
				switch (type)
				{
					case 0:
						outstream.write(0);
						outstream.writeDouble((Double)value);
						break;
					case 1:
						outstream.write(1);
						outstream.write((Boolean)value ? 1 : 0);
						break;
					case 2:
						byte[] buf = ((String)value).getBytes(StandardCharsets.UTF_8);
						// The short form has only a 16-bit length, so UTF-8 text longer than 65535
						// bytes goes out as a long string with a 32-bit length.
						if (buf.length > 0xffff)
						{
							outstream.write(12);	// long string
							outstream.writeInt(buf.length);
						}
						else
						{
							outstream.write(2);
							outstream.writeShort(buf.length);
						}
						outstream.write(buf);
						break;
					case 11:
						outstream.write(11);
						outstream.writeDouble(((Date)value).getTime());
						outstream.writeShort(0);	// time zone
						break;
					default:
						// Only types 5 and 6 reach this case, and they equal the AMF0 null and
						// undefined markers.
						outstream.write(type);	// null or undefined
						break;
				}
			}
			else
			{
				switch (type)
				{
					case 0:
						outstream.write(5);
						outstream.writeDouble((Double)value);
						break;
					case 1:
						// AMF3 has no boolean payload; false and true are the markers themselves.
						outstream.write((Boolean)value ? 3 : 2);
						break;
					case 2:
						outstream.write(6);
						amfContext.writeString(outstream, (String)value);
						break;
					case 11:
						outstream.write(8);
						// Dates are the only item written by reference: the same instance written
						// again in one context goes out as index << 1, so index 0 is the single
						// byte 0.
						int idx = amfContext.getObjectReference(this);
						if (idx >= 0)
							AMF3Utils.serializeInt(outstream, idx << 1);
						else
						{
							// 1 sets only the inline flag.
							AMF3Utils.serializeInt(outstream, 1);
							outstream.writeDouble(((Date)value).getTime());
						}
						break;
					case 6:
						outstream.write(0);
						break;
					default:
						outstream.write(1);
						break;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and not rethrown; the stream keeps whatever was written
			// before it.
			Log.e(TAG, "serialize: " + e.toString());
			e.printStackTrace();
		}
	}
}
