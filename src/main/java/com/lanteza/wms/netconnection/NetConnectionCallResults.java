package com.lanteza.wms.netconnection;

import java.util.HashMap;
import java.util.Map;

/**
 * The call results waiting for their answer, by call id. Calls are added on the caller's thread and
 * answered on the connection's.
 */
public class NetConnectionCallResults
{
	public static final String TAG = "NetConnectionCallResults";

	private int nextId;
	private Map<Integer, INetConnectionCallResult> callResults = new HashMap<Integer, INetConnectionCallResult>();

	public NetConnectionCallResults(int firstId)
	{
		nextId = firstId;
	}

	/**
	 * Returns the call id that the call's message carries.
	 */
	public synchronized int add(INetConnectionCallResult callResult)
	{
		int callId = nextId++;
		callResults.put(callId, callResult);
		return callId;
	}

	/**
	 * Returns the call result waiting for callId, or null, and forgets it.
	 */
	public synchronized INetConnectionCallResult remove(int callId)
	{
		return callResults.remove(callId);
	}
}
