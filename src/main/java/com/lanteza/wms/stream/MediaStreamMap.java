/*
 * Maps each src to its stream under one lock. Adding a second stream with the same src replaces
 * the first.
 */
package com.lanteza.wms.stream;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection's streams by src.
 */
public class MediaStreamMap
{
	public static final String TAG = "MediaStreamMap";

	private Map<Integer, IMediaStream> streams = new HashMap<Integer, IMediaStream>();

	public synchronized void add(IMediaStream stream)
	{
		streams.put(stream.getSrc(), stream);
	}

	public synchronized IMediaStream remove(int src)
	{
		return streams.remove(src);
	}

	public synchronized IMediaStream get(int src)
	{
		return streams.get(src);
	}
}
