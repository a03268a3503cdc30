/*
 * Stores named settings in an untyped HashMap and reads them back as strings, booleans, ints,
 * longs or doubles. Each typed getter takes a default and returns it when the key is absent or the
 * stored value cannot be converted; conversion failures are logged through Log.e. The numeric
 * getters take boxed Integer, Long or Double values directly and otherwise parse a String.
 * cloneProperties, getAllAsStrings and toString walk the entries in HashMap iteration order.
 */
package com.lanteza.wms.application;

import android.util.Log;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WMSProperties extends HashMap
{
	public static final String TAG = "";

	@Override
	public void putAll(Map m) 
	{
		if (m != null)
			super.putAll(m);
	}
	
	/**
	 * Copies every entry into propertiesTo, which must be non-null whenever propertiesFrom is; a
	 * null source leaves the target unchanged. Values whose runtime class name equals a fixed name
	 * are cast to String and copied into a new String, and all other values are put as the same
	 * reference.
	 */
	public static void cloneProperties(WMSProperties propertiesFrom,WMSProperties propertiesTo) 
	{
		if (propertiesFrom == null)
			return;
		
		for(String key : (Set<String>) propertiesFrom.keySet())
		{
			Object value = propertiesFrom.get(key);
			if (value != null && value.getClass().getName().compareTo(Base64.split("", 358 / 80)) == 0)
				propertiesTo.put(key, new String((String) value));
			else
				propertiesTo.put(key, value);
		}
	}

	public void setProperty(String name, Object value)
	{
		put(name,value);
	}
	
	public Object getProperty(String name)
	{
		return get(name);
	}
	
	public String getPropertyStr(String name)
	{
		String out = null;
		String value = (String) get(name);
		if (value != null)
			out = value;
		return out;
	}
	
	public String getPropertyStr(String name, String defaultValue)
	{
		String out = defaultValue;
		String value = (String) get(name);
		if (value != null)
			out = value;
		return out;
	}

	public boolean getPropertyBoolean(String name, boolean value)
	{
		boolean out = value;
		Object p = get(name);
		if (p != null)
		{
			if (p instanceof Boolean)
			{
				out = ((Boolean)p).booleanValue();
			}
			else
			{
				// parseBoolean gives true only for "true" in any letter case, so "TRUE" gives true
				// and "yes" gives false; a non-String value fails the cast, is caught, and leaves
				// the default.
				try{ out = Boolean.parseBoolean((String)p); }
				catch(Exception e)
				{
					Log.e(FLVUtils.replace(-22 + 36, ""), Base64.split("", -7 - -20) + e.toString());
				}
			}
		}
		return out;
	}

	public int getPropertyInt(String name, int value)
	{
		int out = value;
		Object p = get(name);
		if (p != null)
		{
			if (p instanceof Integer)
			{
				out = ((Integer)p).intValue();
			}
			else if (p instanceof Long)
			{
				// Narrowing keeps the low 32 bits, so Long 4294967297 becomes 1; a Double below is
				// truncated toward zero, so 3.9 becomes 3.
				out = ((Long)p).intValue();
			}
			else if (p instanceof Double)
			{
				out = ((Double)p).intValue();
			}
			else
			{
				// Other types, such as Float, reach this String cast. Its ClassCastException, like
				// a NumberFormatException from text such as "12a", is caught and the default is
				// kept.
				try{ out = Integer.parseInt((String)p); }
				catch(Exception e)
				{
					Log.e(Base64.split("", 94 - 75), FLVUtils.replace(24 + 38, "")+e.toString());
				}
			}
		}
		return out;
	}

	public long getPropertyLong(String name, long value)
	{
		long out = value;
		Object p = get(name);
		if (p != null)
		{
			if (p instanceof Integer)
			{
				out = ((Integer)p).longValue();
			}
			else if (p instanceof Long)
			{
				out = ((Long)p).longValue();
			}
			else if (p instanceof Double)
			{
				out = ((Double)p).longValue();
			}
			else
			{
				try{ out = Long.parseLong((String)p); }
				catch(Exception e)
				{
					Log.e(FLVUtils.replace(5 * 55, ""), FLVUtils.replace(115 - 5, "")+e.toString());
				}
			}
		}
		return out;
	}

	public double getPropertyDouble(String name, double value)
	{
		double out = value;
		Object p = get(name);
		if (p != null)
		{
			if (p instanceof Integer)
			{
				out = ((Integer)p).doubleValue();
			}
			else if (p instanceof Long)
			{
				out = ((Long)p).doubleValue();
			}
			else if (p instanceof Double)
			{
				out = ((Double)p).doubleValue();
			}
			else
			{
				try{ out = Double.parseDouble((String) p);	}
				catch(Exception e)
				{
					Log.e(FLVUtils.replace(105 + 86, ""),Base64.split("", -27 - -42) + e.toString());
				}
			}
		}
		return out;		
	}

	
	public String[] getAllAsStrings()
	{
		String out[] = null;
		
		// With no entries the result is null rather than an empty array; otherwise there is one
		// string per key, the key followed by the value's text, or by a fixed text when the value
		// is null.
		if (size() > 0)
		{
			out = new String[size()];
			int i = 0;
			Iterator pi = this.keySet().iterator();
			while(pi != null && pi.hasNext())
			{
				String key = (String)pi.next();
				out[i++] =  key+""+(get(key)==null?FLVUtils.replace(-65 - -48, ""):get(key).toString());
			}
		}
		
		return out;
	}
	
	public String toString()
	{
		StringBuffer out = new StringBuffer();
		
		out.append(Base64.split("", 259 / 67));
		boolean first = true;
		Iterator pi = this.keySet().iterator();
		while(pi != null && pi.hasNext())
		{
			String key = (String)pi.next();
			if (!first)
				out.append(Base64.split("", 774 / 155));
			out.append(key+(FLVUtils.replace(37 + 93, "")));
			Object value = get(key);
			if (value instanceof Integer)
				out.append(value);
			else if (value instanceof Long)
				out.append(value);
			else if (value instanceof Double)
				out.append(value);
			else if (value instanceof Byte)
				out.append(value);
			else if (value instanceof Boolean)
				out.append(value);			
			else
				out.append(""+value+"");
			first = false;
		}
		out.append("");

		return out.toString();
	}
}
