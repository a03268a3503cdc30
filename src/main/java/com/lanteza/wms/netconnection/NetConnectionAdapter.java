/*
 * Drives a client connection over a transport session. onConnect sends the client handshake, and
 * each onMessage either completes the handshake or processes incoming data, then flushes whatever
 * the connection has queued. The connection's handshake field orders these steps: it is 1 after
 * onConnect and 2 once the server reply is handled. Its leftover buffer carries a short handshake
 * reply over to the next message.
 */
package com.lanteza.wms.netconnection;

import android.util.Log;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.protocol.wowz.WOWZUtils;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.transport.model.IConnectionSession;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NetConnectionAdapter {
	public static final String TAG = "NetConnectionAdapter";

	public static void onConnect(IConnectionSession session,
			INetConnection netConnection) {

		// version byte followed by the 1536-byte client handshake
		byte[] clientHandshakeRTMPFLASH10wowz = new byte[0x1 + NetConnectionHandshake.HANDSHAKE_SIZE];
		clientHandshakeRTMPFLASH10wowz[0x0] = 0x3;

		System.arraycopy(
				NetConnectionHandshake.clientHandshakeRTMPFLASH10_wowz1,
				0x0, clientHandshakeRTMPFLASH10wowz, 0x1,
				NetConnectionHandshake.clientHandshakeRTMPFLASH10_wowz1.length);

		session.write(clientHandshakeRTMPFLASH10wowz);

		netConnection.setHandshake(0x1);
	}

	public static void onMessage(IConnectionSession session,
			INetConnection netConnection) {
		byte[] fullMessage = null;
		int dataLen = session.getDataLenth();
		// Stage 1 needs the version byte plus two handshake blocks, 3073 bytes when a block is
		// 1536; a shorter read is stored as leftover, and the method returns without sending
		// anything.
		if (netConnection.getHandshake() == 0x1) {
			if (dataLen == 0x0)
				return;

			fullMessage = readSessionData(netConnection, session);

			if (fullMessage.length < 0x1 + 0x2 * NetConnectionHandshake.HANDSHAKE_SIZE) {
				netConnection.setLeftOverData(fullMessage, 0x0,
						fullMessage.length);
				return;
			}

			else {
				// The server version is read just after the reply's version byte; VERSION_1 and
				// above switch both the connection and the session to protocol 4, sharing one WOWZ
				// session.
				int wsVersion = WOWZUtils.getWOWZServerVersion(
						fullMessage, 0x1);
				if (wsVersion >= WOWZUtils.VERSION_1) {
					WOWZSession wowzSession = new WOWZSession(wsVersion,
							WOWZUtils.TYPE_CLIENT);
					netConnection
							.setProtocol(0x4);

					netConnection.setWowzSession(wowzSession);

					session.setProtocol(0x4);

					session.setWowzSession(wowzSession);
					session
							.write(NetConnectionHandshake
									.generateWOWZClientHandshake(
											fullMessage, 0x1));

					INetConnectionCallResult callResult = netConnection
							.getHandshakeResult();

					// Notifies the registered handshake result, if any, with null arguments once
					// the WOWZ handshake reply has been written.
					if (callResult != null)
						callResult
								.onResult(netConnection, null,
										null);

				} else {

					Log.w(
							Base64.split("",
									-0x5 - 0x35),
							"WOWZ protocol is not available. Not talking to Wowza Media Server 3.5 or greater");
					session.close();

				}
				// Zeroing the length keeps the handshake bytes from being parsed as messages
				// below; stage 2 sends later messages straight to request processing, even after a
				// failed version check.
				dataLen = 0x0;
				netConnection.setHandshake(0x2);
			}
		}

		if (dataLen > 0x0) {

			netConnection.setLastValidateTime(System
					.currentTimeMillis());

			List requestFunctions = new ArrayList();

			NetConnectionProcessData
					.processNextRequest(netConnection, session,
							requestFunctions);

			// Logs the count when processing leaves functions in the list.
			if (requestFunctions.size() > 0x0) {
				Log.e(
						Base64.split("", 0x1f7 / (11 * 0x7)),
						Base64.split("", (-0x2f + 0x2c))
								+ requestFunctions.size());
			}
			netConnection.packetComplete();

			netConnection.checkPingTimeout();
			netConnection.checkLastIdlePing();

			long allBytesReceived = netConnection.getTotalInBytes();
			// At most one acknowledgement is sent per message, and the threshold moves up one step
			// each time, so a total far past it catches up over several messages.
			if (allBytesReceived > netConnection
					.getNextConfirmBytesReceived()) {
				netConnection.incrementNextConfirmBytesReceived();

				// acknowledgement (type 3) carrying the bytes received, on cid 2
				byte[] acknowledgement = new byte[0x4];
				BufferUtils.longToByteArray(allBytesReceived, acknowledgement, 0x0, 0x4);
				byte[] bytesReceivedData = ResponseFunction.createMessage(0x2, 0x0L, 0x3, 0x0, acknowledgement);
				ResponseFunction respFunc = new ResponseFunction(
						netConnection);
				respFunc.addBytes(bytesReceivedData);

				netConnection.getRespFunctions().add(respFunc);

			}
			netConnection.setLastValidateTime(System
					.currentTimeMillis());
		}
		// The flush also runs after the handshake branch, so anything queued by the handshake
		// result callback goes out in the same pass.
		long totalOutputSize = 0x0;

		OutputStream os = session.getOutputStream();

		ResponseFunctions respFunctions = netConnection.getRespFunctions();

		if (respFunctions.isPending())

			totalOutputSize += respFunctions.output(os,
					netConnection.getSendChunkSize());

		INetConnectionPublisher connectPublish = netConnection.getPublishHandler();
		if (connectPublish != null) {
			// The publisher writes straight to the stream with a fresh counter array; neither its
			// return value nor the counters are added to totalOutputSize.
			connectPublish.play(netConnection, os,
					new long[IMediaStream.PLAYSIZES_SIZE]);
		}

		netConnection.incrementTotalOutBytes(totalOutputSize);
	}

	public static void onDisconnect(IConnectionSession session,
			INetConnection netConnection) {
	}

	public static void onException(IConnectionSession session,
			INetConnection netConnection, Throwable t) {
		t.printStackTrace();

		session.close();
	}

	/**
	 * Returns any stored leftover followed by the session's current bytes, clearing the leftover
	 * first so it is used once; 1000 stored and 2073 new bytes make one 3073-byte array.
	 */
	static byte[] readSessionData(INetConnection netConnection,
			IConnectionSession session) {
		byte[] fullMessage = null;

		byte[] leftOverData = netConnection.getLeftOverData();
		netConnection.clearLeftOverData();

		int dataLen = session.getDataLenth();

		if (leftOverData != null) {
			fullMessage = new byte[leftOverData.length + dataLen];

			System.arraycopy(leftOverData, 0x0, fullMessage, 0x0,
					leftOverData.length);
			session.getData(fullMessage, leftOverData.length, dataLen);

		} else {
			fullMessage = new byte[dataLen];
			session.getData(fullMessage, 0x0, fullMessage.length);
		}
		return fullMessage;
	}
}
