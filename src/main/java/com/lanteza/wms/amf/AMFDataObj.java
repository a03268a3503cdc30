/*
 * Holds an AMF object with named members. A HashMap holds the values and a parallel name list
 * keeps insertion order, which getKeys, index access, serialize and toString follow. The typed put
 * overloads wrap scalars in AMFDataItem. The typed getters cast the member to AMFDataItem and
 * convert it, returning 0, false or null for an absent name. Reading and writing switch on the
 * context's encoding: AMF0 uses name/value pairs closed by an empty name and marker 9; AMF3 uses
 * traits with sealed names and then dynamic pairs ended by an empty name.
 */
package com.lanteza.wms.amf;

import android.util.Log;

import com.lanteza.util.BufferUtils;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An AMF object of named members kept in insertion order: an AMF0 object or an AMF3 anonymous
 * dynamic object.
 */
public class AMFDataObj extends AMFData implements IAMFDataObj
{
	public static final String TAG = "AMFDataObj";

	protected Map<String, AMFData> members = new HashMap<>();
	/**
	 * Holds the same names as members; put adds a name only when it is new, and remove drops it
	 * from both.
	 */
	protected List<String> order = new ArrayList<>();

	public AMFDataObj()
	{
		super();
		type = 3;
	}

	public AMFDataObj(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		this();
		deserialize(buffer, amfContext);
	}

	public void put(String name, AMFData data)
	{
		// Replacing a member keeps its first position: put a, put b, put a gives the order a, b.
		if (!members.containsKey(name))
			order.add(name);
		members.put(name, data);
	}

	public void put(String name, String data)
	{
		put(name, new AMFDataItem(data));
	}

	public void put(String name, double data)
	{
		put(name, new AMFDataItem(data));
	}

	public void put(String name, int data)
	{
		put(name, new AMFDataItem(data));
	}

	public void put(String name, long data)
	{
		put(name, new AMFDataItem(data));
	}

	public void put(String name, Date data)
	{
		put(name, new AMFDataItem(data));
	}

	public void put(String name, boolean data)
	{
		put(name, new AMFDataItem(data));
	}

	public List getKeys()
	{
		return order;
	}

	public String getKey(int index)
	{
		// An index past the end gives null instead of throwing; a negative index still throws from
		// the list.
		if (index >= order.size())
			return null;
		return order.get(index);
	}

	public AMFData get(String name)
	{
		return members.get(name);
	}

	public AMFData get(int index)
	{
		return get(getKey(index));
	}

	public AMFData remove(String name)
	{
		// With a String argument, List.remove(Object) is chosen and removes the first matching
		// name.
		order.remove(name);
		return members.remove(name);
	}

	public AMFData remove(int index)
	{
		return remove(getKey(index));
	}

	public boolean containsKey(String key)
	{
		return members.containsKey(key);
	}

	public String getString(String name)
	{
		// The cast throws ClassCastException when the member is an object rather than an item; the
		// other typed getters behave the same way.
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.toString();
		return null;
	}

	public int getInt(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.intValue();
		return 0;
	}

	public long getLong(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.longValue();
		return 0;
	}

	public short getShort(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.shortValue();
		return 0;
	}

	public double getDouble(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.doubleValue();
		return 0.0;
	}

	public float getFloat(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.floatValue();
		return 0.0f;
	}

	public byte getByte(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.byteValue();
		return 0;
	}

	public boolean getBoolean(String name)
	{
		AMFDataItem item = (AMFDataItem)get(name);
		if (item != null)
			return item.booleanValue();
		return false;
	}

	public Date getDate(String name)
	{
		AMFData item = get(name);
		// Checks for type 11 instead of casting, so a member that is not a date gives null rather
		// than throwing.
		if (item != null && item.getType() == 11)
			return (Date)item.getValue();
		return null;
	}

	public AMFDataObj getObject(String name)
	{
		return (AMFDataObj)get(name);
	}

	public String getString(int index)
	{
		return getString(getKey(index));
	}

	public int getInt(int index)
	{
		return getInt(getKey(index));
	}

	public long getLong(int index)
	{
		return getLong(getKey(index));
	}

	public short getShort(int index)
	{
		return getShort(getKey(index));
	}

	public byte getByte(int index)
	{
		return getByte(getKey(index));
	}

	public double getDouble(int index)
	{
		return getDouble(getKey(index));
	}

	public float getFloat(int index)
	{
		return getFloat(getKey(index));
	}

	public boolean getBoolean(int index)
	{
		return getBoolean(getKey(index));
	}

