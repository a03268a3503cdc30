/*
 * Runs one client connection against a local test server from start to finish, as a single JUnit
 * test under Robolectric: handshake, connect, one call, one ping, stream creation, publish, six
 * media packets and close. Every callback, including the stream's onStatus callback, pushes its
 * answer into one shared queue. Each step blocks in await until that answer arrives, so the steps
 * run strictly in order. The createStream answer supplies the id that the MediaStream is built
 * with. Each await takes exactly one answer, so a step that skipped its await would leave the next
 * step reading the wrong answer.
 */
package com.lanteza.wms.example;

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
import com.lanteza.wms.transport.ConnectionConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What an app does: connect to a media server (here the stand-in from stubs/ on loopback), call
 * connect, make a call, ping, publish a stream with a few packets and close. Runs under
 * Robolectric: mvn -B -q test -Dtest=PublishExample
 */
@RunWith(RobolectricTestRunner.class)
public class PublishExample
{
	/**
	 * The one place where every callback leaves its answer; a LinkedBlockingQueue lets await block
	 * until a callback adds something.
	 */
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

	/**
	 * LinkedBlockingQueue throws on null elements, so null params are queued as a string instead.
	 */
	private final INetConnectionCallResult printResult = new INetConnectionCallResult()
	{
		public void onResult(INetConnection nc, RequestFunction reqFunc, AMFDataList params)
		{
			answers.add(params == null ? "handshake done" : params);
		}
	};

	private Object await(String what) throws InterruptedException
	{
		// poll gives null after 10 seconds with nothing queued; that is turned into an exception
		// naming the step, so the test fails instead of hanging.
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		if (answer == null)
			throw new IllegalStateException("no answer in time: " + what);
		System.out.println("PublishExample " + what + ": " + answer);
		return answer;
	}

	@Test
	public void publish() throws Exception
	{
		MediaServerStandIn server = new MediaServerStandIn();
		server.start();

		NetConnection nc = new NetConnection();
		nc.setHandshakeResult(printResult);
		ConnectionConnection connection = new ConnectionConnection();
		connection.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		connection.setPort(server.getPort());
		connection.setNetConnection(nc);
		// A false result ends the test before any wait starts.
		if (!connection.connect())
			throw new IllegalStateException("cannot connect");
		await("handshake");

		AMFDataObj connectObj = new AMFDataObj();
		connectObj.put("app", "live");
		nc.callConnect(printResult, connectObj);
		await("connect");

		nc.call("getStreamLength", printResult, "camera", 1.5);
		await("call");

		nc.ping(new INetConnectionPingResult()
		{
			public void onResult(INetConnection c, int pingId, boolean pingReturn)
			{
				answers.add("ping " + pingId + " " + pingReturn);
			}
		});
		await("ping");

		nc.call("createStream", printResult);
		// Index 3 of the createStream result list is read as an int and used as the new stream's
		// id.
		MediaStream stream = new MediaStream(nc, ((AMFDataList)await("createStream")).getInt(3));
		// The stream is placed in the connection's stream list, its publish streams and as its
		// publish handler before the publish call goes out.
		nc.getStreams().add(stream);
		nc.addPublishStreams(stream);
		nc.setPublishHandler(stream);
		stream.registerOnStatus(new IMediaStreamCallback()
		{
			public void onCallback(IMediaStream s, RequestFunction reqFunc, AMFDataList params)
			{
				// Takes the status code from the info object at index 3 of the params and queues
				// it, so await("publish") returns that code.
				answers.add(params.getObject(3).getString("code"));
			}
		});
		nc.call("publish", stream, null, "camera", "live");
		await("publish");

		for (int i = 0; i < 3; i++)
		{
			synchronized (stream.getWriteLock())
			{
				// Timecodes grow by 23 for audio and 33 for video per round: 0, 23, 46 and 0, 33,
				// 66.
				stream.startAudioPacket(i * 23, 0);
				stream.addAudioData(new byte[] { (byte)0xaf, 1, 0x21, 0x10 }, 0, 4);
				stream.startVideoPacket(i * 33, 0);
				stream.addVideoData(new byte[] { 0x27, 1, 0, 0, 0, 0, 0, 0, 1, 0x41 }, 0, 10);
			}
		}
		// Fewer than 3 entries back from the server's wait fails the test.
		if (server.await(9, 3, 10000).size() < 3)
			throw new IllegalStateException("the packets did not arrive in time");
		System.out.println("PublishExample published 3 audio and 3 video packets");

		nc.close();
		server.close();
	}
}
