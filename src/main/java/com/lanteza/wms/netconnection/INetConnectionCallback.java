package com.lanteza.wms.netconnection;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

/**
 * A handler of server messages by name, set with INetConnection.registerCallback.
 */
public interface INetConnectionCallback
{
	public void onCallback(INetConnection netConnection, RequestFunction requestFunction, AMFDataList params);
}
