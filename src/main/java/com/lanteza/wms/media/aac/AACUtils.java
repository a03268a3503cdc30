package com.lanteza.wms.media.aac;

public class AACUtils
{
	/**
	 * Name of an MPEG-4 audio object type; an unknown type gives its number.
	 */
	public static String profileObjectTypeToString(int objectType)
	{
		switch (objectType)
		{
			case 1: return "Main";
			case 2: return "LC";
			case 3: return "SSR";
			case 4: return "LTP";
			case 5: return "SBR";
			case 6: return "Scalable";
			case 7: return "TwinVQ";
			case 23: return "LD";
			case 29: return "PS";
			case 39: return "ELD";
		}
		return Integer.toString(objectType);
	}
}
