package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.request.RequestFunction;

import java.util.List;

/**
 * Interface into an instance of a stream.  This interface provides access to the stream object, the
 * NetConnection, Stream and Client. It is the primary means for interacting with the streams
 *
 */
public interface IMediaStream
{
	/**
	 * READACCESS
	 */
	public final int READACCESS = 0x00;
	/**
	 * WRITEACCESS
	 */
	public final int WRITEACCESS = 0x01;
	/**
	 * AUDIOSAMPLEACCESS
	 */
	public final int AUDIOSAMPLEACCESS = 0x02;
	/**
	 * VIDEOSAMPLEACCESS
	 */
	public final int VIDEOSAMPLEACCESS = 0x03;
	/**
	 * PLAYSIZES_SIZE
	 */
	public final int PLAYSIZES_SIZE = 8;	
	
	/**
	 * Returns the application instance associated with the stream
	 * 
	 * @return the application instance
	 */
	public IApplicationInstance getAppInstance();
	
	/**
	 * Returns the client object associated with the stream
	 * 
	 * @return the client object
	 */
	public IClient getClient();

	/**
	 * Returns the client's net connection object associated with the stream
	 *
	 * @return the net connection object associated with the stream
	 */
	public INetConnection getNetConnection();
	
	/**
	 * Replaces the connection that getNetConnection returns for this stream.
	 */
	public void setNetConnection(INetConnection connection);
	
	/**
	 * Executes the stream's callback requested. This methods is not typically called by a module writer. 
	 * 
	 * @param requestFunction the callback to run
	 */
	public void handleCallback(RequestFunction requestFunction);

	/**
	 * Returns an identifier of the source where the stream originated from. 
	 *
	 * @return value that represents the source of the stream
	 */
	public int getSrc();

	/**
	 * Sets the value that identifies the source of the stream. This method is not typically called by a module writer. 
	 *
	 * @param src value that represents the source of the stream
	 */
	public void setSrc(int src);

	/**
	 * Status callbacks are registered per stream; unregister with the same callback instance that
	 * was registered.
	 */
	public void unregisterOnStatus(IMediaStreamCallback callback);
	public void registerOnStatus(IMediaStreamCallback callback);
	public void unregisterOnPlayStatus(IMediaStreamCallback callback);
	public void registerOnPlayStatus(IMediaStreamCallback callback);
	public void unregisterCallback(String command);
	/**
	 * Callbacks keyed by command name; unregisterCallback takes only the name.
	 */
	public void registerCallback(String command, IMediaStreamCallback callback);

	/**
	 * Packets for playback come back as AMFPacket objects.
	 */
	public List<AMFPacket> getPlayPackets();
	/**
	 * Each start call takes the packet timestamp as a long and pts as an int; the matching add
	 * call passes bytes from offset to offset+length.
	 */
	public void startAudioPacket(long ts, int pts);
	public void addAudioData(byte[] data, int offset, int length);
	public void startVideoPacket(long ts, int pts);
	public void addVideoData(byte[] data, int offset, int length);
	public void startDataPacket(long ts, int pts);
	public void addDataData(byte[] data, int offset, int length);

	/**
	 * Each of these builds a packet stamped with the given timestamp.
	 */
	public AMFPacket getAudioCodecConfigPacket(long ts);
	public AMFPacket getVideoCodecConfigPacket(long ts);
	public AMFPacket getOnMetaData(long ts);
	
	public AMFObj getRespAMFDataObj();
	
	/**
	 * Returns whether or not the video is ready to be published. 
	 * This method is not typically called by a module writer. 
	 *
	 * @return a boolean value indicating if video is ready to publish
	 */
	public boolean isPublishVideoReady();

	/**
	 * Sets whether or not the video is ready to publish. 
	 * This method is not typically called by a module writer. 
	 *
	 * @param video boolean value indicating if video is ready to publish
	 */
	public void setPublishVideoReady(boolean video);

	/**
	 * Returns whether or not the audio is ready to publish. 
	 * This method is not typically called by a module writer. 
	 *
	 * @return a boolean value indicating if audio is ready to publish
	 */
	public boolean isPublishAudioReady();

	/**
	 * Sets whether or not the audio is ready to publish. 
	 * This method is not typically called by a module writer. 
	 *
	 * @param audio boolean value indicating if audio is ready to publish
	 */
	public void setPublishAudioReady(boolean audio);

	/**
	 * Shared lock object for writes to this stream; callers that synchronize on it must all use
	 * this same object.
	 */
	public Object getWriteLock();
	
	/**
	 * Audio and video timecodes are tracked separately as longs.
	 */
	public long getAudioTC();
	public long getVideoTC();
}
