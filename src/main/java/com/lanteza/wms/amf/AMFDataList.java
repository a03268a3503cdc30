package com.lanteza.wms.amf;

import android.util.Log;

import com.lanteza.util.Base64;
import com.lanteza.util.FLVUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 이 클래스는 {@link AMFData} 객체의 개념적 목록에 대한 접근자를 제공합니다.
 * 목록을 구성하는 {@link AMFData} 객체가 초기 생성 단계에서 알려져 있지 않은 경우
 * 또는 목록을 구성하는 항목 유형이 이기종(heterogeneous)인 경우, 이 클래스로 이러한 목록을 감쌀 수 있습니다.
 *
 * <p><blockquote><pre>
 *     // 공통 Java 데이터 유형으로 새 목록 만들기
 *     AMFDataList list = new AMFDataList();
 *     list.add("string value");
 *     list.add(3.14159265d);
 *     list.add(1234);
 *
 *     // 바이너리 형식으로 변환하기
 *     byte[] binary = list.serialize();
 *
 *     // 역직렬화하기
 *     AMFDataList list2 = new AMFDataList(binary);
 * </pre></blockquote>
 * </p>
 *
 */
public class AMFDataList extends AMFData
{
	public static final String TAG = "";
    private List items = new ArrayList();

    public AMFDataList()
    {
        super();
        type = 10;
    }

    public AMFDataList(byte[] buffer)
    {
        super();
        type = 10;
        deserialize(ByteBuffer.wrap(buffer));
    }

    public AMFDataList(byte[] buffer, int pos, int len)
    {
        super();
        type = 10;
        deserialize(ByteBuffer.wrap(buffer, pos, len));
    }

    public AMFDataList(ByteBuffer buffer)
    {
        super();
        type = 10;
        deserialize(buffer);
    }

    public AMFDataList(ByteBuffer buffer, AMFDataContextDeserialize context)
    {
        super();
        type = 10;
        deserialize(buffer, context);
    }

    /**
     * 이 메소드는 지정된 인덱스의 {@link AMFData} 객체를 목록에서 제거합니다.
     * 제거된 {@link AMFData} 객체를 반환하며, 인덱스가 범위를 벗어나면 null을 반환합니다.
     * @param idx - 인덱스 값
     * @return - {@link AMFData} 객체
     */
    public AMFData remove(int idx)
    {
        if (idx < items.size())
            return (AMFData)items.remove(idx);
        return null;
    }

    /**
     * 이 메소드는 목록에 있는 멤버의 개수를 반환합니다.
     * @return - 목록에 있는 멤버의 개수
     */
    public int size()
    {
        return items.size();
    }

    /**
     * 이 메소드는 전달된 AMFData 객체를 목록에 있는 서수 순서 끝에 추가합니다.
     * @param o - AMFData 객체
     */
    public void add(AMFData o)
    {
        items.add(o);
    }

    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - String 값
     */
    public void add(String val)
    {
        items.add(new AMFDataItem(val));
    }

    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - 더블 value
     */
    public void add(double val)
    {
        items.add(new AMFDataItem(val));
    }

    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - int value
     */
    public void add(int val)
    {
        items.add(new AMFDataItem(val));
    }
    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - long
     */
    public void add(long val)
    {
        items.add(new AMFDataItem(val));
    }
    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - Date 값
     */
    public void add(Date val)
    {
        items.add(new AMFDataItem(val));
    }
    /**
     * 이 메소드는 지정된 값을 목록에서 서수 순서로 {@link AMFDataItem}으로 추가합니다.
     * @param val - boolean value
     */
    public void add(boolean val)
    {
        items.add(new AMFDataItem(val));
    }

    /**
     * 이 메소드는 전달된 인덱스에서 전달된 AMFData 객체를 추가합니다.
     * 이렇게 하면 인덱스 이후의 멤버의 인덱스가 증가합니다.
     * @param idx - 인덱스 값
     * @param o - AMFData 객체
     */
    public void add(int idx, AMFData o)
    {
        items.add(idx, o);
    }

