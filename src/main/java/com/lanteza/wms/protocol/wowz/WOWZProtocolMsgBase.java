/*
 * Fixed 6-byte prefix shared by protocol messages: a 1-byte version, 3-byte flags and 2-byte
 * message id. serialize and deserialize return the absolute offset just past the prefix so
 * subclasses can continue from it, and parse returns null when fewer than SIZE bytes are
 * available.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;

public class WOWZProtocolMsgBase
{
	public static final String TAG = "";
	public static final int SIZE = 6;

	public int version = 0;			// 1 byte
	public int flags = 0;			// 3 byte
	public int msgId = WOWZUtils.PROTOCOL_MSG_UNKNOWN;			// 2 byte
	
	@Override
	public String toString()
	{
		String responseStr = "";
		responseStr += Base64.split("", 80 - 26) + this.version;
		responseStr += FLVUtils.replace(24 - 45, "") + this.flags;
		responseStr += Base64.split("", 63 * 61) + this.msgId;
    	return responseStr;
    }

    public int serialize(byte[] buffer, int offset)
    {
    	int pos = 0;
    	BufferUtils.intToByteArray(version, buffer, offset+pos, 1);
		pos += 1;
    	BufferUtils.intToByteArray(flags, buffer, offset+pos, 3);
		pos += 3;
    	BufferUtils.intToByteArray(msgId, buffer, offset+pos, 2);
		pos += 2;
		// Returns offset + 6, not the number of bytes written.
		return offset+pos;
    }
    
    public int deserialize(byte[] buffer, int offset)
    {
    	int pos = 0;
    	version = BufferUtils.byteArrayToInt(buffer, offset+pos, 1);
    	pos += 1;
    	flags = BufferUtils.byteArrayToInt(buffer, offset+pos, 3);
    	pos += 3;
    	msgId = BufferUtils.byteArrayToInt(buffer, offset+pos, 2);
    	pos += 2;
    	return offset+pos;
    }
    
    public static WOWZProtocolMsgBase parse(byte[] buffer, int offset, int size)
    {
    	// Only size is checked, so buffer must hold six bytes from offset.
    	if (size < SIZE)
    		return null;
    	
    	WOWZProtocolMsgBase msg = new WOWZProtocolMsgBase();
    	msg.deserialize(buffer, offset);
    	return msg;
    }
    
}
