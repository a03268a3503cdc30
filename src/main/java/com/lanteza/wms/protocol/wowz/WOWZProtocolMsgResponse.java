/*
 * Result of handling a message: an action code, OK by default, and a description.
 */
package com.lanteza.wms.protocol.wowz;

public class WOWZProtocolMsgResponse
{
	public static final String TAG = "WOWZProtocolMsgResponse";
	public int action = WOWZUtils.PROTOCOL_MSGRESPONSE_OK;
	public String description = "";
	
}
