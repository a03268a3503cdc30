/*
 * A stand-in for a media server, which is not to be had: a small one on loopback (port 0, the
 * system picks it) for tests and the example. It answers the handshake, reads WOWZ-framed messages
 * with its own WOWZSession and the AMF classes, answers commands, publish and ping, and records
 * each audio, video, data and acknowledgement message it gets.
 */
package com.lanteza.wms.stubs;

import com.lanteza.util.BufferUtils;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.netconnection.NetConnectionHandshake;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each accepted loopback connection on its own daemon thread, but only after start() has
 * been called; getPort gives the port to dial. Each connection thread answers the handshake, then
 * reads one WOWZ header and body at a time. It turns a relative timecode into an absolute one by
 * adding it to the last time seen on the same cid. The records and the end-of-connection flag
 * share one lock: the connection threads notify it, and await and awaitClientClose wait on it.
 * Calling close() first makes a read failure count as an end by this side, not by the client.
 */
public class MediaServerStandIn
{
	public static final String TAG = "MediaServerStandIn";
	private static final int SIZE = NetConnectionHandshake.HANDSHAKE_SIZE;

	// One audio (8), video (9), data (0x12) or acknowledgement (3) message as received
	public static class Record
	{
		public final int type;
		public final int cid;
		public final int src;
		public final long timecode;
		public final int size;
		public final byte[] body;

		Record(WOWZHeader header, long timecode, byte[] body)
		{
			this.type = header.type;
			this.cid = header.cid;
			this.src = header.src;
			this.timecode = timecode;
			this.size = header.size;
			this.body = body;
		}
	}

	private final boolean wowz;
	private final ServerSocket server;
	private final List<Socket> sockets = new ArrayList<Socket>();
	private final List<Record> records = new ArrayList<Record>();
	private final Object lock = new Object();
	private Boolean endedByClient = null;
	private volatile boolean closed = false;

	public MediaServerStandIn() throws IOException
	{
		this(true);
	}

