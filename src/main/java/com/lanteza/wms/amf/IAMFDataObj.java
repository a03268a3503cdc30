/*
 * Defines a keyed container of AMFData values, where each entry can be reached both by its name
 * and by its position index. Entries are added through put overloads, one per Java value type.
 * They are read back either as raw AMFData or through typed getters that take a name or an index,
 * and remove returns the AMFData it took out.
 */
package com.lanteza.wms.amf;

import java.util.Date;
import java.util.List;

public interface IAMFDataObj
{
	public static final String TAG = "IAMFDataObj";
	
	// set
	public void put(String name, AMFData data);
	public void put(String name, String data);
	public void put(String name, double data);
	public void put(String name, int data);
	public void put(String name, long data);
	public void put(String name, Date data);
	public void put(String name, boolean data);
	
	// get
	public List getKeys();
	public String getKey(int index);
	public AMFData get(String name);
	public AMFData get(int index);
	public AMFData remove(String name);
	public AMFData remove(int index);
	public boolean containsKey(String key);
		
	// get
	public String getString(String name);
	public int getInt(String name);
	public long getLong(String name);
	public short getShort(String name);
	public double getDouble(String name);
	public float getFloat(String name);
	public byte getByte(String name);
	public boolean getBoolean(String name);
	public Date getDate(String name);
	public AMFDataObj getObject(String name);	
	public String getString(int index);
	public int getInt(int index);
	public long getLong(int index);
	public short getShort(int index);
	public byte getByte(int index);
	public double getDouble(int index);
	public float getFloat(int index);
	public boolean getBoolean(int index);
	public Date getDate(int index);
	public AMFDataObj getObject(int index);
}
