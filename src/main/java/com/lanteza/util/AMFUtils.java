package com.lanteza.util;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;

import java.util.Date;

public class AMFUtils
{
	public static final String TAG = "AMFUtils";

	/**
	 * AMF values of call parameters: AMFData as is, String, Number (as a double), Boolean and Date
	 * as items, anything else (null) as a null item. Returns null when there are no parameters.
	 */
	public static AMFData[] convertParams(Object... params)
	{
		if (params == null || params.length == 0)
			return null;

		AMFData[] out = new AMFData[params.length];
		for (int idx = 0; idx < params.length; idx++)
		{
			Object param = params[idx];
			if (param instanceof AMFData)
				out[idx] = (AMFData)param;
			else if (param instanceof String)
				out[idx] = new AMFDataItem((String)param);
			else if (param instanceof Number)
				out[idx] = new AMFDataItem(((Number)param).doubleValue());
			else if (param instanceof Boolean)
				out[idx] = new AMFDataItem(((Boolean)param).booleanValue());
			else if (param instanceof Date)
				out[idx] = new AMFDataItem((Date)param);
			else
				out[idx] = new AMFDataItem();
		}
		return out;
	}
}
