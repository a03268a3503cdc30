package com.lanteza.wms.amf;

import android.util.Log;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@code AMFDataMixedArray} 클래스는 Mixed Array AMF0 유형을 나타내거나 AMF3 Array 유형에 자체적으로 매핑합니다.
 * 이 클래스는 {@link AMFDataObj} 클래스를 확장합니다.
 */

public class AMFDataMixedArray extends AMFDataObj
{
	public static final String TAG = "";

	public AMFDataMixedArray()
	{
		super();
		type = 8;
	}

	public AMFDataMixedArray(byte[] buffer)
	{
		super();
		type = 8;
		deserialize(ByteBuffer.wrap(buffer));
	}

	public AMFDataMixedArray(byte[] buffer, int pos, int len)
	{
		super();
		type = 8;
		deserialize(ByteBuffer.wrap(buffer, pos, len));
	}

	public AMFDataMixedArray(ByteBuffer buffer)
	{
		super();
		type = 8;
		deserialize(buffer);
	}

	public AMFDataMixedArray(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
	{
		super();
		type = 8;
		deserialize(buffer, amfContext);
	}

	/**
	 * 이 메서드는 기본 역직렬화 컨텍스트로 제공된 AMF 데이터 스트림을 이름이 지정된 멤버에게 역직렬화합니다.
	 *
	 * @param inputStream - AMF data 스트림
	 */
	@Override
	public void deserialize(ByteBuffer inputStream)
	{
		deserialize(inputStream, AMFData.createContextDeserialize());
	}

	/**
	 * 이 메서드는 {@link ByteBuffer} 버퍼인 제공된 AMF data 스트림을 이름이 지정된 멤버에게 역직렬화합니다.
	 *
	 * @param inputStream - AMF data 스트림
	 * @param amfContext - {@link AMFDataContextDeserialize} 객체
	 */
	@Override
	public void deserialize(ByteBuffer inputStream, AMFDataContextDeserialize amfContext)
	{
		try
		{
			if (amfContext.isAMF0())
			{
				amfContext.addObject(this);
				inputStream.getInt();	// MAX_MEMBERS
				while (inputStream.remaining() >= 3)
				{
					int keyLength = BufferUtils.getUnsignedShort(inputStream);
					if (keyLength == 0)
					{
						if (isObjEnd(inputStream, amfContext))
							break;
					}

					String key = null;
					if (keyLength > 0)
					{
						byte[] keyBuf = new byte[keyLength];
						inputStream.get(keyBuf);
						key = new String(keyBuf, Base64.split("", 51*59));
					}
					else
						key = new String();

					AMFData value = AMFData.deserializeInnerObject(inputStream, amfContext);
					if (value != null)
					{
						members.put(key, value);
						order.add(key);
					}
					else // we shouldn't have encountered a null object.
					{
						Log.e(Base64.split("", 27+37), "");
					}
				}
			}
			else
			{
				int val = (amfContext.isIntData()?amfContext.clearIntData():AMF3Utils.deserializeInt(inputStream));
				if ((val & 0x0001) == 0)
					Log.e(Base64.split("", 82-71), "");
				int len = val >> 1;

				amfContext.addObject(this);
				String name = null;
				while (true)
				{
					name = AMF3Utils.deserializeString(inputStream, amfContext);
					if (name.length() == 0)
						break;

					AMFData member = AMFData.deserializeInnerObject(inputStream, amfContext);
					if (member != null)
					{
						members.put(name, member);
						order.remove(name);
						order.add(name);
					}
				}

				for (int idx = 0; idx < len; idx++)
				{
					AMFData member = AMFData.deserializeInnerObject(inputStream, amfContext);
					if (member != null)
					{
						name = new String("" + idx);
						members.put(name, member);
						order.remove(name);
						order.add(idx, name);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(FLVUtils.replace(-27-47, ""), FLVUtils.replace(40-19, "") + inputStream.capacity() + "" + inputStream.position() + Base64.split("", 62-56) + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 이 메소드는 객체 인코딩 0의 컨텍스트로 {@link DataOutputStream} outstream에 {@code AMFDataMixedArray} 객체를 직렬화합니다.
	 *
	 * <p><blockquote><pre>
	 *     AMFDataContextSerialize amfContext = AMFData.createContextSerialize(0);
	 *     serialize(outstream, amfContext);
	 * </pre></blockquote></p>
	 *
	 * @param outstream - {@link DataOutputStream} 객체
	 */
	@Override
	public void serialize(DataOutputStream outstream)
	{
		AMFDataContextSerialize amfContext = AMFData.createContextSerialize(0);
		serialize(outstream, amfContext);
	}

	/**
	 * 이 메소드는 제공된 objEncoding의 컨텍스트로 {@code DataOutputStream} outstream에 {@link AMFDataMixedArray} 개체를 직렬화합니다.
	 *
	 * @param outstream - AMF data 스트림
	 * @param objEncoding - AMF 식별자
	 */
	@Override
	public void serialize(DataOutputStream outstream, int objEncoding)
	{
		AMFDataContextSerialize amfContext = AMFData.createContextSerialize(objEncoding);
		serialize(outstream, amfContext);
	}

	/**
	 * 이 메서드는 amfContext 객체를 사용하여 이름이 지정된 멤버를 {@code DataOutputStream} outstream에 직렬화합니다.
	 *
	 * @param outstream - {@code DataOutputStream} 객체
	 * @param amfContext - {@link AMFDataContextSerialize} 객체
	 */
	@Override
	public void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext)
	{
		try
		{
			if (amfContext.isAMF0())
			{
				outstream.write(8);

				boolean hasIndex = false;
				int maxSize = 0;
				for (String key : order)
				{
					try
					{
						int lastIndex = Integer.parseInt(key);
						if (lastIndex > maxSize)
							maxSize = lastIndex;
						hasIndex = true;
					}
					catch (Exception e){
					}
				}

				if (hasIndex)
					maxSize++;

				outstream.writeInt(maxSize); // MAX_MEMBERS
				for (String name : order)
				{
					outstream.writeUTF(name);
					AMFData obj = members.get(name);
					obj.serialize(outstream, amfContext);
			 	}

				// Object End : len = 0, type = OBJECT_END
				outstream.writeShort(0);
				outstream.write(9);
			}
			else
			{
				outstream.write(9);
				int idx = amfContext.getObjectReference(this);
				if (idx < 0)
				{
					List<String> sparseOrder = new ArrayList<>(order);

					// count the dense indices 0..n-1 and remove them from the named part
					int sparseIndex = 0;
					int maxSize = sparseOrder.size();
					for(; sparseIndex < maxSize; sparseIndex++)
					{
						String key = "" + sparseIndex;
						if (sparseOrder.contains(key) == false)
							break;
						sparseOrder.remove(key);
					}

					int len = sparseIndex;
					len = (len<<1) | 1;

					AMF3Utils.serializeInt(outstream, len); // Size of Array
					for (String name : sparseOrder)
					{
						amfContext.writeString(outstream, name);
						AMFData obj = members.get(name);
						obj.serialize(outstream, amfContext);
				 	}

					AMF3Utils.serializeZeroLengthString(outstream); // Empty String (End of Name/Value Pairs)
					int denseCount = sparseIndex;
					for (sparseIndex = 0; sparseIndex < denseCount; sparseIndex++)
					{
						String key = "" + sparseIndex;
						AMFData obj = members.get(key);
						obj.serialize(outstream, amfContext);
					}
				}
				else
				{
					int len = idx;
					len = (len<<1) | 0;
					AMF3Utils.serializeInt(outstream, len);
				}
			}
		}
		catch (Exception e)
		{
			Log.e(Base64.split("", 51*5), Base64.split("", 3*19) + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 이 메서드는 이름이 지정된 멤버 및 해당 값의 목록을 문자열로 반환합니다.
	 *
	 * @return - String 값
	 */
	public String toString()
	{
		StringBuffer out = new StringBuffer();

		out.append(FLVUtils.replace(27-(-61), ""));
		int idx = 0;
		for (String name : order)
		{
			AMFData obj = members.get(name);

			if (idx > 0)
				out.append(Base64.split("", 1211/176));

			switch (obj.getType())
			{
				case 2:
				case 11:
				case 15:
				case 34:
					out.append(name + Base64.split("", -50-(-49)) + obj.toString() + "");
					break;
				default:
					out.append(name + Base64.split("", 5*61) + obj.toString());
					break;
			}
			idx++;
		}

		out.append("");
		return out.toString();
	}

}
