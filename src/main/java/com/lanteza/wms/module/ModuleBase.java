/*
 * Gives modules static helpers for reading arguments out of an AMFDataList call, plus index
 * constants and play-transition codes. In a call the method name sits at index 0 and PARAM1 at
 * index 3, while callback values start at index 1, which is why the two index families and the two
 * count methods differ. Each typed getter checks the index against size() and the element's AMF
 * type code, and returns its default otherwise. An index past the end therefore yields the default
 * rather than an exception.
 */
package com.lanteza.wms.module;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;

import java.util.Date;

public class ModuleBase
{
	public static final String TAG = "ModuleBase";
	
	/**
	 * Positional arguments begin at index 3, so PARAMn equals n+2.
	 */
	public static final int PARAMMETHODNAME = 0;
	public static final int PARAM1 = 3;
	public static final int PARAM2 = 4;
	public static final int PARAM3 = 5;
	public static final int PARAM4 = 6;
	public static final int PARAM5 = 7;
	public static final int PARAM6 = 8;
	public static final int PARAM7 = 9;
	public static final int PARAM8 = 10;
	public static final int PARAM9 = 11;
	public static final int PARAM10 = 12;
	
	/**
	 * Callback indices begin at 1, so CALLBACK_PARAMn equals n.
	 */
	public static final int CALLBACK_PARAM1 = 1;
	public static final int CALLBACK_PARAM2 = 2;
	public static final int CALLBACK_PARAM3 = 3;
	public static final int CALLBACK_PARAM4 = 4;
	public static final int CALLBACK_PARAM5 = 5;
	public static final int CALLBACK_PARAM6 = 6;
	public static final int CALLBACK_PARAM7 = 7;
	public static final int CALLBACK_PARAM8 = 8;
	public static final int CALLBACK_PARAM9 = 9;
	public static final int CALLBACK_PARAM10 = 10;
	
	public static final String PLAYTRANSITIONSTR_APPEND = "append";
	public static final String PLAYTRANSITIONSTR_RESET = "reset";
	public static final String PLAYTRANSITIONSTR_STOP = "stop";
	public static final String PLAYTRANSITIONSTR_SWAP = "swap";
	public static final String PLAYTRANSITIONSTR_SWITCH = "switch";
	public static final String PLAYTRANSITIONSTR_UNKNOWN = "unknown";
	
    /**
     * The numeric transition codes are not contiguous: the immediate variants sit at 2 and 3, and
     * the rest start at 10 with 11 unused.
     */
    public static final int PLAYTRANSITION_APPEND = 0;
    public static final int PLAYTRANSITION_RESET = 1;
    public static final int PLAYTRANSITION_APPEND_IMMEDIATE = 2;
    public static final int PLAYTRANSITION_RESET_IMMEDIATE = 3;
    
    public static final int PLAYTRANSITION_STOP = 10;
    public static final int PLAYTRANSITION_SWAP = 12;
    public static final int PLAYTRANSITION_SWITCH = 13;
    public static final int PLAYTRANSITION_UNKNOWN = 14;
    
	/*
	 * Common call helpers
	 */
	
	public static int getParamCount(AMFDataList callParams)
	{
		// Counts the elements past the three leading slots, so a size of 5 gives 2. A list shorter
		// than 3 gives a negative result.
		return callParams.size()-3;
	}
	
	public static int getCallbackParamCount(AMFDataList callParams)
	{
		// Excludes only element 0, so a size of 4 gives 3.
		return callParams.size()-1;
	}
	
