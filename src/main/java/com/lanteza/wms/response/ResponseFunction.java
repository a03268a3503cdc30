package com.lanteza.wms.response;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.vhost.IVHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message to send. Made with an AMFObj it is an AMF0 command on that channel; made without, it
 * holds raw bytes that are already a 12-byte-headed message (or nothing). Either way getBytes
 * yields the message as WOWZSession.wrapWrite reads it: cid, 3-byte timecode, 3-byte size, type,
 * 4-byte src, then the body.
 */
public class ResponseFunction
{
	public static final String TAG = "ResponseFunction";
	public static final int HEADER_SIZE = 12;

	private AMFObj amfObj = null;
	private int src = 0;
	private long timecode = 0L;
	private ByteArrayOutputStream body = new ByteArrayOutputStream();

	public ResponseFunction(INetConnection netConnection)
	{
		super();
	}

	public ResponseFunction(INetConnection netConnection, AMFObj amfObj)
	{
		this.amfObj = amfObj;
	}

	public void addBytes(byte[] data)
	{
		body.write(data, 0, data.length);
	}

	public void addBody(AMFData data)
	{
		addBytes(data.serialize());
	}

	public void createDefaultMessage(String name, double id)
	{
		addBody(new AMFDataItem(name));
		addBody(new AMFDataItem(id));
		addBody(new AMFDataItem());
	}

	/**
	 * The name bytes are written as an AMF0 string; the connect object follows through addBody.
	 */
	public void createConnectMessage(byte[] nameBytes, double id)
	{
		try
		{
			DataOutputStream out = new DataOutputStream(body);
			out.write(2);
			out.writeShort(nameBytes.length);
			out.write(nameBytes);
		}
		catch (IOException e)
		{
			// a ByteArrayOutputStream does not throw
		}
		addBody(new AMFDataItem(id));
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	public void setTimecode(long timecode)
	{
		this.timecode = timecode;
	}

	public byte[] getBytes()
	{
		byte[] data = body.toByteArray();
		if (amfObj == null)
			return data;
		return createMessage(amfObj.getId(), timecode, IVHost.CONTENTTYPE_FUNCTION, src, data);
	}

	/**
	 * One 12-byte-headed message: cid, 3-byte timecode, 3-byte size, type, 4-byte src, body.
	 */
	public static byte[] createMessage(int cid, long timecode, int type, int src, byte[] data)
	{
		byte[] message = new byte[HEADER_SIZE + data.length];
		message[0] = (byte)cid;
		BufferUtils.longToByteArray(timecode, message, 1, 3);
		BufferUtils.intToByteArray(data.length, message, 4, 3);
		message[7] = (byte)type;
		BufferUtils.intToByteArray(src, message, 8, 4);
		System.arraycopy(data, 0, message, HEADER_SIZE, data.length);
		return message;
	}
}
