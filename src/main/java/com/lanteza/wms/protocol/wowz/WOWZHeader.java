/*
 * Holds the fields of one WOWZ frame header, and updateFlags turns their values into the flag bits
 * that WOWZSession uses to choose each field's width on the wire. Flags must therefore be
 * refreshed after any field changes and before the header is serialized.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;

public class WOWZHeader
{
	public static final String TAG = "";
	public byte flags = 0;
	public int type = 0;
	public int cid = 0;
	public int size = 0;		// 2 or 3 bytes on the wire
	public long timecode = 0L;
	public boolean isTimecodeAbs = false;
	public boolean isProtocol = false;
	public int src = 0;			// 1 or 4 bytes on the wire
	
	@Override
	public String toString()
	{
		String responseStr = "";
		// Prints six fields, each after a prefix from the FLVUtils and Base64 helpers; src and
		// isProtocol are left out.
		responseStr += FLVUtils.replace(42 + 88, "") + this.flags;
		responseStr += FLVUtils.replace(11 * 51, "") + this.type;
		responseStr += FLVUtils.replace(483 / 150, "") + this.cid;
		responseStr += FLVUtils.replace(-47 - -53, "") + this.size;
		responseStr += FLVUtils.replace(92 + 91, "") + this.isTimecodeAbs;
		responseStr += Base64.split("", 78 - 55) + this.timecode;
		return responseStr;
	}
	
	// Derives the wire-format flag bits from the current field values
	public void updateFlags()
	{
		// Example: cid 300, size 1000 and absolute timecode 5000 give 1 | 8 = 9, so cid takes 3
		// bytes, size 2, timecode 4 and src 1.
		this.flags = 0;
		
		if (this.cid > 255)
			this.flags |= 1;
		if (this.size > 65535)
			this.flags |= 2;
		if (this.isTimecodeAbs)
		{
			this.flags |= 8;
			if (this.timecode > 4294967295L)
				this.flags |= 4;
		}
		else if (this.timecode > 255)
			this.flags |= 4;
		if (this.src > 255)
			this.flags |= 16;
		if (this.isProtocol)
			this.flags |= 32;
	}

}
