/*
 * Carries four 4-byte interval values after the fields of the base protocol message. They are
 * written and read in the same order: send message, send time, receive message, receive time.
 */
package com.lanteza.wms.protocol.wowz;

import com.lanteza.util.BufferUtils;

public class WOWZProtocolMsgStart extends WOWZProtocolMsgBase
{
	public static final String TAG = "WOWZProtocolMsgStart";
	public static final int SIZE = 22;
	public int sendMsgInterval = 0;			// 4 bytes
	public int sendTimeInterval = 0;		// 4 bytes
	public int recvMsgInterval = 0;			// 4 bytes
	public int recvTimeInterval = 0;		// 4 bytes

	public WOWZProtocolMsgStart()
	{
		msgId = WOWZUtils.PROTOCOL_MSG_START;
	}

	@Override
	public int serialize(byte[] buffer, int offset)
	{
		// The intervals start where the base part ends. The returned position is just past the
		// last one, so a caller can keep writing there.
		int pos = super.serialize(buffer, offset);
		BufferUtils.intToByteArray(sendMsgInterval, buffer, pos, 4);
		pos += 4;
		BufferUtils.intToByteArray(sendTimeInterval, buffer, pos, 4);
		pos += 4;
		BufferUtils.intToByteArray(recvMsgInterval, buffer, pos, 4);
		pos += 4;
		BufferUtils.intToByteArray(recvTimeInterval, buffer, pos, 4);
		pos += 4;
		return pos;
	}

	@Override
	public int deserialize(byte[] buffer, int offset)
	{
		int pos = super.deserialize(buffer, offset);
		sendMsgInterval = BufferUtils.byteArrayToInt(buffer, pos, 4);
		pos += 4;
		sendTimeInterval = BufferUtils.byteArrayToInt(buffer, pos, 4);
		pos += 4;
		recvMsgInterval = BufferUtils.byteArrayToInt(buffer, pos, 4);
		pos += 4;
		recvTimeInterval = BufferUtils.byteArrayToInt(buffer, pos, 4);
		pos += 4;
		return pos;
	}

	public static WOWZProtocolMsgStart parse(byte[] buffer, int offset, int size)
	{
		// Short input gives null, so deserialize never reads beyond the stated size.
		if (size < SIZE)
			return null;

		WOWZProtocolMsgStart msg = new WOWZProtocolMsgStart();
		msg.deserialize(buffer, offset);
		return msg;
	}
}
