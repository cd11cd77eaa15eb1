package com.bribetor.lecare.pojo;

import com.bribetor.utils.MapConverter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The raw LinkedHashMap and MapConverter constructors below need these suppressions.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class ResponseObject implements Serializable{

	private static final long serialVersionUID = -2408588712560584163L;
	
	private String success;//成功或失败（true/false）
	
	private String msg;//提示
	
	// Keys keep the order in which they were inserted.
	private Map<String, Object> data = new LinkedHashMap();
	
	// Field initializers run in declaration order, so this wraps the map created just above.
	// Moving it above data would hand the converter null.
	private MapConverter<Object> converter = new MapConverter(data);
	
	
	public ResponseObject(){}
	
	public ResponseObject(String success, String msg){
		this.success = success;
		this.msg = msg;
	}
	
	public ResponseObject(String success, String msg, Map<String, Object> data){
		this(success, msg);
		// A null data keeps the default empty map, which the converter already holds.
		if(data != null) {
			// 保持转换器与数据一致
			converter.setData(data);
			this.data = data;
		}
	}

	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 获取数据
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(Map<String, Object> data) {
		// Both the converter and the field are repointed, so the parameter methods and getData
		// keep sharing one map. Unlike the constructor, this does not skip null.
		converter.setData(data);
		this.data = data;
	}
	
	
	/**
	 * 设置参数
	 * @param key
	 * @param value
	 */
	public void setParameter(String key, Object value){
		// Writes go through the converter, so they land in the same map that getData returns.
		converter.setParameter(key, value);
	}
	
	/**
	 * 设置参数集合
	 * @param parameters
	 */
	public void setParameters(Map<String, Object> parameters){
		converter.setParameters(parameters);
	}
	
	/**
	 * 获取参数
	 * @param key
	 * @return
	 */
	public Object getParameter(String key){
		return converter.getParameter(key);
	}
	
	/**
	 * 获取参数
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public Object getParameter(String key, Object defaultValue){
		return converter.getParameter(key, defaultValue);
	}
	
	/**
	 * 获取Integer类型参数
	 * @param key
	 * @return
	 */
	public Integer getInteger(String key){
		return converter.getInteger(key);
	}
	
	/**
	 * 获取Long类型参数
	 * @param key
	 * @return
	 */
	public Long getLong(String key){
		return converter.getLong(key);
	}
	
	/**
	 * 获取Float类型参数
	 * @param key
	 * @return
	 */
	public Float getFloat(String key){
		return converter.getFloat(key);
	}
	
	/**
	 * 获取Double类型参数
	 * @param key
	 * @return
	 */
	public Double getDouble(String key){
		return converter.getDouble(key);
	}
	
	/**
	 * 获取Byte类型参数
	 * @param key
	 * @return
	 */
	public Byte getByte(String key){
		return converter.getByte(key);
	}
	
	/**
	 * 获取String类型参数
	 * @param key
	 * @return
	 */
	public String getString(String key){
		return converter.getString(key);
	}
	
	/**
	 * 获取Map类型参数
	 * @param key
	 * @return
	 */
	public Map<String, String> getMap(String key){
		return converter.getMap(key);
	}
	
	/**
	 * 获取List类型参数
	 * @param key
	 * @return
	 */
	public List<Map<String, String>> getList(String key){
		return converter.getList(key);
	}
}
