/*
 * Client-side connection state that NetConnectionAdapter drives: the handshake stage, bytes held
 * over from a short read, in and out byte totals with an acknowledgement threshold, chunk sizes,
 * and a queue of outgoing response functions. Connect, call and ping requests are queued through
 * getRespFunctions and written out by the adapter. Replies come back through call-result,
 * ping-result and named-callback hooks. Each published stream is mapped to a group of response AMF
 * objects for its data, audio and video messages.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.transport.model.IConnectionSession;

import java.util.List;
import java.util.Map;

public interface INetConnection extends IClient {
    public void packetComplete();

    public INetConnectionPublisher getPublishHandler();

    public void setPublishHandler(INetConnectionPublisher pub);

    /**
     * Adds to the running total of bytes written and returns the new total; the adapter calls it
     * once per message with the size of the queued responses it flushed.
     */
    public long incrementTotalOutBytes(long inc);

    public long incrementTotalInBytes(long inc);

    public long getTotalInBytes();

    public long getTotalOutBytes();

    public long getNextConfirmBytesReceived();

    public void setNextConfirmBytesReceived(long cbr);

    /**
     * Moves the acknowledgement threshold forward by one fixed step and returns it; the adapter
     * calls it when the bytes received pass the current threshold.
     */
    public long incrementNextConfirmBytesReceived();

    public Map getPartialFunctions();

    public void setPartialFunctions(Map partialFunctions);

    public void clearPartialFunctions();

    public void addPartialFunction(Integer funcId, RequestFunction func);

    public int getHandshake();

    public void setHandshake(int handshake);

    public byte[] getLeftOverData();

    public int getLeftOverCID();

    /**
     * Keeps a copy of the given slice so the next read can be prepended with it; the adapter uses
     * this to wait until a whole handshake reply has arrived.
     */
    public void setLeftOverData(byte[] leftOverData, int offset, int length);

    public void setLeftOverData(byte[] leftOverData, int offset, int length, int cid);

    public void clearLeftOverData();

    public boolean isLeftOverData();

    public int getProtocol();

    public void setProtocol(int protocol);

    public WOWZSession getWowzSession();

    public void setWowzSession(WOWZSession wowzSession);

    public int getObjectEncoding();

    public AMFObj getResponseAMFObj(int objNum);

    public ResponseFunctions getRespFunctions();

    public void callConnect(INetConnectionCallResult callResult, AMFDataObj connectObj, Object... args);

    public void call(String funcName, IMediaStream stream, INetConnectionCallResult callResult, Object... args);

    public void call(String funcName, INetConnectionCallResult callResult, Object... args);

    public void close();

    public int getNetConnectionId();

    public void setNetConnectionId(int netConnectionId);

    public INetConnectionCallResult getHandshakeResult();

    public void setHandshakeResult(INetConnectionCallResult handshakeResult);

    public void checkLastIdlePing();

    public void setLastValidateTime(long lastValidateTime);

    public List getReqAMFObjs();

    public int getReceiveChunkSize();

    public void setReceiveChunkSize(int chunkSize);

    public int getSendChunkSize();

    public void setSendChunkSize(int chunkSize);

    /**
     * Queues a ping request and returns its id, which the reply later passes to handlePingResult.
     */
    public int ping(INetConnectionPingResult pingResult);

    public void handlePingResult(int pingId, boolean pingReturn);

    public void checkPingTimeout();

    public void handleCallback(RequestFunction reqFunc);

    public void unregisterCallback(String callbackKey);

    public void registerCallback(String callbackKey, INetConnectionCallback callBack);

    public MediaStreamMap getStreams();

    public NetConnectionCallResults getCallResults();

    public int getClientId();

    public void setClientId(int clientId);

    public Object getLock();

    public IConnectionSession getConnectionSession();

    public void setConnectionSession(IConnectionSession transportSession);

    public void removePublishStreams(IMediaStream stream);

    public void addPublishStreams(IMediaStream stream);

    /**
     * Index of the first of the stream's three response slots, or -1 if the stream has none.
     */
    public int getRespAFMIndex(IMediaStream stream);

    public AMFObj getRespAMFAudioObj(IMediaStream stream);

    public AMFObj getRespAMFDataObj(IMediaStream stream);

    public AMFObj getRespAMFVideoObj(IMediaStream stream);

}
