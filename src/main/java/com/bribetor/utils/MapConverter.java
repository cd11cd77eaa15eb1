/*
 * Wraps a caller-supplied String-keyed map and reads entries back as typed values, either by
 * parsing their toString form or by casting. Writes go straight into that same map, so the wrapper
 * and its caller share it. Every typed getter funnels through getParameter and returns null for a
 * missing key.
 */
package com.bribetor.utils;

import java.util.List;
import java.util.Map;

public class MapConverter<T> {
	
	/** 存储数据的Map */
	private Map<String, T> data = null;
	
	public MapConverter(Map<String, T> data)
	{
		this.data = data;
	}
	
	public void setParameter(String key, T value)
	{
        this.data.put(key, value);
    }

    public void setParameters(Map<String, T> parameters)
    {
        this.data.putAll(parameters);
    }

    public Object getParameter(String key)
    {
        return this.data.get(key);
    }

    public Object getParameter(String key, Object defaultValue)
    {
        // Returns defaultValue both when the key is absent and when it maps to null. For example,
        // a key mapped to null with default "x" gives "x".
        return this.data.containsKey (key)&&this.data.get(key)!=null?this.data.get(key):defaultValue;
    }

    public Integer getInteger(String key) 
    {
    	Object obj = getParameter(key);
    	// The value is parsed from toString, so a stored Integer 42 and a stored "42" both give
    	// 42. A value such as "abc" or "4.2" throws NumberFormatException.
    	return obj==null?null:Integer.parseInt(obj.toString());
    }

    public Long getLong(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:Long.parseLong(obj.toString());
    }

    public Float getFloat(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:Float.parseFloat(obj.toString());
    }

    public Double getDouble(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:Double.parseDouble(obj.toString());
    }

    public Byte getByte(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:Byte.parseByte(obj.toString());
    }

    public String getString(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:obj.toString();
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String key) 
    {
    	Object obj = getParameter(key);
    	// A non-Map value throws ClassCastException here, but wrong key or value types inside a
    	// Map surface only later, when entries are used as Strings.
    	return obj==null?null:(Map<String, String>)obj;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getList(String key) 
    {
    	Object obj = getParameter(key);
    	return obj==null?null:(List<Map<String, String>>)obj;
    }

	public Map<String, T> getData() {
		return data;
	}

	public void setData(Map<String, T> data) {
		this.data = data;
	}

}