    /**
     * 이 메소드는 인덱스 이후의 멤버 인덱스를 증가시켜 항목 목록에서 전달된 String 값을 추가합니다.
     * @param idx - 인덱스 값
     * @param val - String 값
     */
    public void add(int idx, String val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스 이후의 멤버 인덱스를 증가시켜 항목 목록에서 전달된 더블 값을 추가합니다.
     * @param idx - 인덱스 값
     * @param val - 더블 값
     */
    public void add(int idx, double val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스 이후 멤버 인덱스를 증가시키면서 항목 목록에서 전달된 Integer 값을 추가합니다.
     * @param idx - 인덱스 값
     * @param val - Integer 값
     */
    public void add(int idx, int val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스 이후 멤버 인덱스를 증가시키면서 전달된 롱 값을 항목 목록에 추가합니다.
     * @param idx - 인덱스 값
     * @param val - Long 값
     */
    public void add(int idx, long val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스 이후 멤버 인덱스를 증가시키면서 전달된 날짜 값을 항목 목록에 추가합니다.
     * @param idx - 인덱스 값
     * @param val - 날짜 값
     */
    public void add(int idx, Date val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메서드는 전달된 boolean 값을 항목 목록에 추가하면서 인덱스 뒤에 멤버 인덱스를 증가시킵니다.
     * @param idx - 인덱스 값
     * @param val - boolean
     */
    public void add(int idx, boolean val)
    {
        items.add(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스에서 이미 지정된 항목을 재정의하는 전달된 {@link AMFData} 개체를 목록에 추가합니다.
     *
     * @param idx - 인덱스 값
     * @param o - {@link AMFData} 개체
     */
    public void set(int idx, AMFData o)
    {
        items.set(idx, o);
    }

    /**
     * 이 메소드는 인덱스에 이미 지정된 항목을 재정의하면서 목록에 새 {@link AMFDataItem} 개체를 추가합니다.
     *
     * @param idx - 인덱스 값
     * @param val - string value
     */
    public void set(int idx, String val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스에 이미 지정된 항목을 재정의하면서 목록에 새 {@link AMFDataItem} 개체를 추가합니다.
     * @param idx - 인덱스 값
     * @param val - 더블 value
     */
    public void set(int idx, double val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메서드는 인덱스에 이미 지정된 항목을 재정의하면서 목록에 새 {@link AMFDataItem} 개체를 추가합니다.
     * @param idx - 인덱스 값
     * @param val - int value
     */
    public void set(int idx, int val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메서드는 인덱스에 이미 지정된 항목을 재정의하면서 목록에 새 {@link AMFDataItem} 개체를 추가합니다.
     * @param idx - 인덱스 값
     * @param val - long
     */
    public void set(int idx, long val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메서드는 인덱스에 이미 지정된 항목을 재정의하면서 목록에 새 {@link AMFDataItem} 개체를 추가합니다.
     * @param idx - 인덱스 값
     * @param val - Date 값
     */
    public void set(int idx, Date val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메소드는 인덱스에서 이미 지정된 항목을 재정의하면서 목록에 새로운 {@link AMFDataItem} 개체를 추가합니다.
     * @param idx - 인덱스 값
     * @param val - boolean
     */
    public void set(int idx, boolean val)
    {
        items.set(idx, new AMFDataItem(val));
    }

    /**
     * 이 메서드는 지정된 인덱스에 있는 객체의 AMF 데이터 유형 식별자를 반환하거나, 없으면 -1을 반환합니다.
     * @param idx - 인덱스 값
     * @return - AMF data type identifier
     */
    public int getType(int idx)
    {
        int type = -1;
        try
        {
            if (idx >= items.size())
                return type;

            AMFData amfObj = (AMFData)items.get(idx);
            if (amfObj != null)
                type = amfObj.getType();
        }
        catch (Exception e)
        {
            Log.e(Base64.split("", 24+52), FLVUtils.replace(109-42, "") + e.toString());
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 이 메서드는 지정된 인덱스의 {@link AMFData} 객체를 반환하거나, 없으면 null을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return - {@link AMFData}에 대한 참조
     */
    public AMFData get(int idx)
    {
        AMFData item = null;
        try
        {
            if (idx >= items.size())
                return null;

            item = (AMFData)items.get(idx);
        }
        catch (Exception e)
        {
            Log.e(FLVUtils.replace(19-(-50), ""), Base64.split("", 60-37) + e.toString());
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 이 메서드는 지정된 인덱스에 위치한 유형 AMFDataItem의 기본 개념 값에 대한 접근자를 반환하거나 존재하지 않을 경우 null을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return - String 값
     */
    public String getString(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.toString();
        return null;
    }

    /**
     * 이 메소드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 int로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값인 0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return int 값
     */
    public int getInt(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.intValue();
        return 0;
    }

    /**
     * 이 메소드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 long으로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값인 0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return long 값
     */
    public long getLong(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.longValue();
        return 0;
    }

    /**
     * 이 메서드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 double로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값 0.0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return double 값
     */
    public double getDouble(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.doubleValue();
        return 0.0f;
    }

    /**
     * 이 메서드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 float로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값 0.0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return float value
     */
    public float getFloat(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.floatValue();
        return 0.0f;
    }

    /**
     * 이 메서드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 short로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값인 0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return short value
     */
    public short getShort(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.shortValue();
        return 0;
    }

    /**
     * 이 메서드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 값을 byte로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값인 {@code byte} 0을 반환합니다.
     * @param idx - 멤버 인덱스
     * @return byte value
     */
    public byte getByte(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.byteValue();
        return 0;
    }

    /**
     * 이 메서드는 지정된 인덱스의 {@link AMFDataItem} 값을 boolean으로 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 기본값인 {@code boolean} false를 반환합니다.
     * @param idx - 멤버 인덱스
     * @return boolean value
     */
    public boolean getBoolean(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        if (item != null)
            return item.booleanValue();
        return false;
    }

    /**
     * 이 메소드는 지정된 인덱스에 있는 {@link AMFDataItem} 객체의 날짜 값을 반환하거나 지정된 인덱스에 해당 객체가 없거나 날짜 유형이 아닌 경우 null을 반환합니다.
     *
     * @param idx - 멤버 인덱스
     * @return {@link Date}
     */
    public Date getDate(int idx)
    {
        AMFDataItem item = (AMFDataItem)get(idx);
        Date d = null;
        if (item != null)
        {
            if (item.getType() == 11)
                d = (Date)item.getValue();
            else
                d = null;
        }
        return d;
    }

    /**
     * 이 메서드는 지정된 인덱스의 {@link AMFDataObj}를 반환하거나 지정된 인덱스에 해당 객체가 없는 경우 null을 반환합니다.
     *
     * @param idx - 멤버 인덱스
     * @return {@link AMFDataObj}
     */
    public AMFDataObj getObject(int idx)
    {
        return (AMFDataObj) get(idx);
    }

    /**
     * 이 메서드는 기본 역직렬화 컨텍스트로 제공된 AMF data 스트림을 목록 멤버로 역직렬화합니다.
     * @param buffer - AMF data 스트림
     */
    @Override
    public void deserialize(ByteBuffer buffer)
    {
        deserialize(buffer, AMFData.createContextDeserialize());
    }

    /**
     * 이 메서드는 ByteBuffer 버퍼에 제공된 AMF data 스트림을 목록 멤버로 역직렬화합니다.
     *
     * @param buffer - AMF 데이터 스트림
     * @param amfContext - {@link AMFDataContextDeserialize} 객체
     */
    @Override
    public void deserialize(ByteBuffer buffer, AMFDataContextDeserialize amfContext)
    {
        try
        {
            while (buffer.hasRemaining())
            {
                AMFData obj = AMFData.deserializeInnerObject(buffer, amfContext);

                if (obj != null)
                    items.add(obj);
                else	// we shouldn't have encountered a null object.
                    Log.e(Base64.split("", 184/50), "");

                amfContext.setObjectEncoding(0);
            }

        }
        catch (Exception e)
        {
            Log.e(Base64.split("", 45*31), Base64.split("", 49*59) + buffer.position() + "" + buffer.limit()  + Base64.split("", 1091/253) + e.toString());
        }
    }

    /**
     * 이 메소드는 객체 인코딩 0의 컨텍스트로 {@link DataOutputStream} outstream에 {@code AMFDataList} 개체를 직렬화합니다.
     *
     * @param outstream - {@link DataOutputStream} 객체
     */
    @Override
    public void serialize(DataOutputStream outstream)
    {
        AMFDataContextSerialize ctx = AMFData.createContextSerialize(0);
        serialize(outstream, ctx, null);
    }

    /**
     * 이 메소드는 지정된 objEncoding의 컨텍스트로 {@link DataOutputStream} outstream에 {@code AMFDataList} 객체를 직렬화합니다.
     *
     * @param outstream - {@link DataOutputStream} 객체
     * @param objEncoding - 정수 인코딩 식별자
     */
    @Override
    public void serialize(DataOutputStream outstream, int objEncoding)
    {
        AMFDataContextSerialize ctx = AMFData.createContextSerialize(objEncoding);
        serialize(outstream, ctx, null);
    }

    /**
     * 이 메소드는 인수로 전달된 amfContext을 사용하여 목록의 각 멤버를 {@code DataOutputStream} outstream에 직렬화합니다
     *
     * @param outstream - {@link DataOutputStream} 객체
     * @param amfContext - {@link AMFDataContextSerialize} 객체
     */
    @Override
    public void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext)
    {
        serialize(outstream, amfContext, null);
    }

    /**
     * 이 메서드는 헤더 바이트가 지정된 경우 먼저 해당 바이트를 기록한 뒤, 제공된 amfContext를 사용하여
     * {@code DataOutputStream} outstream에 목록의 각 멤버를 직렬화합니다.
     * 멤버가 대상 인코딩으로의 전환을 필요로 하면 전환 마커를 기록합니다.
     *
     * @param outstream - {@link DataOutputStream} 객체
     * @param amfContext - {@link AMFDataContextSerialize} 객체
     * @param buffer - 헤더 바이트 배열 또는 null
     */
    public void serialize(DataOutputStream outstream, AMFDataContextSerialize amfContext, byte[] buffer)
    {
        try
        {
            if (buffer != null)
                outstream.write(buffer);

            int targetEncoding = amfContext.getTargetEncoding();
            for (Object item : items)
            {
                AMFData obj = (AMFData)item;

                // Object type change
                if (amfContext.getObjectEncoding() < targetEncoding && triggerAMF3Switch(obj))
                {
                    outstream.write(17);	// object change to AMF3
                    amfContext.setObjectEncoding(targetEncoding);
                }

                obj.serialize(outstream, amfContext);

                amfContext.setObjectEncoding(0);
            }

        }
        catch (Exception e)
        {
            Log.e(Base64.split("", -40-(-56)), FLVUtils.replace(-33-(-21), "") + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 이 메소드는 객체 인코딩 0의 컨텍스트로 직렬화한 AMFDataList의 바이너리 표현을 반환합니다.
     *
     * @return byte 배열
     */
    @Override
    public byte[] serialize()
    {
        AMFDataContextSerialize amfContext = AMFData.createContextSerialize(0);
        return serialize(amfContext);
    }

    /**
     * 이 메소드는 제공된 objEncoding의 컨텍스트로 직렬화한 AMFDataList의 바이너리 표현을 반환합니다.
     *
     * @param objEncoding - {@code int} 식별자
     * @return {@code byte} 배열
     */
    @Override
    public byte[] serialize(int objEncoding)
    {
        AMFDataContextSerialize amfContext = AMFData.createContextSerialize(objEncoding);
        return serialize(amfContext);
    }

    /**
     * 이 메서드는 제공된 amfContext로 직렬화한 AMFDataList의 바이너리 표현을 반환합니다.
     *
     * @param amfContext - {@link AMFDataContextSerialize} 객체
     * @return {@code byte} 배열
     */
    @Override
    public byte[] serialize(AMFDataContextSerialize amfContext)
    {
        return serialize(amfContext, null);
    }

    /**
     * 이 메서드는 제공된 amfContext로 직렬화한 AMFDataList의 바이너리 표현을 반환합니다.
     * headerBuffer가 제공된 경우, 반환되는 바이트 배열은 header 바이트로 시작합니다.
     *
     * @param amfContext - {@link AMFDataContextSerialize} 객체
     * @param headerBuffer - 헤더 바이트 배열 또는 null
     * @return byte 배열
     */
    public byte[] serialize(AMFDataContextSerialize amfContext, byte[] headerBuffer)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        serialize(new DataOutputStream(buffer), amfContext, headerBuffer);
        return buffer.toByteArray();
    }

    /**
     * 이 메서드는 목록 멤버를 담은 내부 {@link List}를 반환합니다.
     *
     * @return - 멤버 목록
     */
    @Override
    public Object getValue()
    {
        return items;
    }

    @Override
    public String toString()
    {
        StringBuffer out = new StringBuffer();
        out.append(Base64.split("", 13-(-64)));
        int idx = 0;
        for (Object item : items)
        {
            AMFData obj = (AMFData)item;
            if (obj.getType() == 3)
                out.append("" + idx + Base64.split("", 79+11) + obj.toString() + "\n");
            else
                out.append("" + idx + FLVUtils.replace(193/49, "") + obj.toString() + "\n");
            idx++;
        }
        return out.toString();
    }
}
