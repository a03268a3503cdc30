package com.lanteza.wms.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * Deserialize state: the object encoding, the object tables (AMF0 and AMF3 apart), the AMF3 string
 * and traits tables, and an AMF3 array or object header read ahead (int data).
 */
public class AMFDataContextDeserialize
{
	public static final String TAG = "AMFDataContextDeserialize";

	/**
	 * The sealed member names of an AMF3 class and whether it takes dynamic members.
	 */
	public static class Traits
	{
		public List<String> names = new ArrayList<>();
		public boolean dynamic = false;
	}

	private int objectEncoding = 0;
	private List<AMFData> objects = new ArrayList<>();
	private List<AMFData> objects3 = new ArrayList<>();
	private List<String> strings = new ArrayList<>();
	private List<Traits> traits = new ArrayList<>();
	private int intData = 0;
	private boolean hasIntData = false;

	public int getObjectEncoding()
	{
		return objectEncoding;
	}

	public void setObjectEncoding(int objectEncoding)
	{
		this.objectEncoding = objectEncoding;
	}

	public boolean isAMF0()
	{
		return objectEncoding == 0;
	}

	public void addObject(AMFData obj)
	{
		(isAMF0() ? objects : objects3).add(obj);
	}

	public AMFData getObject(int idx)
	{
		return (isAMF0() ? objects : objects3).get(idx);
	}

	public void addString(String value)
	{
		strings.add(value);
	}

	public String getString(int idx)
	{
		return strings.get(idx);
	}

	public void addTraits(Traits value)
	{
		traits.add(value);
	}

	public Traits getTraits(int idx)
	{
		return traits.get(idx);
	}

	public void setIntData(int value)
	{
		intData = value;
		hasIntData = true;
	}

	public boolean isIntData()
	{
		return hasIntData;
	}

	public int clearIntData()
	{
		hasIntData = false;
		return intData;
	}
}