	// wowz false: the handshake is answered without the WOWZ signature in S1
	public MediaServerStandIn(boolean wowz) throws IOException
	{
		this.wowz = wowz;
		this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void start()
	{
		Thread acceptor = new Thread(() -> {
			try
			{
				while (true)
				{
					Socket socket = server.accept();
					synchronized (lock)
					{
						sockets.add(socket);
					}
					Thread reader = new Thread(() -> serve(socket), TAG + "-connection");
					reader.setDaemon(true);
					reader.start();
				}
			}
			catch (IOException e)
			{
				// listener closed
			}
		}, TAG + "-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void close()
	{
		closed = true;
		try
		{
			server.close();
			synchronized (lock)
			{
				for (Socket socket : sockets)
					socket.close();
			}
		}
		catch (IOException e)
		{
			System.out.println(TAG + " close: " + e);
		}
	}

	public List<Record> records()
	{
		synchronized (lock)
		{
			return new ArrayList<Record>(records);
		}
	}

	// Waits until count messages of that type have arrived; returns those there are at the timeout
	public List<Record> await(int type, int count, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (lock)
		{
			while (true)
			{
				List<Record> found = new ArrayList<Record>();
				for (Record record : records)
					if (record.type == type)
						found.add(record);
				long left = end - System.currentTimeMillis();
				if (found.size() >= count || left <= 0)
					return found;
				lock.wait(left);
			}
		}
	}

	// Waits for a connection's end: true when the client closed it, false when this side did or on timeout
	public boolean awaitClientClose(long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (lock)
		{
			long left = timeoutMs;
			while (endedByClient == null && left > 0)
			{
				lock.wait(left);
				left = end - System.currentTimeMillis();
			}
			return Boolean.TRUE.equals(endedByClient);
		}
	}

	private void serve(Socket socket)
	{
		boolean byClient = false;
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream os = new BufferedOutputStream(socket.getOutputStream());
			byte[] c0c1 = new byte[1 + SIZE];
			in.readFully(c0c1);
			if (WOWZUtils.getWOWZClientVersion(c0c1, 1) == WOWZUtils.VERSION_NOTSUPPORTED)
			{
				System.out.println(TAG + " refused: no WOWZ client signature");
				return;
			}
			os.write(3);
			os.write(wowz ? NetConnectionHandshake.clientHandshakeRTMPFMS3_wowz1 : new byte[SIZE]);
			os.write(c0c1, 1, SIZE);
			os.flush();
			if (!wowz)
			{
				while (in.read() >= 0)
					;
				byClient = true;
				return;
			}
			in.readFully(new byte[SIZE]);

			WOWZSession session = new WOWZSession(WOWZUtils.VERSION_1, WOWZUtils.TYPE_SERVER);
			Map<Integer, Long> times = new HashMap<Integer, Long>();
			int nextStreamId = 0;
			byte[] head = new byte[WOWZUtils.MAX_HEADER_SIZE];
			while (true)
			{
				int flags = in.read();
				if (flags < 0)
				{
					byClient = true;
					return;
				}
				head[0] = (byte)flags;
				int headerSize = session.getHeaderSize(flags);
				in.readFully(head, 1, headerSize - 1);
				WOWZHeader header = session.parseHeader(head, 0, headerSize);
				byte[] body = new byte[header.size];
				in.readFully(body);
				if (header.isProtocol)
				{
					session.handleProtocolMessage(header, body, 0, body.length);
					continue;
				}
				session.handleMessage(header, body, 0, body.length);
				Long last = times.get(header.cid);
				long time = (header.isTimecodeAbs || last == null) ? header.timecode : last + header.timecode;
				times.put(header.cid, time);
				System.out.println(TAG + " got type " + header.type + " cid " + header.cid + " src " + header.src + " time " + time + " size " + header.size);

				switch (header.type)
				{
					case IVHost.CONTENTTYPE_FUNCTION:
					{
						AMFDataList request = new AMFDataList(body);
						String name = request.getString(0);
						double id = request.getDouble(1);
						System.out.println(TAG + " command '" + name + "' id " + id);
						if (id != 0)
						{
							AMFDataList result = new AMFDataList();
							result.add("_result");
							result.add(id);
							if ("createStream".equals(name))
							{
								result.add(new AMFDataItem());
								result.add(++nextStreamId);
							}
							else
							{
								for (int i = 2; i < request.size(); i++)
									result.add(request.get(i));
							}
							reply(session, os, 3, IVHost.CONTENTTYPE_FUNCTION, header.src, result.serialize());
						}
						if ("publish".equals(name))
						{
							AMFDataObj info = new AMFDataObj();
							info.put("level", "status");
							info.put("code", "NetStream.Publish.Start");
							info.put("description", request.getString(3) + " is now published.");
							AMFDataList status = new AMFDataList();
							status.add("onStatus");
							status.add(0);
							status.add(new AMFDataItem());
							status.add(info);
							reply(session, os, 3, IVHost.CONTENTTYPE_FUNCTION, header.src, status.serialize());
						}
						break;
					}
					case 4:
					{
						if (BufferUtils.byteArrayToInt(body, 0, 2) == 6)
						{
							byte[] pong = new byte[6];
							BufferUtils.intToByteArray(7, pong, 0, 2);
							System.arraycopy(body, 2, pong, 2, 4);
							reply(session, os, 2, 4, header.src, pong);
						}
						break;
					}
					case 3:
					case IVHost.CONTENTTYPE_AUDIO:
					case IVHost.CONTENTTYPE_VIDEO:
					case IVHost.CONTENTTYPE_DATA:
					{
						synchronized (lock)
						{
							records.add(new Record(header, time, body));
							lock.notifyAll();
						}
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			byClient = !closed;
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
			System.out.println(TAG + " connection ended" + (byClient ? " by the client" : ""));
			synchronized (lock)
			{
				endedByClient = byClient;
				lock.notifyAll();
			}
		}
	}

	private void reply(WOWZSession session, OutputStream os, int cid, int type, int src, byte[] body)
		throws IOException
	{
		WOWZHeader header = new WOWZHeader();
		header.cid = cid;
		header.type = type;
		header.src = src;
		header.isTimecodeAbs = true;
		header.timecode = 0;
		header.size = body.length;
		header.updateFlags();
		session.sendStart(os);
		session.writeData(os, header, body, 0, body.length);
		session.sendStop(os);
		os.flush();
	}
}
