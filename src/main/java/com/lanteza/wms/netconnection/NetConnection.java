/*
 * Holds the state of one client connection and turns outgoing requests into ResponseFunction
 * objects queued in respFunctions, which the adapter later writes to the session. Connect, call
 * and ping each build a message, register any result handler to get a transaction or ping id, and
 * append to the queue in sending order. Response AMF objects live in a list indexed by slot: 3 and
 * 4 are created up front, and each published stream claims a run of three slots from 5 upward,
 * reused first-fit once the stream is removed. Incoming named calls are routed through a map of
 * registered callbacks, and the transport session reference is read and written under a shared
 * lock.
 */
package com.lanteza.wms.netconnection;

import android.util.Log;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.transport.model.IConnectionSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetConnection implements INetConnection {

	public static final String TAG = 
			 "";
	/**
	 * Step by which the acknowledgement threshold grows: with the threshold at 0 and 1000 bytes
	 * received, it moves to 625500 and one acknowledgement of 1000 is queued, so the next one
	 * waits until more than 625500 bytes have arrived in total.
	 */
	public static final int CONFIRM_BYTESRECEIVED = 625500;

	/**
	 * Set by NetConnectionAdapter: 1 once the client handshake is written, 2 once the server's
	 * reply has been handled.
	 */
	private int handshakeState = 0;

	private byte[] leftOverData = null;

	/**
	 * Chunk stream id kept with leftover data; -1 means none, and any value of 0 or more counts as
	 * leftover even without bytes.
	 */
	private int leftOverCID = -1;

	private int protocol = 0x1;

	private WOWZSession wowzSession = null;

	private INetConnectionCallResult handshakeResult = null;

	private NetConnectionCallResults callResults = new NetConnectionCallResults(
			0x1);

	private int receiveChunkSize = 0x80;

	/**
	 * Passed to ResponseFunctions.output each time the adapter flushes the queued responses.
	 */
	private int sendChunkSize = 0x200;

	/**
	 * Indexed by slot number and never shrinks; slots 0 to 2 stay null, slot 3 carries calls and
	 * connect, and from 5 on each stream holds its data, audio and video objects in that order.
	 */
	private List respAMFObjs = new ArrayList();

	private int objectEncoding = 0;

	private ResponseFunctions respFunctions = new ResponseFunctions();

	private INetConnectionPublisher publishHandler = null;

	private long totalOutBytes = 0x0L;

	private long totalInBytes = 0x0L;

	private long lastValidateTime = -1L;

	private long nextConfirmBytesReceived = 0x0L;

	private Map partialFunctions = new HashMap();

	private List reqAMFObjs = new ArrayList();

	/**
	 * Outstanding pings keyed by id with their send time, shared by ping, handlePingResult and
	 * checkPingTimeout.
	 */
	private NetConnectionPingResult pingResult = new NetConnectionPingResult();

	private long pingRoundTrip = 0x0L;

	/**
	 * Base for ping times, so ping ids and round trips are in milliseconds since construction.
	 */
	private long startTime;

	/**
	 * Maps a method name to the callback handleCallback runs for incoming calls with that name.
	 */
	private Map callbacks = new HashMap();

	private MediaStreamMap streams = new MediaStreamMap();

	private int clientId = -1;

	private int netConnectionId = -1;

	private Object lock = new Object();

	private IConnectionSession connectionSession = null;

	/**
	 * Maps each stream to the first index of its three slots in respAMFObjs.
	 */
	private Map streamIndexes = new HashMap();
	private List publishStreams = new ArrayList();

	/**
	 * Both lists get five null entries so later set calls on indexes up to 4 stay in range; only
	 * slots 3 and 4 receive AMF objects here.
	 */
	public NetConnection() {
		super();

		for (int i = 0x0; i <= 0x4; i++) {
			respAMFObjs.add(null);
			reqAMFObjs.add(null);
		}
		respAMFObjs.set(0x3, new AMFObj(0x3, objectEncoding));
		respAMFObjs.set(0x4, new AMFObj(0x4, objectEncoding));
		startTime = System.currentTimeMillis();
	}

	public void close() {
		IConnectionSession cs = getConnectionSession();
		if (cs != null)
			cs.close();
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public ResponseFunctions getRespFunctions() {
		return respFunctions;
	}

	public int getNetConnectionId() {
		return netConnectionId;
	}

	public void setNetConnectionId(int netConnectionId) {
		this.netConnectionId = netConnectionId;
	}

	public int getHandshake() {
		return handshakeState;
	}

	public void setHandshake(int handshakeState) {
		this.handshakeState = handshakeState;
	}

	public byte[] getLeftOverData() {
		return leftOverData;
	}

	public int getLeftOverCID() {
		return leftOverCID;
	}

	public void setLeftOverData(byte[] leftOverData, int offset, int length) {
		// A null array leaves any earlier leftover in place; otherwise the slice is copied, so the
		// caller may reuse its buffer.
		if (leftOverData != null) {
			this.leftOverData = new byte[length];
			System.arraycopy(leftOverData, offset, this.leftOverData, 0x0,
					length);
		}
	}

	public void setLeftOverData(byte[] leftOverData, int offset, int length,
			int CID) {
		if (leftOverData != null) {
			this.leftOverData = new byte[length];
			System.arraycopy(leftOverData, offset, this.leftOverData, 0x0,
					length);
		}
		leftOverCID = CID;
	}

	public void clearLeftOverData() {
		leftOverData = null;
		leftOverCID = -1;
	}

	public boolean isLeftOverData() {
		return (leftOverData != null || leftOverCID >= 0x0);
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public WOWZSession getWowzSession() {
		return wowzSession;
	}

	public void setWowzSession(WOWZSession wowzSession) {
		this.wowzSession = wowzSession;
	}

	public INetConnectionCallResult getHandshakeResult() {
		return handshakeResult;
	}

	public void setHandshakeResult(INetConnectionCallResult handshakeResult) {
		this.handshakeResult = handshakeResult;
	}

	public int getObjectEncoding() {
		return objectEncoding;
	}

	public AMFObj getResponseAMFObj(int objNum) {
		return (AMFObj) respAMFObjs.get(objNum);
	}

	/**
	 * Queues two items in order: the bytes of newConnRespData, then the connect command on slot 3
	 * with a fresh transaction id, source 0, timecode 0, the connect object as its first body and
	 * each converted parameter after it. Nothing is written here; the adapter flushes the queue.
	 */
	public void callConnect(INetConnectionCallResult callResult,
			AMFDataObj connectObj, Object... params) {
		double callId = callResults.add(callResult);
		int maxPacketSize = getSendChunkSize();
		// New connection response
		byte[] newConnRespData = {};

		ResponseFunction respFunc = new ResponseFunction(this);
		respFunc.addBytes(newConnRespData);
		respFunctions.add(respFunc);
		respFunc = new ResponseFunction(this, getResponseAMFObj(0x3));

		byte[] connectMsgData = Base64.split("", 0x1a - 0x16).getBytes();
		respFunc.createConnectMessage(connectMsgData, callId);
		respFunc.setSrc(0x0);
		respFunc.setTimecode(0x0L);
		// connect object
		respFunc.addBody(connectObj);
		// parameters
		AMFData[] parameters = AMFUtils.convertParams(params);
		if (parameters != null) {
			for (int ik = 0x0; ik < parameters.length; ik++) {
				respFunc.addBody(parameters[ik]);
			}
		}
		// queued after newConnRespData
		respFunctions.add(respFunc);

	}

	public void call(String funcName, INetConnectionCallResult callResult,
			Object... params) {
		// Stays 0 when no result handler is given, so nothing is added to callResults.
		double callId = 0.0d;
		if (callResult != null)
			callId = callResults.add(callResult);

		ResponseFunction respFunc = new ResponseFunction(this,
				getResponseAMFObj(0x3));

		respFunc.createDefaultMessage(funcName, callId);
		respFunc.setSrc(0x0);
		respFunc.setTimecode(0x0L);

		AMFData[] parameters = AMFUtils.convertParams(params);
		if (parameters != null) {
			for (int ik = 0x0; ik < parameters.length; ik++) {
				respFunc.addBody(parameters[ik]);
			}
		}

		Log.d(
				Base64.split("", 850 / (269 / 0x2)), (Base64.split("",
						0x2c + 0x5d))
						+ funcName);

		respFunctions.add(respFunc);
	}

	public void call(String funcName, IMediaStream stream,
			INetConnectionCallResult callResult, Object... params) {
		double callId = 0.0d;
		if (callResult != null)
			callId = callResults.add(callResult);

		ResponseFunction respFunc = new ResponseFunction(this,
				getResponseAMFObj(0x3));

		respFunc.createDefaultMessage(funcName, callId);
		// Requires a non-null stream; the message carries that stream's source id instead of 0.
		respFunc.setSrc(stream.getSrc());
		respFunc.setTimecode(0x0L);

		AMFData[] parameters = AMFUtils.convertParams(params);
		if (parameters != null) {
			for (int ik = 0x0; ik < parameters.length; ik++) {
				respFunc.addBody(parameters[ik]);
			}
		}
		respFunctions.add(respFunc);

	}

	public int getReceiveChunkSize() {
		return receiveChunkSize;
	}

	public void setReceiveChunkSize(int receiveChunkSize) {
		this.receiveChunkSize = receiveChunkSize;
	}

	public int getSendChunkSize() {
		return sendChunkSize;
	}

	public void setSendChunkSize(int sendChunkSize) {
		this.sendChunkSize = sendChunkSize;
	}

	public INetConnectionPublisher getPublishHandler() {
		return publishHandler;
	}

	public void setPublishHandler(INetConnectionPublisher publishHandler) {
		this.publishHandler = publishHandler;
	}

	public long incrementTotalOutBytes(long inc) {
		totalOutBytes += inc;
		return totalOutBytes;
	}

	public long incrementTotalInBytes(long inc) {

		totalInBytes += inc;
		return totalInBytes;
	}

	public long getTotalInBytes() {
		return totalInBytes;
	}

	public long getTotalOutBytes() {
		return totalOutBytes;
	}

	public long getNextConfirmBytesReceived() {
		return nextConfirmBytesReceived;
	}

	public void setNextConfirmBytesReceived(long nextConfirmBytesReceived) {
		this.nextConfirmBytesReceived = nextConfirmBytesReceived;
	}

	public long incrementNextConfirmBytesReceived() {
		nextConfirmBytesReceived += CONFIRM_BYTESRECEIVED;
		return nextConfirmBytesReceived;
	}

	public void setLastValidateTime(long lastValidateTime) {
		this.lastValidateTime = lastValidateTime;
	}

	public void packetComplete() {
	}

	public void checkLastIdlePing() {
	}

	public Map getPartialFunctions() {
		return partialFunctions;
	}

	/**
	 * Merges the given entries into the existing map instead of replacing it, so earlier partial
	 * functions stay unless the same id is given again.
	 */
	public void setPartialFunctions(Map partialFunctions) {
		this.partialFunctions.putAll(partialFunctions);
	}

	public void clearPartialFunctions() {
		partialFunctions.clear();
	}

	public void addPartialFunction(Integer funcId, RequestFunction func) {
		partialFunctions.put(funcId, func);
	}

	public List getReqAMFObjs() {
		return reqAMFObjs;
	}

	/**
	 * Ping ids come from milliseconds since construction, cut to 32 bits; if that id is still
	 * outstanding, the time is bumped by 1 ms until a free id is found, so 5000 taken gives 5001.
	 * The request is queued and recorded with its time so handlePingResult can work out the round
	 * trip.
	 */
	public int ping(INetConnectionPingResult pingResult) {

		long pingTime = System.currentTimeMillis() - startTime;
		int pingId = (int) (pingTime
				% 0x100000000L & 0xffffffffL);
		while (this.pingResult.exists(pingId)) {
			pingTime += 1L;
			pingId = (int) (pingTime
					% 0x100000000L & 0xffffffffL);
		}
		// user control (type 4) ping request (event 6) carrying pingId, on cid 2
		byte[] pingRequest = new byte[0x6];
		// Bytes 0 and 1 hold event type 6 as a two-byte value, and the id fills the four bytes
		// from offset 2.
		pingRequest[0x1] = 0x6;
		BufferUtils.intToByteArray(pingId, pingRequest, 0x2, 0x4);
		byte[] pingData = ResponseFunction.createMessage(0x2, 0x0L, 0x4, 0x0, pingRequest);

		ResponseFunction respFunc = new ResponseFunction(this);
		respFunc.addBytes(pingData);

		getRespFunctions().add(respFunc);
		this.pingResult.add(pingTime, pingId, pingResult);

		return pingId;
	}

	public void handlePingResult(int pingId, boolean pingReturn) {
		long currTime = System.currentTimeMillis() - startTime;
		long pingTime = pingResult.handleResult(this, pingId, pingReturn);
		// Only a positive send time from handleResult updates the round trip, which is measured in
		// the same since-construction milliseconds.
		if (pingTime > 0L) {
			pingRoundTrip = currTime - pingTime;
		}
	}

	public void checkPingTimeout() {
		long currTime = System.currentTimeMillis() - startTime;
		pingResult.checkPingTimeout(this, currTime);
	}

	public void handleCallback(RequestFunction reqFunc) {
		int itemIndex = 0;
		AMFDataList dataList = reqFunc.getMessage();
		// Element 0 of the message is the method name; only a string name is looked up, and a name
		// with no registered callback is ignored.
		AMFData methodName = dataList.get(itemIndex);
		// type 2: string
		if (methodName.getType() == 0x2) {
			String methodNameStr = (String) methodName.getValue();
			INetConnectionCallback callback = (INetConnectionCallback) callbacks
					.get(methodNameStr);
			if (callback != null)
				callback.onCallback(this, reqFunc, dataList);
		}
	}

	public void unregisterCallback(String callbackKey) {
		callbacks.remove(callbackKey);
	}

	public void registerCallback(String callbackKey, INetConnectionCallback callBack) {
		callbacks.put(callbackKey, callBack);
	}

	public MediaStreamMap getStreams() {
		return streams;
	}

	public NetConnectionCallResults getCallResults() {
		return callResults;
	}

	/**
	 * Exposed so other code can synchronize with the session getter and setter, which hold this
	 * same monitor.
	 */
	public Object getLock() {
		return lock;
	}

	public IConnectionSession getConnectionSession() {
		synchronized (lock) {
			return this.connectionSession;
		}
	}

	public void setConnectionSession(IConnectionSession connectionSession) {
		synchronized (lock) {
			this.connectionSession = connectionSession;
		}
	}

	/**
	 * Removes the stream under the list's monitor and frees its response slots; any exception is
	 * logged and swallowed.
	 */
	public void removePublishStreams(IMediaStream stream) {
		try {
			synchronized (publishStreams) {
				int pos = publishStreams.indexOf(stream);
				if (pos >= 0x0) {
					publishStreams.remove(pos);
				}
				releaseStreamSlots(stream);
			}
		} catch (Exception e) {
			Log.e(
					FLVUtils.replace(-(17 + 0x8), ""),
					FLVUtils.replace((-31) - 0x2b, "")
							+ e.toString());
		}
	}

	/**
	 * Nulls the stream's three slots so allocateStreamSlots can hand them to the next stream; the
	 * list keeps its size.
	 */
	private final void releaseStreamSlots(IMediaStream stream) {
		try {
			int pos = getRespAFMIndex(stream);
			if (pos >= 0x0) {
				respAMFObjs.set(pos, null);
				respAMFObjs.set(pos + 0x1, null);
				respAMFObjs.set(pos + 0x2, null);
			}
			streamIndexes.remove(stream);
		} catch (Exception e) {
			Log.e(
					Base64.split("", -(0x1a + 0x38)),
					FLVUtils.replace(0x12 + 0x4, "")
							+ e.toString());
		}
	}

	public void addPublishStreams(IMediaStream stream) {
		publishStreams.add(stream);
		allocateStreamSlots(stream);
	}

	/**
	 * First-fit search in steps of 3 from index 5 for a run whose first slot is null; if none is
	 * found, three entries are appended. With five entries, the first stream gets 5 to 7 and a
	 * second gets 8 to 10; after the first is released, a third reuses 5 to 7.
	 */
	private final void allocateStreamSlots(IMediaStream stream) {
		int resAMPos = 0x5;
		boolean found = false;
		// A stream already mapped keeps its slots, so adding it twice allocates nothing.
		if (streamIndexes.containsKey(stream))
			return;
		for (; resAMPos <= (respAMFObjs.size() - 0x3)
				&& !found; resAMPos += 0x3) {
			if (respAMFObjs.get(resAMPos) != null) {
				continue;
			}
			found = true;
			break;
		}

		// When the loop ends without a match, resAMPos equals the list size, which is where the
		// three appended entries land.
		if (!found) {
			respAMFObjs.add(null);
			respAMFObjs.add(null);
			respAMFObjs.add(null);
		}

		streamIndexes.put(stream, resAMPos);
		respAMFObjs.set(resAMPos, new AMFObj(resAMPos, objectEncoding));
		respAMFObjs.set(resAMPos + 0x1, new AMFObj(resAMPos + 0x1, objectEncoding));
		respAMFObjs.set(resAMPos + 0x2, new AMFObj(resAMPos + 0x2, objectEncoding));
	}

	/**
	 * Returns -1 for a stream with no slots, which the three getters below turn into null.
	 */
	public int getRespAFMIndex(IMediaStream stream) {
		try {
			Integer pos = (Integer) streamIndexes.get(stream);
			if (pos != null) {
				return pos;
			}
		} catch (Exception e) {
			Log.e(
					Base64.split("", -(0x13 + 0x2c)),
					Base64.split("",
							0x3b * 0xf) + e.toString());
		}
		return -1;
	}

	/**
	 * The audio object sits at offset 1 in the stream's run.
	 */
	public AMFObj getRespAMFAudioObj(IMediaStream stream) {
		try {
			int pos = getRespAFMIndex(stream);
			if (pos >= 0x0)
				return (AMFObj) respAMFObjs.get(pos + 0x1);
			else
				return null;
		} catch (Exception e) {
			Log.e(
					FLVUtils.replace(0x2b * 0x3, ""),
					FLVUtils.replace(0x49 + 0x42, "")
							+ e.toString());
		}
		return null;
	}

	/**
	 * The video object sits at offset 2 in the stream's run.
	 */
	public AMFObj getRespAMFVideoObj(IMediaStream stream) {
		try {
			int pos = getRespAFMIndex(stream);
			if (pos >= 0x0)
				return (AMFObj) respAMFObjs.get(pos + 0x2);
			else
				return null;
		} catch (Exception e) {
			Log.e(
					FLVUtils.replace((-0x2a) + 0x46, ""),
					FLVUtils.replace((-0x2c) + 0x4a, "")
							+ e.toString());
		}
		return null;
	}

	/**
	 * The data object sits at the first index of the stream's run.
	 */
	public AMFObj getRespAMFDataObj(IMediaStream stream) {
		try {
			int pos = getRespAFMIndex(stream);
			if (pos >= 0x0)
				return (AMFObj) respAMFObjs.get(pos + 0x0);
			else
				return null;
		} catch (Exception e) {
			Log.e(
					Base64.split("", 0x17 * 0x37), Base64
							.split("",
									0x41 + (-0x20)) + e.toString());
		}
		return null;
	}
}
