/*
 * Tests NetConnection message routing, ping bookkeeping and publish-slot allocation without a
 * socket. BytesSession hands processNextRequest whatever bytes a test puts in its data field.
 * message frames an AMF list with a WOWZSession header into a buffer. Together they let the
 * routing test feed a run of messages in two pieces and check that results, connection callbacks
 * and stream callbacks each reach their own handler.
 */
package com.lanteza.wms.netconnection;

import static org.junit.Assert.*;

import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.transport.model.IConnectionSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest
{
	// a session holding the bytes a test hands it
	static class BytesSession implements IConnectionSession
	{
		byte[] data = new byte[0];

		public void write(byte[] d) {}
		public void write(byte[] b, int o, int l) {}
		public void close() {}
		public int getProtocol() { return 4; }
		public void setProtocol(int protocol) {}
		public WOWZSession getWowzSession() { return null; }
		public void setWowzSession(WOWZSession wowzSession) {}
		public OutputStream getOutputStream() { return null; }
		public int getDataLenth() { return data.length; }
		/**
		 * Copies the requested count from the front and then drops all pending bytes, so a test
		 * sets data again before each processNextRequest call.
		 */
		public int getData(byte[] b, int offset, int size)
		{
			System.arraycopy(data, 0, b, offset, size);
			data = new byte[0];
			return size;
		}
		public long getBytesRead() { return 0; }
		public long getBytesDelivered() { return 0; }
		public long getBytesWritten() { return 0; }
		public long getBytesPendingDelivery() { return 0; }
	}

	/**
	 * Writes the header and body through session.writeData into out, on channel 3, with the given
	 * type and stream src and an absolute timecode.
	 */
	private static void message(WOWZSession session, ByteArrayOutputStream out, int type, int src, AMFDataList body) throws Exception
	{
		byte[] b = body.serialize();
		WOWZHeader h = new WOWZHeader();
		h.cid = 3;
		h.type = type;
		h.src = src;
		h.size = b.length;
		h.isTimecodeAbs = true;
		h.updateFlags();
		session.writeData(out, h, b, 0, b.length);
	}

	private static AMFDataList list(Object... items)
	{
		AMFDataList list = new AMFDataList();
		// Strings become string items, null becomes an empty item and any other Number becomes a
		// double item, so the call id travels as a number.
		for (Object item : items)
			list.add(item instanceof String ? new AMFDataItem((String)item) : item == null ? new AMFDataItem() : new AMFDataItem(((Number)item).doubleValue()));
		return list;
	}

	@Test
	public void processNextRequestRoutesResultsCallbacksAndStreams() throws Exception
	{
		final NetConnection nc = new NetConnection();
		nc.setWowzSession(new WOWZSession(1, 0));
		final List<String> seen = new ArrayList<String>();
		// add returns the id that the _result message carries at index 1 to reach this handler,
		// which reads "ok" from index 3.
		int callId = nc.getCallResults().add(new INetConnectionCallResult()
		{
			public void onResult(INetConnection c, com.lanteza.wms.request.RequestFunction r, AMFDataList params)
			{
				seen.add("result " + params.getString(3));
			}
		});
		// The same name on the connection and on stream 1 shows routing by src: src 0 reaches the
		// connection callback and src 1 the stream's.
		nc.registerCallback("onNamed", new INetConnectionCallback()
		{
			public void onCallback(INetConnection c, com.lanteza.wms.request.RequestFunction r, AMFDataList params)
			{
				seen.add("named " + params.getString(1));
			}
		});
		MediaStream stream = new MediaStream(nc, 1);
		nc.getStreams().add(stream);
		stream.registerCallback("onNamed", new com.lanteza.wms.stream.IMediaStreamCallback()
		{
			public void onCallback(com.lanteza.wms.stream.IMediaStream s, com.lanteza.wms.request.RequestFunction r, AMFDataList params)
			{
				seen.add("stream " + params.getString(1));
			}
		});

		WOWZSession server = new WOWZSession(1, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message(server, out, 0x14, 0, list("_result", callId, null, "ok"));
		message(server, out, 0x14, 0, list("onNamed", "nc"));
		message(server, out, 0x12, 1, list("onNamed", "s1"));
		message(server, out, 0x08, 1, list("audio"));
		byte[] all = out.toByteArray();

		BytesSession session = new BytesSession();
		List requests = new ArrayList();
		// The first 30 bytes hold no complete message, so nothing is dispatched and the partial
		// bytes are kept as left-over data to be joined with the next piece.
		session.data = java.util.Arrays.copyOf(all, 30);
		NetConnectionProcessData.processNextRequest(nc, session, requests);
		assertTrue(seen.isEmpty());
		assertTrue(nc.isLeftOverData());
		session.data = java.util.Arrays.copyOfRange(all, 30, all.length);
		NetConnectionProcessData.processNextRequest(nc, session, requests);

		assertEquals(java.util.Arrays.asList("result ok", "named nc", "stream s1"), seen);
		assertEquals(1, requests.size());
		// The total counts both pieces, which together are the bytes of all four messages.
		assertEquals(all.length, nc.getTotalInBytes());
		assertFalse(nc.isLeftOverData());
	}

	@Test
	public void pingsReportAnswersAndTimeouts()
	{
		final List<String> seen = new ArrayList<String>();
		INetConnectionPingResult result = new INetConnectionPingResult()
		{
			public void onResult(INetConnection c, int pingId, boolean pingReturn)
			{
				seen.add(pingId + " " + pingReturn);
			}
		};
		NetConnectionPingResult pings = new NetConnectionPingResult();
		pings.add(100, 1, result);
		pings.add(5000, 2, result);
		// handleResult returns the time the ping was added with (5000) and removes it. A second
		// answer for id 2 therefore returns -1 and does not call the handler again.
		assertEquals(5000, pings.handleResult(null, 2, true));
		assertEquals(-1, pings.handleResult(null, 2, true));
		// The timeout is strict. At exactly 100 + PING_TIMEOUT ping 1 survives; one unit later it
		// is dropped and reported as false.
		pings.checkPingTimeout(null, 100 + NetConnectionPingResult.PING_TIMEOUT);
		assertTrue(pings.exists(1));
		pings.checkPingTimeout(null, 101 + NetConnectionPingResult.PING_TIMEOUT);
		assertFalse(pings.exists(1));
		assertEquals(java.util.Arrays.asList("2 true", "1 false"), seen);
	}

	@Test
	public void publishSlotsAreAllocatedReleasedAndReused()
	{
		NetConnection nc = new NetConnection();
		MediaStream s1 = new MediaStream(nc, 1), s2 = new MediaStream(nc, 2), s3 = new MediaStream(nc, 3);
		nc.addPublishStreams(s1);
		nc.addPublishStreams(s2);
		// Each published stream takes a slot of three ids. s1 starts at 5 and s2 at 8, and s2's
		// data, audio and video objects use 8, 9 and 10.
		assertEquals(5, nc.getRespAFMIndex(s1));
		assertEquals(8, nc.getRespAFMIndex(s2));
		assertEquals(8, nc.getRespAMFDataObj(s2).getId());
		assertEquals(9, nc.getRespAMFAudioObj(s2).getId());
		assertEquals(10, nc.getRespAMFVideoObj(s2).getId());
		// Removing s1 frees its slot: its lookups give -1 and null, and s3 then reuses index 5.
		nc.removePublishStreams(s1);
		assertEquals(-1, nc.getRespAFMIndex(s1));
		assertNull(nc.getRespAMFAudioObj(s1));
		nc.addPublishStreams(s3);
		assertEquals(5, nc.getRespAFMIndex(s3));
	}
}
