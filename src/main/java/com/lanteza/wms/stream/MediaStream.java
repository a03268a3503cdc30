/*
 * Holds one stream's outgoing packets and its callbacks. Producers call a start method, then the
 * matching add method, to build each packet in playPackets. play takes a snapshot of that list
 * under the write lock, sends each packet on the AMFObj that the connection gives for its type,
 * and keeps the latest AAC and H.264 sequence headers and onMetaData packet. The get...Packet
 * methods hand those kept packets out again under a new timecode. handleCallback picks its
 * handlers under the callbacks lock and runs them after releasing it.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.netconnection.INetConnectionPublisher;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.util.StreamUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stream published on a connection. Packets are built with the start and add calls, which
 * callers wrap in synchronized (getWriteLock()) so that play never sends half a packet; play
 * writes them on the connection's audio, video and data channels of this stream.
 */
public class MediaStream implements IMediaStream, INetConnectionPublisher
{
	public static final String TAG = "MediaStream";

	private INetConnection netConnection = null;
	private int src = 0;
	/**
	 * Guards playPackets between producers and play.
	 */
	private Object writeLock = new Object();
	private List<AMFPacket> playPackets = new ArrayList<AMFPacket>();
	private List<IMediaStreamCallback> onStatusCallbacks = new ArrayList<IMediaStreamCallback>();
	private List<IMediaStreamCallback> onPlayStatusCallbacks = new ArrayList<IMediaStreamCallback>();
	/**
	 * This map also serves as the lock for both status lists.
	 */
	private Map<String, IMediaStreamCallback> callbacks = new HashMap<String, IMediaStreamCallback>();
	/**
	 * These three are set by keepConfig inside play and may be read by other threads through the
	 * get...Packet methods.
	 */
	private volatile AMFPacket audioCodecConfig = null;
	private volatile AMFPacket videoCodecConfig = null;
	private volatile AMFPacket onMetaData = null;
	private boolean publishVideoReady = false;
	private boolean publishAudioReady = false;
	/**
	 * The timestamp of the last started packet of each type.
	 */
	private long audioTC = 0L;
	private long videoTC = 0L;

	public MediaStream(INetConnection netConnection, int src)
	{
		this.netConnection = netConnection;
		this.src = src;
	}

	public IApplicationInstance getAppInstance()
	{
		return null;
	}

	public IClient getClient()
	{
		return netConnection;
	}

	public INetConnection getNetConnection()
	{
		return netConnection;
	}

	public void setNetConnection(INetConnection connection)
	{
		this.netConnection = connection;
	}

	public int getSrc()
	{
		return src;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	/**
	 * onStatus and onPlayStatus go to their registered callbacks, any other name to the callback
	 * registered under it.
	 */
	public void handleCallback(RequestFunction requestFunction)
	{
		AMFDataList params = requestFunction.getMessage();
		// A message with no name at the front is ignored.
		if (params.getType(0) != 2)
			return;
		String name = params.getString(0);
		// Handlers are copied under the lock and run outside it, so a handler that registers or
		// unregisters does not change the list being walked.
		List<IMediaStreamCallback> handlers = new ArrayList<IMediaStreamCallback>();
		synchronized (callbacks)
		{
			if (name.equals("onStatus"))
				handlers.addAll(onStatusCallbacks);
			else if (name.equals("onPlayStatus"))
				handlers.addAll(onPlayStatusCallbacks);
			else if (callbacks.get(name) != null)
				handlers.add(callbacks.get(name));
		}
		for (IMediaStreamCallback handler : handlers)
			handler.onCallback(this, requestFunction, params);
	}

	public void unregisterOnStatus(IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			onStatusCallbacks.remove(callback);
		}
	}

