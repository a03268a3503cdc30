// Stand-in: split(String, int) stands where the code hides its own strings from a reader. The hidden
// text is not decoded here; split returns its String argument unchanged.
package com.lanteza.util;

public class Base64
{
	public static String split(String value, int key)
	{
		return value;
	}
}
