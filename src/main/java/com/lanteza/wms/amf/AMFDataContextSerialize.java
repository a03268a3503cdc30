package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Serialize state: the current and target object encoding and the AMF3 reference tables.
 */
public class AMFDataContextSerialize
{
	public static final String TAG = "AMFDataContextSerialize";

	private int objectEncoding = 0;
	private int targetEncoding = 0;
	private Map<AMFData, Integer> objects = new IdentityHashMap<>();
	private Map<String, Integer> strings = new HashMap<>();

	public AMFDataContextSerialize(int targetEncoding)
	{
		this.targetEncoding = targetEncoding;
	}

	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	public void setObjectEncoding(int objectEncoding)
	{
		this.objectEncoding = objectEncoding;
	}

	public int getTargetEncoding()
	{
		return targetEncoding;
	}

	public boolean isAMF0()
	{
		return objectEncoding == 0;
	}

	/**
	 * Returns the reference index of an object already written, else registers it and returns -1.
	 */
	public int getObjectReference(AMFData data)
	{
		Integer idx = objects.get(data);
		if (idx != null)
			return idx;
		objects.put(data, objects.size());
		return -1;
	}

	/**
	 * Writes an AMF3 string, or a reference to the same string written before (never for "").
	 */
	public void writeString(DataOutputStream outstream, String value) throws IOException
	{
		Integer idx = strings.get(value);
		if (idx != null)
		{
			AMF3Utils.serializeInt(outstream, idx << 1);
			return;
		}
		byte[] buf = value.getBytes(StandardCharsets.UTF_8);
		if (buf.length > 0)
			strings.put(value, strings.size());
		AMF3Utils.serializeInt(outstream, (buf.length << 1) | 1);
		outstream.write(buf);
	}
}
