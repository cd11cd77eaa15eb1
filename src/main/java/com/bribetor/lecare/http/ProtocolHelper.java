/*
 * Turns JSON response text into a ResponseObject or a raw Map using Jackson. getMapper returns the
 * mapper field when it is set and otherwise a new ObjectMapper.
 */
package com.bribetor.lecare.http;

import com.bribetor.lecare.pojo.ResponseObject;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ProtocolHelper {

	private static ObjectMapper mapper;
	
	private static ObjectMapper getMapper() {
		if (mapper == null) {
			return new ObjectMapper();
		} else {
			return mapper;
		}
		
	} 
	/**
	 * Any parse failure is rethrown as a plain Exception with the original as its cause, whereas
	 * parserMap below lets Jackson's own exceptions through.
	 */
	public static ResponseObject parserRes(String res)throws Exception {
		try {
			ObjectMapper mapper = getMapper();
			return mapper.readValue(res,new TypeReference<ResponseObject>(){});
		} catch (Exception e) {
			
			throw new Exception("解析相应的json出错", e);
		}
	}
	public static Map parserMap(String json) throws Exception{
		ObjectMapper mapper = getMapper();
		return mapper.readValue(json, Map.class);
	}
}