	public Date getDate(int index)
	{
		return getDate(getKey(index));
	}

	public AMFDataObj getObject(int index)
	{
		return getObject(getKey(index));
	}

	@Override
	public Object getValue()
	{
		// Returns the map itself; names added through it do not enter order, so getKeys and
		// serialize miss them.
		return members;
	}

	/**
	 * Called after a zero key length in AMF0: consumes the object end marker (9) if it is next.
	 */
	protected boolean isObjEnd(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		// The absolute get peeks without advancing; when the next byte is not 9, the empty key is
		// read as a member named "".
		if (buffer.get(buffer.position()) != 9)
			return false;
		buffer.get();
		return true;
	}

	@Override
	public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		try
		{
			if (amfContext.isAMF0())
			{
				// Registered before its members, so AMF0 reference markers inside them can point
				// back to this object.
				amfContext.addObject(this);
				// The end sequence 00 00 09 is 3 bytes, so fewer remaining bytes stop the loop.
				while (buffer.remaining() >= 3)
				{
					int keyLength = BufferUtils.getUnsignedShort(buffer);
					if (keyLength == 0 && isObjEnd(buffer, amfContext))
						break;
					String key = readUTF(buffer, keyLength);
					put(key, AMFData.deserializeInnerObject(buffer, amfContext));
				}
			}
			else
			{
				// The header was parked by deserializeInnerObject after it read marker 10; with
				// nothing parked, the header is read from the buffer now.
				int val = (amfContext.isIntData() ? amfContext.clearIntData() : AMF3Utils.deserializeInt(buffer));
				amfContext.addObject(this);
				AMFDataContextDeserialize.Traits traits;
				// (val & 3) == 1 refers to stored traits at val >> 2. Bit 4 marks externalizable
				// objects. Otherwise bit 8 means dynamic and val >> 4 counts the sealed names. The
				// 0x0B written by serialize gives dynamic with 0 sealed names.
				if ((val & 3) == 1)
					traits = amfContext.getTraits(val >> 2);
				else if ((val & 4) != 0)
				{
					Log.e(TAG, "deserialize: externalizable AMF3 object");
					return;
				}
				else
				{
					traits = new AMFDataContextDeserialize.Traits();
					traits.dynamic = (val & 8) != 0;
					// Read and dropped, but needed to advance the buffer and to fill the string
					// table.
					AMF3Utils.deserializeString(buffer, amfContext);	// class name
					for (int idx = 0; idx < (val >> 4); idx++)
						traits.names.add(AMF3Utils.deserializeString(buffer, amfContext));
					amfContext.addTraits(traits);
				}

				for (String name : traits.names)
					put(name, AMFData.deserializeInnerObject(buffer, amfContext));
				while (traits.dynamic)
				{
					String name = AMF3Utils.deserializeString(buffer, amfContext);
					if (name.length() == 0)
						break;
					put(name, AMFData.deserializeInnerObject(buffer, amfContext));
				}
			}
		}
		catch (Exception e)
		{
			// Logs the position and limit; members read before the exception stay in the object.
			Log.e(TAG, "deserialize: " + buffer.position() + "/" + buffer.limit() + ": " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext)
	{
		try
		{
			if (amfContext.isAMF0())
			{
				outstream.write(3);
				for (String name : order)
				{
					// writeUTF gives the 2-byte length prefix that the AMF0 reader takes with
					// getUnsignedShort.
					outstream.writeUTF(name);
					members.get(name).serialize(outstream, amfContext);
				}
				// The empty name followed by 9 is the end that isObjEnd consumes.
				outstream.writeShort(0);
				outstream.write(9);	// object end
			}
			else
			{
				outstream.write(10);
				// A second write of the same instance in one context becomes a reference; index 2
				// goes out as 4.
				int idx = amfContext.getObjectReference(this);
				if (idx >= 0)
				{
					AMF3Utils.serializeInt(outstream, idx << 1);
					return;
				}
				outstream.write(11);	// inline traits, dynamic, no sealed members
				AMF3Utils.serializeZeroLengthString(outstream);	// anonymous class
				for (String name : order)
				{
					amfContext.writeString(outstream, name);
					members.get(name).serialize(outstream, amfContext);
				}
				// The empty name ends the dynamic members, where the reader's loop breaks.
				AMF3Utils.serializeZeroLengthString(outstream);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "serialize: " + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public String toString()
	{
		StringBuffer out = new StringBuffer("{");
		for (String name : order)
			out.append((out.length() > 1 ? ", " : "") + name + ": " + members.get(name));
		return out.append("}").toString();
	}
}
