/*
 * Shared, mostly mutable static state for the app: network and device flags, user level and MAC,
 * preference keys and values, bundle keys and type codes, timeouts, database paths, and stored
 * air-conditioner settings with their defaults. Several fields are public and non-final, so any
 * class can change them at run time. getRandom and setIsNetAvailable are the only methods.
 */
package com.privovel.wsn.smarthome.util;

import java.util.Random;

public class Constants {

	 /**
	  * Written through setIsNetAvailable, which locks on the class; direct reads of the field take
	  * no lock.
	  */
	 public static boolean isNetAvailable = false;//网络是否可用

	 /**
	  * Starts null; nothing in this class assigns it.
	  */
	 public static String DEVICE_ID = null;
	 
	 // 首页常量初始化
     public static int HOME_DEV_MARGIN = 35;// 主界面边距初始化
	 public static int HOME_DEV_NUMS = 6;// 主界面设备数量
	 
	 // 数据库路径
	 public static String DB_PATH_OUT = "/mnt/sdcard/smarthome";
	 public static String DB_PATH = "/data/data/com.zxfe.smarthome/databases";
	 public static String DB_NAME = "SmartHome.db";
	 
	 // json解析代码表
	 public static String JSON_CODE = "UTF-8";
	 
	 public static final String  DATAERRORMSG = "数据出现异常，请在局域网同步数据！";
	    //默认sharepreference名字
	    public static String SHARED_NAME = "SmartHome";
	    /**
	     * Holds the same string as SHARED_NAME, so the two can be used interchangeably.
	     */
	    public static String SHARED_AUTO_LOGIN = "SmartHome";	
	    public static String SHARED_AUTO_LOGIN_YES = "yes";
	    public static String SHARED_AUTO_LOGIN_NO = "no";
	    public static String SHARED_AUTO_LOGIN_USERNAME = "username";
	    public static String SHARED_AUTO_LOGIN_PASSWORD = "password";
	    /**
	     * The literal text "null", not a null reference.
	     */
	    public static String SHARED_NULL = "null";
	    public static String SHARED_LASTCLICK_SCENE = "lastclickscene";
	  //第一次使用
	    public static String SHARED_FIRST = "first";
	    public static String OPEN_CAMERA = "openCamera";

	    public static String SHARED_FIRST_NO = "firstno";
	    public static String SHARED_FIRST_NULL = "firstnull";

	    //当前用户的权限
	    public static int LEVEL = 0;
	    //用户手机的MAC地址
	    public static String MAC = "";
		
	    //当前是否在局域网
	    public static final String SHARED_IS_SERVER = "isserver";	
		//设置界面
	    public static String SHARED_SETSOFT_AUTO = "auto";
	    public static String SHARED_SETSOFT_AUTOLOGIN = "autologin";//自动登录
	    public static String SHARED_SETSOFT_NEEDPWD = "needpwd";//下次登录是否需要密码
	    public static String SHARED_SETSOFT_REMOVEALL = "removeall";//虚拟设备移除确认
	    public static String SHARED_SETSOFT_UPDATEAUTO = "updateauto";//自动更新	
	    public static String SHARED_SETSOFT_UPDATECHECK = "updatecheck";//手动更新
	    //设置保存界面的数据
	    public static String SHARED_SETSOFT_VALUES = "setsoftvalues";
	    //设置集团账号的bundle一些参数的标识
	    public static String BUNDLE_USERNAME = "bundleusername";
	    public static String BUNDLE_USER = "bundleuser";
	    public static String BUNDLE_TYPE = "bundletype";	
	    /*BUNDLE_TYPE*/
	    public static final int BUNDLE_TYPE_USER = 111;
	    /**
	     * BUNDLE_TYPE_USER through BUNDLE_TYPE_EMAIL are distinct values from 111 to 115; keeping
	     * them distinct lets a reader of the BUNDLE_TYPE entry tell them apart.
	     */
	    public static final int BUNDLE_TYPE_PWD = 112;
	    public static final int BUNDLE_TYPE_PHONE1 = 113;
	    public static final int BUNDLE_TYPE_PHONE2 = 114;
	    public static final int BUNDLE_TYPE_EMAIL = 115;

	    //登陆超时时间
	    public static int TIME_LOGIN = 10;
	    //数据库删除时间
	    public static int TIME_DELETE = 4;
	    //控制超时时间
	    public static int TIME_CONTROL = 10;	
	    
	    //Intent的常量
	    public static final String SER_KEY_IRROMATE= "com.ser.irpartner";
	    public static final String SER_KEY_APP = "com.ser.app";	    
		
	    
	    //Shared中空调资料的名字
	    public static final String SHARED_CONDITION_GAOSU  = "高速";
	    public static final String SHARED_CONDITION_ZHONGSU  = "中速";
	    public static final String SHARED_CONDITION_DISU = "低速";
	    public static final String SHARED_CONDITION_ZHIRE  = "制热";
	    public static final String SHARED_CONDITION_MOSHI_DEFAULT  = "制冷";
	    /**
	     * Default mode is "制冷"; the default wind speed below holds the same text as
	     * SHARED_CONDITION_ZHONGSU.
	     */
	    public static final int SHARED_CONDITION_WENDU_DEFAULT  = 26;
	    public static final String SHARED_CONDITION_WINSPEEDI_DEFAULT  = "中速";
	    public static final String SHARED_CONDITION_MOSHI = "conditionmoshi";
	    public static final String SHARED_CONDITION_WENDU= "conditionwendu";
	    public static final String SHARED_CONDITION_WINSPEED= "conditionwindspeed";
	    
		/**
		 * Starts at 0; like the other non-final fields here, any class may overwrite it.
		 */
		public static int GatewayServiceStart = 0;

		/**
		 * 获取随机数
		 * 
		 * @return
		 */
		public static final int getRandom() {
			// nextInt gives 0 to 999999; values below 100000 are multiplied by 10, so 4321 becomes
			// 43210 and 99999 becomes 999990, while 250000 is returned unchanged.
			Random random = new Random();
			final int randomTmp = random.nextInt(1000000);
			if (randomTmp < 100000)
				return randomTmp * 10;
			else if (randomTmp < 10000)
				return randomTmp * 100;
			else if (randomTmp < 1000)
				return randomTmp * 1000;
			else if (randomTmp < 100)
				return randomTmp * 10000;
			else if (randomTmp < 10)
				return randomTmp * 100000;
			return randomTmp;
		}

		/**
		 * 设置连接网络状态
		 * 
		 * @param isSucc
		 */
		public static synchronized void setIsNetAvailable(boolean isSucc) {
			isNetAvailable = isSucc;
		}

	   
}
