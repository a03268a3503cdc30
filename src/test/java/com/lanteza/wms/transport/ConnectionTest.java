/*
 * Runs ConnectionConnection and NetConnection over a real loopback socket to a local server that
 * each test starts. Every asynchronous answer goes onto one blocking queue: the handshake, a call
 * result, a ping result, a status code or a disconnect. next takes them in order and fails after
 * ten seconds, so each test reads its answers in the order they arrive. tearDown closes the
 * connection and the server after every test.
 */
package com.lanteza.wms.transport;

import static org.junit.Assert.*;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.INetConnectionCallResult;
import com.lanteza.wms.netconnection.INetConnectionPingResult;
import com.lanteza.wms.netconnection.NetConnection;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamCallback;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stubs.MediaServerStandIn;
import com.lanteza.wms.transport.model.IConnectionActionNotify;
import com.lanteza.wms.transport.model.IConnectionSession;
import com.lanteza.wms.util.RTPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest
{
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	/**
	 * The handshake reports with null params, which goes on the queue as the string "handshake";
	 * call results go on as their parameter lists.
	 */
	private final INetConnectionCallResult result = new INetConnectionCallResult()
	{
		public void onResult(INetConnection nc, RequestFunction reqFunc, AMFDataList params)
		{
			answers.add(params == null ? "handshake" : params);
		}
	};
	private MediaServerStandIn server;
	private NetConnection nc = new NetConnection();
	private ConnectionConnection connection = new ConnectionConnection();

	private Object next() throws InterruptedException
	{
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer in time", answer);
		return answer;
	}

	/**
	 * Points the connection at the loopback address and the given port, and installs the handshake
	 * result before connect.
	 */
	private boolean connect(int port)
	{
		connection.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		connection.setPort(port);
		connection.setNetConnection(nc);
		nc.setHandshakeResult(result);
		return connection.connect();
	}

	private void startServer(boolean wowz) throws Exception
	{
		// The flag chooses whether the server answers with the wowz handshake.
		server = new MediaServerStandIn(wowz);
		server.start();
		assertTrue(connect(server.getPort()));
	}

	@After
	public void tearDown()
	{
		nc.close();
		if (server != null)
			server.close();
	}

	@Test
	public void connectCallPingAndAcknowledge() throws Exception
	{
		startServer(true);
		assertEquals("handshake", next());
		AMFDataObj connectObj = new AMFDataObj();
		connectObj.put("app", "live");
		nc.callConnect(result, connectObj);
		// The connect result's item 2 is an object whose app matches what was sent.
		assertEquals("live", ((AMFDataList)next()).getObject(2).getString("app"));

		nc.call("add", result, 2, "two");
		AMFDataList answer = (AMFDataList)next();
		assertEquals("_result", answer.getString(0));
		// The server returns the call's arguments after the leading items, so 2 and "two" come
		// back at indexes 3 and 4.
		assertEquals(2, answer.getInt(3));
		assertEquals("two", answer.getString(4));

		nc.ping(new INetConnectionPingResult()
		{
			public void onResult(INetConnection c, int pingId, boolean pingReturn)
			{
				answers.add(pingReturn);
			}
		});
		assertEquals(true, next());

		// A reply longer than CONFIRM_BYTESRECEIVED makes the client acknowledge the bytes it
		// received. The test waits for two type 3 records and checks that the second reports, in
		// its first four bytes, a count above that threshold.
		char[] big = new char[NetConnection.CONFIRM_BYTESRECEIVED + 1000];
		Arrays.fill(big, 'x');
		nc.call("echo", result, new String(big));
		assertEquals(big.length, ((AMFDataList)next()).getString(3).length());
		List<MediaServerStandIn.Record> acks = server.await(3, 2, 10000);
		assertEquals(2, acks.size());
		assertTrue(BufferUtils.byteArrayToLong(acks.get(1).body, 0, 4) > NetConnection.CONFIRM_BYTESRECEIVED);

		nc.close();
		// Closing the connection must close the client side of the socket, which the server
		// observes.
		assertTrue(server.awaitClientClose(10000));
	}

	@Test
	public void refusedConnectReturnsFalse() throws Exception
	{
		// Binding port 0 and then closing the socket yields a port with no listener, so connect is
		// refused and returns false.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		assertFalse(connect(port));
	}

	@Test
	public void serverWithoutWowzHandshakeIsDropped() throws Exception
	{
		connection.setActionListener(new IConnectionActionNotify()
		{
			public void onSessionCreate(IConnectionSession session, INetConnection connection) {}
			public void onSessionDestroy(IConnectionSession session, INetConnection connection) {}
			public void onConnect(IConnectionSession session, INetConnection connection) {}
			public void onDisconnect(IConnectionSession session, INetConnection connection)
			{
				answers.add("disconnect");
			}
		});
		// Without the wowz handshake the client ends the session, reports it through onDisconnect
		// and closes its socket.
		startServer(false);
		assertEquals("disconnect", next());
		assertTrue(server.awaitClientClose(10000));
	}

	@Test
	public void publishSendsPacketsOnTheStreamChannels() throws Exception
	{
		startServer(true);
		assertEquals("handshake", next());
		nc.call("createStream", result);
		// createStream's result carries the stream id at index 3, which becomes the MediaStream's
		// src.
		MediaStream stream = new MediaStream(nc, ((AMFDataList)next()).getInt(3));
		nc.getStreams().add(stream);
		nc.addPublishStreams(stream);
		nc.setPublishHandler(stream);
		stream.registerOnStatus(new IMediaStreamCallback()
		{
			public void onCallback(IMediaStream s, RequestFunction reqFunc, AMFDataList params)
			{
				answers.add(params.getObject(3).getString("code"));
			}
		});
		nc.call("publish", stream, null, "camera", "live");
		assertEquals("NetStream.Publish.Start", next());

		byte[] config = RTPUtils.formatH264CodecConfigPacket(new byte[] { 0x67, 0x42, (byte)0xc0, 0x1e, 0x11 },
				Arrays.asList(new byte[] { 0x68, (byte)0xce, 0x3c, (byte)0x80 }), null);
		synchronized (stream.getWriteLock())
		{
			stream.startAudioPacket(0, 0);
			stream.addAudioData(new byte[] { (byte)0xaf, 0, 0x12, 0x10 }, 0, 4);
			stream.startVideoPacket(0, 0);
			// The video config is added in two calls, 6 bytes and then the rest, and the server
			// still receives it whole as one body.
			stream.addVideoData(config, 0, 6);
			stream.addVideoData(config, 6, config.length - 6);
			stream.startDataPacket(0, 0);
			stream.addDataData(new byte[] { 5 }, 0, 1);
			// A second audio packet at timecode 40 arrives with that timecode and its 3-byte size.
			stream.startAudioPacket(40, 0);
			stream.addAudioData(new byte[] { (byte)0xaf, 1, 3 }, 0, 3);
		}
		List<MediaServerStandIn.Record> audio = server.await(8, 2, 10000);
		assertEquals(2, audio.size());
		assertEquals(40, audio.get(1).timecode);
		assertEquals(3, audio.get(1).size);
		MediaServerStandIn.Record video = server.await(9, 1, 10000).get(0);
		MediaServerStandIn.Record data = server.await(0x12, 1, 10000).get(0);
		assertEquals(Arrays.asList(stream.getSrc(), stream.getSrc(), stream.getSrc()), Arrays.asList(audio.get(0).src, video.src, data.src));
		// Audio, video and data go out on channels 6, 7 and 5, all with the stream's src.
		assertEquals(Arrays.asList(6, 7, 5), Arrays.asList(audio.get(0).cid, video.cid, data.cid));
		assertArrayEquals(config, video.body);
		// The stream keeps its first audio packet and the video config as codec config packets,
		// and the video one comes back stamped with the timecode asked for (99).
		assertArrayEquals(new byte[] { (byte)0xaf, 0, 0x12, 0x10 }, stream.getAudioCodecConfigPacket(99).getData());
		assertEquals(99, stream.getVideoCodecConfigPacket(99).getTimecode());
	}
}
