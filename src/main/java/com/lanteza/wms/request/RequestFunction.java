package com.lanteza.wms.request;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.vhost.IVHost;

/**
 * One message received from the server: its type, stream src, absolute timecode and body.
 */
public class RequestFunction
{
	public static final String TAG = "RequestFunction";

	private int type;
	private int src;
	private long timecode;
	private byte[] body;

	public RequestFunction(int type, int src, long timecode, byte[] body)
	{
		this.type = type;
		this.src = src;
		this.timecode = timecode;
		this.body = body;
	}

	public int getType()
	{
		return type;
	}

	public int getSrc()
	{
		return src;
	}

	public long getTimecode()
	{
		return timecode;
	}

	/**
	 * The body parsed as AMF; AMF3 command and data messages (FUNCTION3 and DATA3) skip their
	 * leading byte.
	 */
	public AMFDataList getMessage()
	{
		int skip = (type == IVHost.CONTENTTYPE_FUNCTION3 || type == IVHost.CONTENTTYPE_DATA3) ? 1 : 0;
		return new AMFDataList(body, skip, body.length - skip);
	}
}
