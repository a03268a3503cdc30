package com.lanteza.wms.streamparser.model;

/**
 * Only the bytes from offset to offset+length of data belong to the frame; video frames also carry
 * pos, audio frames do not.
 */
public interface IStreamParserFrameHandler
{
	/**
	 * Called when a video frame is found while parsing a stream
	 * @param data Buffer holding the frame
	 * @param offset Offset of the frame in the buffer
	 * @param length Length of the frame in bytes
	 */
	public void onVideoFrame(int frameSize,long pos,long ts,byte[] data,int offset,int length);
	/**
	 * Called when an audio frame is found while parsing a stream
	 * @param data Buffer holding the frame
	 * @param offset Offset of the frame in the buffer
	 * @param length Length of the frame in bytes
	 */
	public void onAudioFrame(int frameSize,long ts,byte[] data,int offset,int length);
}
