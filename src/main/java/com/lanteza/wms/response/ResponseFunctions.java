package com.lanteza.wms.response;

import android.util.Log;

import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages waiting to be sent. They are queued on the caller's thread and written on the
 * connection's.
 */
public class ResponseFunctions
{
	public static final String TAG = "ResponseFunctions";

	private List<ResponseFunction> pending = new ArrayList<ResponseFunction>();

	public synchronized void add(ResponseFunction respFunc)
	{
		pending.add(respFunc);
	}

	public synchronized boolean isPending()
	{
		return !pending.isEmpty();
	}

	/**
	 * Writes the pending messages through the stream's WOWZSession and returns the bytes written.
	 * The WOWZ framing has no chunks, so chunkSize does not split them.
	 */
	public int output(OutputStream os, int chunkSize)
	{
		WOWZSession wowzSession = WOWZUtils.getWOWZSession(os);
		if (wowzSession == null)
			return 0;

		List<ResponseFunction> functions;
		synchronized (this)
		{
			functions = pending;
			pending = new ArrayList<ResponseFunction>();
		}
		int writeSize = 0;
		try
		{
			for (ResponseFunction respFunc : functions)
			{
				byte[] message = respFunc.getBytes();
				writeSize += wowzSession.wrapWrite(os, message, 0, message.length);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "output: " + e.toString());
		}
		return writeSize;
	}
}