	public static int getParamType(AMFDataList callParams, int ind)
	{
		// AMF null type when the parameter is missing
		int type = 5;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// A present but null element is also reported as the null type.
			if (amfData != null)
				type = amfData.getType();
		}
		return type;
	}
	
	public static AMFData getParam(AMFDataList callParams, int ind)
	{
		AMFData amfData = null;
		if (callParams.size() > ind)
			amfData = callParams.get(ind);
		return amfData;
	}
	
	public static AMFDataMixedArray getParamMixedArray(AMFDataList callParams, int ind)
	{
		AMFDataMixedArray amfDataMixedArray = null;
		// The cast is unchecked, so the element at ind must be a mixed array or a
		// ClassCastException is raised. An index past the end returns null.
		if (callParams.size() > ind)
			amfDataMixedArray = (AMFDataMixedArray)callParams.get(ind);
		return amfDataMixedArray;
	}
	
	public static AMFDataObj getParamObj(AMFDataList callParams, int ind)
	{
		AMFDataObj amfDataObj = null;
		// As with the mixed array, the element must be an AMFDataObj for the cast to succeed.
		if (callParams.size() > ind)
			amfDataObj = (AMFDataObj)callParams.get(ind);
		return amfDataObj;
	}

	public static String getParamString(AMFDataList callParams, int ind)
	{
		return getParamString(callParams, ind, null);
	}

	public static String getParamString(AMFDataList callParams, int ind, String defaultValue)
	{
		String ret = defaultValue;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Type 2 is the string type. An explicit AMF null (type 5) returns null even when a
			// default was given, and any other type keeps the default.
			if (amfData.getType() == 2)
				ret = (String) amfData.getValue();
			else if (amfData.getType() == 5)
				ret = null;
		}
		return ret;
	}

	public static Date getParamDate(AMFDataList callParams, int ind)
	{
		Date ret = null;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Only type 11 values are taken as dates; an index past the end or any other type
			// returns null, since there is no default parameter.
			if (amfData.getType() == 11)
				ret = (Date) amfData.getValue();
		}
		return ret;
	}

	public static int getParamInt(AMFDataList callParams, int ind)
	{
		return getParamInt(callParams, ind, 0);
	}

	public static int getParamInt(AMFDataList callParams, int ind, int defaultValue)
	{
		int ret = defaultValue;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Numbers arrive as type 0 holding a Double and are truncated toward zero, so 3.9
			// becomes 3 and -2.5 becomes -2. Strings and other types return the default.
			if (amfData.getType() == 0)
			{
				ret = ((Double) amfData.getValue()).intValue();
			}
		}
		return ret;
	}

	public static double getParamDouble(AMFDataList callParams, int ind)
	{
		return getParamDouble(callParams, ind, 0.0);
	}

	public static double getParamDouble(AMFDataList callParams, int ind, double defaultValue)
	{
		double ret = defaultValue;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Returns the Double as is; only type 0 is accepted.
			if (amfData.getType() == 0)
				ret = (Double) amfData.getValue();
		}
		return ret;
	}

	public static long getParamLong(AMFDataList callParams, int ind)
	{
		return getParamLong(callParams, ind, 0L);
	}

	public static long getParamLong(AMFDataList callParams, int ind, long defaultValue)
	{
		long ret = defaultValue;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Truncates like getParamInt but in long range, so values past 2147483647 are not
			// clamped to the int limit.
			if (amfData.getType() == 0)
				ret = ((Double) amfData.getValue()).longValue();
		}
		return ret;
	}

	public static boolean getParamBoolean(AMFDataList callParams, int ind)
	{
		return getParamBoolean(callParams, ind, false);
	}

	public static boolean getParamBoolean(AMFDataList callParams, int ind, boolean defaultValue)
	{
		boolean ret = defaultValue;
		if (callParams.size() > ind)
		{
			AMFData amfData = callParams.get(ind);
			// Type 1 holds a Boolean. A type 2 string gives true only if it matches one of two
			// fixed words ignoring case, and any other text gives false rather than the default.
			if (amfData.getType() == 1)
				ret = (Boolean) amfData.getValue();
			else if (amfData.getType() == 2)
			{
				String strVal = (String) amfData.getValue();
				ret = strVal.compareToIgnoreCase(Base64.split("073\"", -28)) == 0 || strVal.compareToIgnoreCase(FLVUtils.replace(105, "0/8")) == 0;
			}
		}
		return ret;
	}

}