	public void registerOnStatus(IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			onStatusCallbacks.add(callback);
		}
	}

	public void unregisterOnPlayStatus(IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			onPlayStatusCallbacks.remove(callback);
		}
	}

	public void registerOnPlayStatus(IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			onPlayStatusCallbacks.add(callback);
		}
	}

	public void unregisterCallback(String command)
	{
		synchronized (callbacks)
		{
			callbacks.remove(command);
		}
	}

	public void registerCallback(String command, IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			callbacks.put(command, callback);
		}
	}

	public List<AMFPacket> getPlayPackets()
	{
		return playPackets;
	}

	public void startAudioPacket(long ts, int pts)
	{
		// Only ts is used; pts is not stored.
		audioTC = ts;
		playPackets.add(new AMFPacket(IVHost.CONTENTTYPE_AUDIO, ts));
	}

	public void addAudioData(byte[] data, int offset, int length)
	{
		addData(IVHost.CONTENTTYPE_AUDIO, data, offset, length);
	}

	public void startVideoPacket(long ts, int pts)
	{
		videoTC = ts;
		playPackets.add(new AMFPacket(IVHost.CONTENTTYPE_VIDEO, ts));
	}

	public void addVideoData(byte[] data, int offset, int length)
	{
		addData(IVHost.CONTENTTYPE_VIDEO, data, offset, length);
	}

	public void startDataPacket(long ts, int pts)
	{
		playPackets.add(new AMFPacket(IVHost.CONTENTTYPE_DATA, ts));
	}

	public void addDataData(byte[] data, int offset, int length)
	{
		addData(IVHost.CONTENTTYPE_DATA, data, offset, length);
	}

	// appends to the last started packet of that type
	private void addData(int type, byte[] data, int offset, int length)
	{
		// Data goes to the newest packet of the same type: with [audio, video, audio], audio data
		// joins the last entry. If no packet of that type was started, the bytes are dropped.
		for (int i = playPackets.size() - 1; i >= 0; i--)
		{
			if (playPackets.get(i).getType() == type)
			{
				playPackets.get(i).addData(data, offset, length);
				return;
			}
		}
	}

	public AMFPacket getAudioCodecConfigPacket(long ts)
	{
		return stamp(audioCodecConfig, ts);
	}

	public AMFPacket getVideoCodecConfigPacket(long ts)
	{
		return stamp(videoCodecConfig, ts);
	}

	public AMFPacket getOnMetaData(long ts)
	{
		return stamp(onMetaData, ts);
	}

	private static AMFPacket stamp(AMFPacket packet, long ts)
	{
		// Null until a matching packet has been sent. The copy takes the caller's timecode and
		// leaves the kept packet unchanged.
		if (packet == null)
			return null;
		return new AMFPacket(packet.getType(), ts, packet.getData());
	}

	public AMFObj getRespAMFDataObj()
	{
		return netConnection.getRespAMFDataObj(this);
	}

	public boolean isPublishVideoReady()
	{
		return publishVideoReady;
	}

	public void setPublishVideoReady(boolean video)
	{
		this.publishVideoReady = video;
	}

	public boolean isPublishAudioReady()
	{
		return publishAudioReady;
	}

	public void setPublishAudioReady(boolean audio)
	{
		this.publishAudioReady = audio;
	}

	public Object getWriteLock()
	{
		return writeLock;
	}

	public long getAudioTC()
	{
		return audioTC;
	}

	public long getVideoTC()
	{
		return videoTC;
	}

	/**
	 * Writes the packets built so far; totalOut[0] counts the bytes written.
	 */
	public int play(INetConnection nc, OutputStream os, long[] totalOut)
	{
		List<AMFPacket> packets;
		synchronized (writeLock)
		{
			// Packets added after this snapshot go out on the next play.
			packets = new ArrayList<AMFPacket>(playPackets);
			playPackets.clear();
		}
		int bytesOut = 0;
		for (AMFPacket packet : packets)
		{
			AMFObj amfObj;
			// Audio and video use their own channel objects, and every other type uses the data
			// one.
			if (packet.getType() == IVHost.CONTENTTYPE_AUDIO)
				amfObj = nc.getRespAMFAudioObj(this);
			else if (packet.getType() == IVHost.CONTENTTYPE_VIDEO)
				amfObj = nc.getRespAMFVideoObj(this);
			else
				amfObj = nc.getRespAMFDataObj(this);
			bytesOut += StreamUtils.packetOutput(os, this, packet, packet.getTimecode(), amfObj, null, 0);
			// Only packets that have been sent are kept for replay.
			keepConfig(packet);
		}
		// totalOut is a one-element array, so the caller's counter grows across calls.
		totalOut[0] += bytesOut;
		return bytesOut;
	}

	// AAC and AVC sequence headers, and onMetaData (or @setDataFrame onMetaData) data packets
	private void keepConfig(AMFPacket packet)
	{
		byte[] data = packet.getData();
		// Fewer than two bytes cannot hold both the codec byte and the packet-type byte.
		if (data == null || data.length < 2)
			return;
		// The audio codec id is the high four bits of the first byte, the video codec id the low
		// four, and a second byte of 0 marks a sequence header.
		if (packet.getType() == IVHost.CONTENTTYPE_AUDIO && ((data[0] >> 4) & 0x0f) == IVHost.CODEC_AUDIO_AAC && data[1] == 0)
			audioCodecConfig = packet;
		else if (packet.getType() == IVHost.CONTENTTYPE_VIDEO && (data[0] & 0x0f) == IVHost.CODEC_VIDEO_H264 && data[1] == 0)
			videoCodecConfig = packet;
		else if (packet.getType() == IVHost.CONTENTTYPE_DATA)
		{
			AMFDataList list = new AMFDataList(data);
			// Checking only the first two items also covers a one-item list.
			for (int i = 0; i < 2 && i < list.size(); i++)
			{
				AMFData item = list.get(i);
				if (item.getType() == 2 && "onMetaData".equals(item.getValue()))
					onMetaData = packet;
			}
		}
	}
}
