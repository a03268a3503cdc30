/*
 * Info message carrying a running index, a timestamp, a byte total and a message count for one
 * direction, laid out after the 6-byte base prefix. serialize and deserialize call the base class
 * first and continue from the absolute offset it returns.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;

public class WOWZProtocolMsgInfo extends WOWZProtocolMsgBase
{
	public static final String TAG = "";
	/**
	 * The 6-byte base plus 1 direction byte and four 8-byte longs: 6 + 1 + 32 = 39.
	 */
	public static final int SIZE = 39;
	public int direction = WOWZUtils.PROTOCOL_MSG_INFO_DIRECTION_SEND;
	public long index = 0;
	public long time = -1;
	public long bytes = 0;
	public long count = 0;
	
	public WOWZProtocolMsgInfo()
	{
		// Sets the id so that WOWZSession.parseProtocolMsg recognises a serialized info message.
		msgId = WOWZUtils.PROTOCOL_MSG_INFO; 
	}

	@Override
	public String toString()
	{
		String responseStr = "";
		responseStr += Base64.split("", 285 / 90) + this.direction;
		responseStr += FLVUtils.replace(55 + 54, "") + this.index;
		responseStr += Base64.split("", 45 * 47) + this.time;
		responseStr += Base64.split("", 485 / 70) + this.bytes;
		responseStr += FLVUtils.replace(594 / 148, "") + this.count;
    	return responseStr;
    }
	
    @Override
    public int serialize(byte[] buffer, int offset)
    {
    	// pos is already absolute here, so the fields below are written at pos, not offset + pos.
    	int pos = super.serialize(buffer, offset);
    	BufferUtils.intToByteArray(direction, buffer, pos, 1);
    	pos += 1;
    	BufferUtils.longToByteArray(index, buffer, pos, 8);
    	pos += 8;
    	BufferUtils.longToByteArray(time, buffer, pos, 8);
    	pos += 8;
    	BufferUtils.longToByteArray(bytes, buffer, pos, 8);
    	pos += 8;
    	BufferUtils.longToByteArray(count, buffer, pos, 8);
    	pos += 8;
		return pos;
    }
    
    @Override
    public int deserialize(byte[] buffer, int offset)
    {
    	// Also overwrites msgId from the buffer, replacing the value set by the constructor.
    	int pos = super.deserialize(buffer, offset);
    	direction = BufferUtils.byteArrayToInt(buffer, pos, 1);
    	pos += 1;
    	index = BufferUtils.byteArrayToLong(buffer, pos, 8);
    	pos += 8;
    	time = BufferUtils.byteArrayToLong(buffer, pos, 8);
    	pos += 8;
    	bytes = BufferUtils.byteArrayToLong(buffer, pos, 8);
    	pos += 8;
    	count = BufferUtils.byteArrayToLong(buffer, pos, 8);
    	pos += 8;
    	return pos;
    }
    
    public static WOWZProtocolMsgInfo parse(byte[] buffer, int offset, int size)
    {
    	if (size < SIZE)
    		return null;
    	
    	WOWZProtocolMsgInfo msg = new WOWZProtocolMsgInfo();
    	msg.deserialize(buffer, offset);
    	return msg;
    }
	
}
