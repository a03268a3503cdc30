/*
 * Splits each arrival of bytes into WOWZ messages and routes them. Bytes left over from the last
 * arrival come first. Protocol messages stay in the WOWZSession. Every other message becomes a
 * RequestFunction with an absolute timecode, and handleRequest routes it. What handleRequest
 * cannot route goes back to the caller's list, and an incomplete tail waits for the next arrival.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.transport.model.IConnectionSession;
import com.lanteza.wms.vhost.IVHost;

import java.util.List;

/**
 * Splits the received bytes into WOWZ messages and hands each on.
 */
public class NetConnectionProcessData
{
	public static final String TAG = "NetConnectionProcessData";

	/**
	 * Reads the session's data after the connection's left-over bytes and handles each whole
	 * message; an incomplete tail goes back as left-over data. Messages it cannot route are added
	 * to requestFunctions.
	 */
	public static void processNextRequest(INetConnection netConnection, IConnectionSession session, List requestFunctions)
	{
		// Only the new bytes are counted, before they are joined to the left-over ones, so each
		// received byte is counted once.
		netConnection.incrementTotalInBytes(session.getDataLenth());
		byte[] data = NetConnectionAdapter.readSessionData(netConnection, session);
		WOWZSession wowzSession = netConnection.getWowzSession();

		int pos = 0;
		while (pos < data.length)
		{
			WOWZHeader header = wowzSession.parseHeader(data, pos, data.length - pos);
			// With no whole header, the bytes from pos on are kept as left-over.
			if (header == null)
				break;
			int bodyPos = pos + wowzSession.getHeaderSize(header.flags);
			// The body must be complete too: with 100 bytes, pos 90, a 4-byte header and a size of
			// 20, the end is at 114, so the 10 bytes from pos wait for more data.
			if (bodyPos + header.size > data.length)
				break;

			// Protocol messages never reach requestFunctions.
			if (header.isProtocol)
				wowzSession.handleProtocolMessage(header, data, bodyPos, header.size);
			else
			{
				wowzSession.handleMessage(header, data, bodyPos, header.size);
				// The message keeps its own copy of the body rather than the whole arrival.
				byte[] body = new byte[header.size];
				System.arraycopy(data, bodyPos, body, 0, header.size);
				RequestFunction reqFunc = new RequestFunction(header.type, header.src, getAbsTimecode(netConnection, header), body);
				if (!handleRequest(netConnection, reqFunc, body))
					requestFunctions.add(reqFunc);
			}
			pos = bodyPos + header.size;
		}
		// Only a loop that broke early leaves bytes behind.
		if (pos < data.length)
			netConnection.setLeftOverData(data, pos, data.length - pos);
	}

	// A delta timecode is added to the last one on the same channel.
	private static long getAbsTimecode(INetConnection netConnection, WOWZHeader header)
	{
		List reqAMFObjs = netConnection.getReqAMFObjs();
		// The channel list grows with nulls up to cid, and each channel's AMFObj is made when
		// first needed.
		while (reqAMFObjs.size() <= header.cid)
			reqAMFObjs.add(null);
		AMFObj amfObj = (AMFObj)reqAMFObjs.get(header.cid);
		if (amfObj == null)
		{
			amfObj = new AMFObj(header.cid, netConnection.getObjectEncoding());
			reqAMFObjs.set(header.cid, amfObj);
		}
		// A delta of 40 on a channel whose last timecode was 1000 gives 1040, which is stored for
		// the next delta.
		long timecode = header.isTimecodeAbs ? header.timecode : amfObj.getAbsTimecode() + header.timecode;
		amfObj.setAbsTimecodeLong(timecode);
		return timecode;
	}

	private static boolean handleRequest(INetConnection netConnection, RequestFunction reqFunc, byte[] body)
	{
		switch (reqFunc.getType())
		{
			case IVHost.CONTENTTYPE_SETCHUNKSIZE:
				netConnection.setReceiveChunkSize(BufferUtils.byteArrayToInt(body, 0, 4));
				return true;
			case 0x04:	// user control: 7 is the ping response
				if (BufferUtils.byteArrayToInt(body, 0, 2) != 7)
					return false;
				// Bytes 2 to 5, after the 2-byte event type, hold the ping id.
				netConnection.handlePingResult(BufferUtils.byteArrayToInt(body, 2, 4), true);
				return true;
			case IVHost.CONTENTTYPE_DATA3:
			case IVHost.CONTENTTYPE_FUNCTION3:
			case IVHost.CONTENTTYPE_DATA0:
			case IVHost.CONTENTTYPE_FUNCTION0:
				AMFDataList params = reqFunc.getMessage();
				// A first item that is not a string gives no name, so the message goes to the
				// stream or connection handlers.
				String name = params.getType(0) == 2 ? params.getString(0) : null;
				if ("_result".equals(name) || "_error".equals(name))
				{
					// The call id is the second item. An answer with no waiting call is still
					// treated as handled and dropped.
					INetConnectionCallResult callResult = netConnection.getCallResults().remove(params.getInt(1));
					if (callResult != null)
						callResult.onResult(netConnection, reqFunc, params);
					return true;
				}
				// The message goes to the stream with the message's src, or to the connection when
				// there is none.
				IMediaStream stream = netConnection.getStreams().get(reqFunc.getSrc());
				if (stream != null)
					stream.handleCallback(reqFunc);
				else
					netConnection.handleCallback(reqFunc);
				return true;
		}
		return false;
	}
}
