/*
 * Compile-time constants shared across the app: database name and version, response codes, keys
 * for saved user settings, broadcast action strings, and high and low threshold pairs for health
 * measurements. Nothing here holds state except the one non-final field.
 */
package com.bribetor.utils;

public class Constant{
    
	/**
	 * Static final primitives and strings are inlined into the classes that read them, so changing
	 * a value requires recompiling those classes too.
	 */
	public final static String DATABASE_NAME = "lkjb.db";// 数据库名称
    public final static int DATABASE_VERSION = 2;// 数据库版本号
    
    /**
     * CHAR_SET alone is not final, so it can be reassigned at runtime and is read from this class
     * rather than inlined.
     */
    public static String CHAR_SET = "UTF-8";//编码格式
    /**
     * The codes are the strings "0" and "1", so compare them with equals rather than by reference
     * or as numbers.
     */
    public static final String RESPONSE_SUCCESS = "0";//成功标识
    public static final String RESPONSE_ERROR = "1";//失败标识
    public static final String SYS_TAG = "LECARE";
    public static final String SYS_NET_ERROY = "网络连接错误";
    public static final String PRODUCT_TYPE = "android";//android android系统、ios IOS系统、Npa微信公众号
    public static final String tiYanPhone="18999999999";
    public static final String tiYanPwd="111111";
    
  //选择上次登陆的用户信息
  	public static final String SAVE_SETTING = "WALK_SETTING";
  	public static final String SAVE_OPEN_MEASURE_SOUND = "SAVE_OPEN_MEASURE_SOUND";
  	public static final String APP_VERSION_CODE="APP_VERSION_CODE";//保存当前app的版本号
    public static final String SAVE_IS_FIRST_IN="SAVE_IS_FIRST_IN";//是否是第一次进入
    
    
    public static final String INTENT_FILTER_UPDATE="com.bribetor.lecare.hute.update";
    
//登录用户
    public static final String SAVE_SETTING_USER_ID = "USER_ID";
    public static final String SAVE_SETTING_USER_ACCOUNT = "USER_ACCOUNT";//手机号
    public static final String SAVE_SETTING_USER_NAME = "USER_NAME";//用户名称
    
    public static final String SAVE_SETTING_USER_TYPE = "USER_TYPE";//用户类型0 ：个人用户   1：家庭用户
    /** 签约单位编码*/
	public static final String SAVE_SETTING_USER_UNIT_CODE = "USER_UNIT_CODE";
	/** 签约单位名称*/
	public static final String SAVE_SETTING_USER_UNIT_NAME = "USER_UNIT_NAME";
    
    public static final String SAVE_SETTING_USER_PWD = "USER_PWD";//用户密码
    public static final String SAVE_SETTING_USER_PHOTO = "USER_PHOTO";//用户头像
    public static final String SAVE_SETTING_USER_LOCAL_PHOTO = "USER_LOCAL_PHOTO";//用户本地头像，如果为空字符串则说明没有从本地修改头像，否则说明已经修改头像
    
    public static final String SAVE_SETTING_USER_SEX = "USER_SEX";//性别
    public static final String SAVE_SETTING_USER_BIRTHDAY = "USER_BIRTHDAY";//生日
    public static final String SAVE_SETTING_USER_JOB = "USER_JOB";//职业
    public static final String SAVE_SETTING_USER_ADDRESS = "USER_ADDRESS";//详细地址
    public static final String SAVE_SETTING_USER_CREATE_TIME = "USER_CREATE_TIME";//用户注册时间
    public static final String SAVE_SETTING_USER_EXPRESS_PWD = "USER_EXPRESS_PWD";//用户配送提货口令,明文
    public static final String SAVE_SETTING_USER_TEL = "USER_TEL";//用户家庭电话
    public static final String SAVE_SETTING_USER_PROOF_NUM = "USER_PROOF_NUM";//用户证件号码
    public static final String SAVE_SETTING_USER_HEIGHT = "USER_HEIGHT";//用户身高
    
  //计步
    public static final String PACE_ACTION_ERROR = "com.bribetor.walk.action.PACE_NOTIFY_ERROR";
    
//检测数据阀值
	//血糖
	public static final float MEASURE_GLU_H = 6.2f;
	/**
	 * Each measurement has an H and an L bound, for example glucose 3.9 to 6.2 and systolic 110 to
	 * 139. Glucose and oxygen are floats and the rest are ints, so comparisons must use the
	 * matching type.
	 */
	public static final float MEASURE_GLU_L = 3.9f;
	
	//血压收缩压
	public static final int MEASURE_SBP_H = 139;
	public static final int MEASURE_SBP_L = 110;
	
	//血压舒张压
	public static final int MEASURE_DBP_H = 89;
	public static final int MEASURE_DBP_L = 70;
	
	//血氧
	public static final float MEASURE_OXY_H = 100f;
	public static final float MEASURE_OXY_L = 95f;
	
	//心率
	public static final int MEASURE_HR_H = 100;
	public static final int MEASURE_HR_L = 60;
	
	//脉率
	public static final int MEASURE_PLUS_H = 100;
	/**
	 * Pulse uses the same 60 to 100 range as heart rate, but as separate constants that can change
	 * independently.
	 */
	public static final int MEASURE_PLUS_L = 60;
     
}
