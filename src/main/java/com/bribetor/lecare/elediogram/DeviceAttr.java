/*
 * Holds pixels-per-millimetre scales for the X and Y axes in static fields, both 10 until set,
 * plus a lazily created shared instance.
 */
package com.bribetor.lecare.elediogram;

import android.content.Context;

public class DeviceAttr {
	public static DeviceAttr deviceAttr;
	public DeviceAttr(){
		
	}
	public static DeviceAttr getInstance(){
		if(deviceAttr==null)deviceAttr=new DeviceAttr();
		return deviceAttr;
	}
	private Context context;
	public DeviceAttr(Context ctx){
		this.context=ctx;
	}
	/**
	 * Static, so a value set by one screen is seen by every later reader, including field
	 * initializers of objects created afterwards.
	 */
	public static float ypxEachMM = 10f;//一毫米多少象素
	public static float xpxEachMM = 10f;//一毫米多少象素
	
	public static DeviceAttr getDeviceAttr() {
		return deviceAttr;
	}
	public static void setDeviceAttr(DeviceAttr deviceAttr) {
		DeviceAttr.deviceAttr = deviceAttr;
	}
	public static float getYpxEachMM() {
		return ypxEachMM;
	}
	public static void setYpxEachMM(float ypxEachMM) {
		DeviceAttr.ypxEachMM = ypxEachMM;
	}
	public static float getXpxEachMM() {
		return xpxEachMM;
	}
	public static void setXpxEachMM(float xpxEachMM) {
		DeviceAttr.xpxEachMM = xpxEachMM;
	}
}
