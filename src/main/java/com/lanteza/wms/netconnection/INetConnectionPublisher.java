package com.lanteza.wms.netconnection;

import java.io.OutputStream;

/**
 * NetConnection publisher interface
 */
public interface INetConnectionPublisher
{
	public static final String TAG = "INetConnectionPublisher";
	/**
	 * Writes media data for the connection to the output stream.
	 * 
	 * @param nc
	 * 			NetConnection 
	 * @param os 
	 * 			The output stream to send data to
	 * @param totalOut 
	 * 			Array of byte counters
	 * @return int
	 */
	public int play(INetConnection nc, OutputStream os, long[] totalOut);

}
