/*
 * Round-trip tests for the AMF data classes. A list built by newList is serialized, both by
 * default and with argument 3, parsed back through the AMFDataList byte constructor, and checked
 * field by field by checkList. Other tests check the ModuleBase parameter getters on a serialized
 * call, WMSProperties type conversions and cloning, AMF3 string and object references against
 * exact bytes, a string too long for a short length, and AMF3Utils integer sizes at each size
 * boundary.
 */
package com.lanteza.wms.amf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.AMFUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.module.ModuleBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AMFTest
{
	/**
	 * Builds a six-item list covering a string, a number, a boolean, a date, an empty item and an
	 * object. The object's five keys include one with a null string, so both top-level and nested
	 * encodings of each type are exercised.
	 */
	private static AMFDataList newList()
	{
		AMFDataObj obj = new AMFDataObj();
		obj.put("code", "ok");
		obj.put("level", 2);
		obj.put("on", true);
		obj.put("when", new Date(99L));
		obj.put("none", (String)null);
		AMFDataList list = new AMFDataList();
		list.add("name");
		list.add(7.5);
		list.add(true);
		list.add(new Date(1234567L));
		list.add(new AMFDataItem());
		list.add(obj);
		return list;
	}

	/**
	 * Shared by both formats. It checks that values come back with their types, that object keys
	 * keep insertion order, and that both the empty item and the null string parse with type 5.
	 */
	private static void checkList(AMFDataList in)
	{
		assertEquals("name", in.getString(0));
		assertEquals(7.5, in.getDouble(1), 0);
		assertTrue(in.getBoolean(2));
		assertEquals(1234567L, in.getDate(3).getTime());
		assertEquals(5, in.getType(4));
		AMFDataObj obj = in.getObject(5);
		assertEquals(Arrays.asList("code", "level", "on", "when", "none"), obj.getKeys());
		assertEquals("ok", obj.getString("code"));
		assertEquals(2, obj.getInt("level"));
		assertTrue(obj.getBoolean("on"));
		assertEquals(99L, obj.getDate("when").getTime());
		assertEquals(5, obj.get("none").getType());
	}

	@Test
	public void listRoundTripsInAMF0AndAMF3()
	{
		AMFDataList in = new AMFDataList(newList().serialize());
		assertEquals(6, in.size());
		checkList(in);

		// The mixed array is added only for the version-3 pass, so that list has seven items and
		// index 6 can be cast to AMFDataMixedArray.
		AMFDataList list = newList();
		AMFDataMixedArray array = new AMFDataMixedArray();
		array.put("0", "a");
		array.put("1", 2);
		array.put("key", true);
		list.add(array);
		in = new AMFDataList(list.serialize(3));
		assertEquals(7, in.size());
		checkList(in);
		AMFDataMixedArray array2 = (AMFDataMixedArray)in.get(6);
		assertEquals(Arrays.asList("0", "1", "key"), array2.getKeys());
		assertEquals("a", array2.getString(0));
		assertEquals(2, array2.getInt("1"));
		assertTrue(array2.getBoolean("key"));
	}

	@Test
	public void callParams()
	{
		AMFDataList call = new AMFDataList();
		for (AMFData data : AMFUtils.convertParams("method", 1, null, "text", 42, true, new Date(5L)))
			call.add(data);
		call = new AMFDataList(call.serialize());
		// With no arguments, convertParams returns null rather than an empty array.
		assertNull(AMFUtils.convertParams());

		// The call holds seven items: method, 1, null and four more. The count of 4 covers only
		// the items after index 2, which PARAM1 to PARAM4 address, so PARAM1 reads "text".
		assertEquals(4, ModuleBase.getParamCount(call));
		assertEquals("text", ModuleBase.getParamString(call, ModuleBase.PARAM1));
		assertEquals(42, ModuleBase.getParamInt(call, ModuleBase.PARAM2));
		assertEquals(42L, ModuleBase.getParamLong(call, ModuleBase.PARAM2));
		assertEquals(42.0, ModuleBase.getParamDouble(call, ModuleBase.PARAM2), 0);
		assertTrue(ModuleBase.getParamBoolean(call, ModuleBase.PARAM3));
		assertEquals(5L, ModuleBase.getParamDate(call, ModuleBase.PARAM4).getTime());
		// Index 2 holds the null from the call, and the getter returns null for it, not the
		// default "d".
		assertNull(ModuleBase.getParamString(call, 2, "d"));
		// another type, or a missing index, gives the default
		assertEquals("d", ModuleBase.getParamString(call, ModuleBase.PARAM2, "d"));
		assertEquals(9, ModuleBase.getParamInt(call, ModuleBase.PARAM1, 9));
		assertNull(ModuleBase.getParamDate(call, ModuleBase.PARAM2));
		// PARAM5 lies past the end: the getter returns the default, and the type reads 5, the same
		// as an empty item.
		assertEquals(-1, ModuleBase.getParamInt(call, ModuleBase.PARAM5, -1));
		assertEquals(5, ModuleBase.getParamType(call, ModuleBase.PARAM5));
	}

	@Test
	public void properties()
	{
		WMSProperties props = new WMSProperties();
		props.setProperty("i", 3);
		props.setProperty("l", 4L);
		props.setProperty("d", 2.5);
		props.setProperty("s", "12");
		props.setProperty("b", "true");
		props.setProperty("bad", "x1");
		assertEquals(3, props.getPropertyInt("i", 0));
		// A double property read as an int loses its fraction: 2.5 reads as 2.
		assertEquals(2, props.getPropertyInt("d", 0));
		assertEquals(4L, props.getPropertyLong("l", 0));
		assertEquals(3.0, props.getPropertyDouble("i", 0), 0);
		// String values are parsed, so "12" gives 12 as an int, a long and a double.
		assertEquals(12, props.getPropertyInt("s", 0));
		assertEquals(12L, props.getPropertyLong("s", 0));
		assertEquals(12.0, props.getPropertyDouble("s", 0), 0);
		assertTrue(props.getPropertyBoolean("b", false));
		// An unparsable string and a missing key both give the supplied default.
		assertEquals(7, props.getPropertyInt("bad", 7));
		assertEquals(0.5, props.getPropertyDouble("bad", 0.5), 0);
		assertEquals(7, props.getPropertyInt("missing", 7));

		WMSProperties copy = new WMSProperties();
		WMSProperties.cloneProperties(props, copy);
		assertEquals(props, copy);
		// The clone equals the source and lists all six properties as strings.
		assertEquals(6, copy.getAllAsStrings().length);
	}

	@Test
	public void amf3References()
	{
		AMFDataObj obj = new AMFDataObj();
		obj.put("k", "vv");
		obj.put("k2", "vv");
		AMFDataList list = new AMFDataList();
		list.add(obj);
		list.add(obj);
		byte[] data = list.serialize(3);
		// the second "vv" is string reference 1, the second object is object reference 0
		assertArrayEquals(new byte[]{0x11, 0x0a, 0x0b, 0x01, 0x03, 'k', 0x06, 0x05, 'v', 'v', 0x05, 'k', '2', 0x06, 0x02, 0x01, 0x11, 0x0a, 0x00}, data);
		AMFDataList in = new AMFDataList(data);
		// References resolve to one instance: both list entries are the same parsed object.
		assertSame(in.getObject(0), in.getObject(1));
		assertEquals("vv", in.getObject(0).getString("k2"));

		// a class C with sealed member a (integer 5), then a traits reference with a = -1
		in = new AMFDataList(new byte[]{0x11, 0x0a, 0x13, 0x03, 'C', 0x03, 'a', 0x04, 0x05,
				0x11, 0x0a, 0x01, 0x04, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff});
		assertEquals(5, in.getObject(0).getInt("a"));
		assertEquals(-1, in.getObject(1).getInt("a"));
	}

	@Test
	public void longString()
	{
		String value = "\u00e9".repeat(40000);	// 80000 UTF-8 bytes
		AMFDataList list = new AMFDataList();
		list.add(value);
		byte[] data = list.serialize();
		// At 80000 bytes the length does not fit the short form, so type byte 12 and a 4-byte
		// length are written: 1 + 4 + 80000 bytes.
		assertEquals(12, data[0]);
		assertEquals(1 + 4 + 80000, data.length);
		AMFDataList in = new AMFDataList(data);
		// Parsed back, the long string reports type 2, the same as a short string.
		assertEquals(2, in.getType(0));
		assertEquals(value, in.getString(0));
	}

	@Test
	public void u29Boundaries() throws Exception
	{
		// Each value sits at the edge of a size class. 0x7f is the last one-byte value and 0x80
		// the first two-byte one, up to 0x1fffffff, the largest four-byte value.
		int[] values = {0x7f, 0x80, 0x3fff, 0x4000, 0x1fffff, 0x200000, 0x1fffffff};
		int[] sizes = {1, 2, 2, 3, 3, 4, 4};
		for (int idx = 0; idx < values.length; idx++)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			AMF3Utils.serializeInt(new DataOutputStream(out), values[idx]);
			assertEquals(sizes[idx], out.size());
			assertEquals(values[idx], AMF3Utils.deserializeInt(ByteBuffer.wrap(out.toByteArray())));
		}
	}
}
