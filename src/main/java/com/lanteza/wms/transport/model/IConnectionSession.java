/*
 * Byte-level transport session: outgoing data goes through write or the OutputStream, incoming
 * data is pulled with getData, and the protocol code and WOWZ session are attached per session
 * along with traffic counters.
 */
package com.lanteza.wms.transport.model;

import com.lanteza.wms.protocol.wowz.WOWZSession;

import java.io.OutputStream;

public interface IConnectionSession 
{
  public void write(byte[] data);
  public void write(byte[] bytes, int offset, int length);
  public void close();    
  public int getProtocol();
  public void setProtocol(int protocol);
  public WOWZSession getWowzSession();
  public void setWowzSession(WOWZSession wowzSession);
  public OutputStream getOutputStream();
  public int getDataLenth();
  public int getData(byte[] byteArray, int offset, int size);
  public long getBytesRead();
  public long getBytesDelivered();
  public long getBytesWritten();
  public long getBytesPendingDelivery();
}
