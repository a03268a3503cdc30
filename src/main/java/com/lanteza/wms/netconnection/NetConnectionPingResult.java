package com.lanteza.wms.netconnection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pings waiting for their answer, by ping id, with their send times.
 */
public class NetConnectionPingResult
{
	public static final String TAG = "NetConnectionPingResult";
	public static final long PING_TIMEOUT = 10000L;

	private Map<Integer, Ping> pings = new LinkedHashMap<Integer, Ping>();

	private static class Ping
	{
		long pingTime;
		INetConnectionPingResult pingResult;
	}

	public synchronized void add(long pingTime, int pingId, INetConnectionPingResult pingResult)
	{
		Ping ping = new Ping();
		ping.pingTime = pingTime;
		ping.pingResult = pingResult;
		pings.put(pingId, ping);
	}

	public synchronized boolean exists(int pingId)
	{
		return pings.containsKey(pingId);
	}

	/**
	 * Reports the ping's result and returns its send time, or -1 when no such ping waits.
	 */
	public long handleResult(INetConnection netConnection, int pingId, boolean pingReturn)
	{
		Ping ping;
		synchronized (this)
		{
			ping = pings.remove(pingId);
		}
		if (ping == null)
			return -1L;
		if (ping.pingResult != null)
			ping.pingResult.onResult(netConnection, pingId, pingReturn);
		return ping.pingTime;
	}

	/**
	 * Reports false for the pings sent more than PING_TIMEOUT before currTime.
	 */
	public void checkPingTimeout(INetConnection netConnection, long currTime)
	{
		Map<Integer, Ping> timedOut = new LinkedHashMap<Integer, Ping>();
		synchronized (this)
		{
			Iterator<Map.Entry<Integer, Ping>> it = pings.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Integer, Ping> entry = it.next();
				if (currTime - entry.getValue().pingTime > PING_TIMEOUT)
				{
					timedOut.put(entry.getKey(), entry.getValue());
					it.remove();
				}
			}
		}
		for (Map.Entry<Integer, Ping> entry : timedOut.entrySet())
		{
			if (entry.getValue().pingResult != null)
				entry.getValue().pingResult.onResult(netConnection, entry.getKey(), false);
		}
	}
}
