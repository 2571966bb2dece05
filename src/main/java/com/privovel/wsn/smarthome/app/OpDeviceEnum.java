/*
 * Defines a fixed catalogue of operation outcomes, each carrying a success code and message, a
 * failure code and message, and a reload flag. The values are set once per constant through the
 * constructor and read back through the getters. The one exception is reload, which setReload can
 * change at run time. Codes are written out by hand rather than derived. In most groups the
 * failure code is the success code plus 10 (for example 300 and 310), but some pairs use plus 1 or
 * plus 100. Because of this, no offset can be relied on to turn one code into the other.
 */
package com.privovel.wsn.smarthome.app;

/**
 * The constants' ordinal() values follow declaration order, not their codes. Inserting a constant
 * in the middle shifts the ordinals of every later one.
 */
public enum OpDeviceEnum implements IOpCode {

	/*****************************命令发送************************************************/
	OP_CMD_SET(800,"命令发送成功",810,"以下设备控制失败【设备当前没有信号】:",false),
	/*****************************分组************************************************/
	OP_DEPARTMENT_ADD(300,"分组已添加",310,"分组添加失败:",true),
	OP_DEPARTMENT_DELETE(301,"分组已删除",311,"分组删除失败:",true),
	OP_DEPARTMENT_RENAME(302,"分组已重命名",312,"分组重命名失败:",true),
	OP_DEPARTMENT_RESET(303,"分组设置成功",313,"分组设置失败:",true),
	
	
	/*****************************网关************************************************/
	OP_GATEWAY_ADD(501,"【网关】已添加,正在搜寻设备...",511,"【网关】添加失败:",false),
	OP_GATEWAY_DELEET(502,"【网关】已删除，且子设备已复位",512,"【网关】删除失败:",false),
	OP_GATEWAY_RENAME(503,"【网关】名称已修改",513,"【网关】名称修改失败:",false),
	OP_GATEWAY_RESET(504,"【网关】已复位，且子设备已复位",514,"【网关】复位失败:",false),
	OP_GATEWAY_RESTART(506,"【网关】重启成功",516,"【网关】重启失败:",false),
	OP_GATEWAY_SEARCH(505,"【网关】正在搜寻设备...",515,"【网关】搜寻设备失败:",false),
	
	/*****************************设备************************************************/
	OP_DEVICE_ADD(100,"【设备】已添加",110,"【设备】添加失败:",true),
	OP_DEVICE_DELEET(101,"【设备】已删除",111,"【设备】删除失败:",true),
	OP_DEVICE_RENAME(102,"【设备】已重命名",112,"【设备】重命名失败:",true),
	OP_DEVICE_ENABLE(109,"【设备】已启用/禁用",119,"【设备】启用/禁用失败:",true),
	/**
	 * This pair breaks the plus-10 pattern: 120 and 121 differ by 1. The codes that follow are not
	 * in numeric order either, since 124 comes before 122.
	 */
	OP_DEVICE_SET_PIN(120,"【设备】蓝牙PIN设置成功",121,"【设备】蓝牙PIN设置失败:",true),
	OP_DEVICE_GET_RSSI(124,"【设备】RSSI获取成功",125,"【设备】RSSI获取失败:",true),
	OP_DEVICE_DELETE_PIN(122,"【设备】蓝牙PIN删除成功",123,"【设备】蓝牙PIN删除失败:",true),
	OP_DEVICE_SET_DELAY_TIME(126,"【设备】延时时间设置成功",127,"【设备】延时时间设置失败:",true),
	OP_DEVICE_SET_DIRECTION(128,"【设备】方向设置成功",129,"【设备】方向设置失败:",true),
	
	
	

	/**
	 * From here through the fingerprint entries, reload is mostly false. OP_DEVICE_GET_BATTERY is
	 * the one true exception in this run.
	 */
	OP_DEVICE_OP(103,"操作成功",113,"操作失败：",false),
	OP_DEVICE_WORKTIME_SET(104,"设置计划成功",114,"设置计划失败！",false),
	OP_DEVICE_RESET(106,"已发送重启命令，请等待...",116,"重启失败，请检查下网络连接或给设备重新上电",false),
	OP_DEVICE_HARDWARE_LINKAGE_SET(107,"【设备】硬件联动设置成功",117,"【设备】硬件联动设置失败",false),
	OP_DEVICE_DELETE_HARDWARE_LINKAGE(108,"【设备】硬件联动删除成功",118,"【设备】硬件联动删除失败",false),
	OP_DEVICE_GET_BATTERY(130,"【设备】电量获取成功",131,"【设备】电量获取失败:",true),
	
	OP_DEVICE_FINGERPRINT_PWD_SET(132,"【设备】指纹密码设置成功",133,"【设备】指纹密码设置失败:",false),
	OP_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET(134,"【设备】指纹密码扰码设置成功",135,"【设备】指纹密码扰码设置失败:",false),
	OP_DEVICE_FINGERPRINT_ADD(136,"【设备】指纹设置成功",137,"【设备】指纹设置失败:",false),
	OP_DEVICE_FINGERPRINT_DELETE(138,"【设备】指纹删除成功",139,"【设备】指纹删除失败:",false),
	OP_DEVICE_FINGERPRINT_RESTORE_FACTORY(140,"【设备】指纹恢复出厂设置成功",141,"【设备】指纹恢复出厂设置失败:",false),
	OP_DEVICE_FINGERPRINT_REMARK(142,"【设备】指纹备注成功",143,"【设备】指纹指纹备注失败:",false),
	OP_DEVICE_FINGERPRINT_NORMAL(144,"【设备】指纹恢复正常模式设置成功",145,"【设备】指纹恢复正常模式设置失败:",false),
	OP_DEVICE_FINGERPRINT_SLIDE_NOT_OPEN(146,"【设备】指纹滑盖未打开",147,"【设备】指纹指纹滑盖未打开",false),
	
	/****************************帐号*************************************************/
	OP_ACCT_ADD(600,"帐号已添加",610,"帐号添加失败:",false),
	OP_ACCT_DELETE(601,"帐号已删除",611,"帐号删除失败:",false),
	OP_ACCT_LIST(602,"帐号列表已获取",612,"获取帐号列表失败:",false),
	OP_ACCT_ENABLE(603,"帐号已启用",613,"帐号启用失败:",false),
	OP_ACCT_DISABLE(604,"帐号已禁用",614,"帐号禁用失败:",false),
	OP_ACCT_RESET(605,"帐号设置成功",615,"账号设置失败:",false),
	OP_ACCT_REMARK(606,"帐号备注成功",616,"账号备注失败:",false),
	OP_ACCT_CAMERA_SWICTH_ENABLE(607,"摄像头切换授权成功",617,"摄像头切换授权失败:",false),
	
	
	OP_ACCT_END_TIME_SET(608,"用户入住期限设置成功", 618, "用户入住期限设置失败:", false),
	OP_ACCT_TRANSFER_ORGUNIT_SET(609,"用户分组转移设置成功", 619, "用户分组转移设置失败:", false),
	OP_ACCT_CHANGE_ROLE_SET(621,"用户职位变更设置成功", 631, "用户职位变更设置失败:", false),
	OP_ACCT_DEVICE_OP_TIMES_SET(622,"用户设备操作时间段变更设置成功", 632, "用户设备操作时间段变更设置失败:", false),
	OP_ACCT_BLUE_DEVICE_AUTHORIZE(623,"用户蓝牙设备授权成功", 633, "用户蓝牙设备授权失败:", false),
	
	/**
	 * Shares 800 and 810 with OP_CMD_SET. Looking a constant up by code alone can therefore match
	 * two constants, and it would return whichever is checked first.
	 */
	OP_ACCT_SET(800,"帐号设置成功",810,"帐号设置失败:",false),
	
	
	
	OP_ACCT_LOGIN_REQ(700,"帐号登录成功",710,"帐号未登录:",false),
	
	
	/**************************智能家居******************************************/
	OP_HOME_RENAME(1100,"智能家居重命名成功",1101,"智能家居重命名失败:",false),
	OP_HOME_LIST(1102,"智能家居获取列表成功",1103,"智能家居获取列表失败:",false),
	OP_HOME_SET_CAMERA(1104,"智能家居摄像头设置成功",1105,"智能家居摄像头设置失败:",false),
	
	/**************************设备授权******************************************/
	OP_DEVICE_BATCH_AUTHORIZE(1000,"设备批量授权成功",1001,"设备批量授权失败:",false),
	
	/**************************智能家居删除******************************************/
	OP_HOME_DELETE(1002,"智能家居删除成功",1003,"智能家居删除失败:",false),
	/**
	 * Uses the same success and failure notes as OP_HOME_DELETE. Only the codes 1004 and 1005 tell
	 * the two outcomes apart.
	 */
	OP_USER_EXIT_HOME(1004,"智能家居删除成功",1005,"智能家居删除失败:",false),
	
	
	/**************************摄像头日志记录*******************************************/
	OP_LOG_CAMERA_ADD(1211,"摄像头日志保存成功",1212,"摄像头日志保存失败:",false),
	
	/**************************摄像头连接数*******************************************/
	OP_LOG_CAMERA_ONLINE_COUNT(1213,"摄像头连接数获取成功",1214,"摄像头连接数获取失败:",false),
	
	/*****************************情景************************************************/
	OP_SCENE_ADD(200,"情景已添加",210,"情景添加失败:",true),
	OP_SCENE_DELETE(201,"情景已删除",211,"情景删除失败:",true),
	OP_SCENE_RENAME(202,"情景已重命名",212,"情景重命名失败:",true),
	OP_SCENE_RESET(203,"情景已设定",213,"情景设定失败:",true),
	OP_SCENE_BATCH_AUTHORIZE(204,"情景批量授权成功",214,"情景批量授权失败:",true),
	
	/*****************************遥控器************************************************/
	OP_RC_ADD(400,"遥控器已创建",410,"遥控器创建失败:",true),
	OP_RC_RESET(401,"遥控器已设定",411,"遥控器设定失败:",true),
	OP_RC_KEY_SAVE(402,"按键已保存",412,"按键保存失败",false),
	OP_RC_TEMPLATE_DELETE(420,"遥控器模板删除成功",421,"遥控器模板删除失败:",true),
	OP_RC_TEMPLATE_RENAME(422,"遥控器模板重命名成功",423,"遥控器模板重命名失败:",true),
	OP_RC_TEMPLATE_DOWNLOAD(424,"遥控器模板下载成功",425,"遥控器模板下载失败:",true),
	OP_RC_TEMPLATE_KEYS_ADD(426,"遥控器按键添加成功",427,"遥控器按键添加失败:",true),
	OP_RC_TEMPLATE_KEYS_RENAME(428,"遥控器按键重命名成功",429,"遥控器按键重命名失败:",true),
	OP_RC_TEMPLATE_KEYS_CLEAR(461,"遥控器模板按键清零成功",462,"遥控器模板按键清零失败:",true),
	OP_RC_TEMPLATE_KEYS_DOWNLOAD(463,"遥控器模板按键下载成功",464,"遥控器模板按键下载失败:",true),
	OP_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE(465,"遥控器模板按键下载保存成功",466,"遥控器模板按键下载保存失败:",true),
	
	
	
	
	OP_RC_CODE_STUDY(403,"已学习",413,"请重新学习",false),
	OP_RC_CODE_TEST(404,"已测试",414,"请重新测试",false),
	OP_RC_CODE_CHECK(405,"请对码按键",415,"请重新对码",false),
	OP_RC_CODE_DELETE(406,"对码已删除",416,"删除失败:",false),
	OP_RC_CODE_DELETE_INVALID_CODE(409,"无效对码已清除",419,"对码清除失败:",false),
	OP_RC_CODE_RESET_CODE(431,"复位出厂数据成功",441,"复位出厂数据失败:",false),
	OP_RC_CODE_EXEC(407,"操作成功",417,"操作失败:",false),
	OP_RC_CODE_DOWNLOAD(408,"下载成功",418,"下载失败:",false),
	OP_RC_CODE_NORMAL(432,"正常模式执行成功",442,"正常模式执行失败:",false),
	/***************************状态***************************************************/
	OP_GATEWAY_CONN(900,"网关【ID】上线",910,"抱歉，网关【ID】当前没有信号，无法操控设备，请检查网络",false),
	/**
	 * This is the only status entry with reload set to true. OP_GATEWAY_CONN just above it has
	 * reload false.
	 */
	OP_DEVICE_CONN(901,"连接到设备",911,"设备当前没有信号，无法操控，请检查网络",true),
	
	
	/*****************************部门************************************************/
	OP_ORGUNIT_LIST(1250,"家居部门列表已获取",1270,"获取家居部门列表失败:",false),
	OP_ORGUNIT_ADD(1251,"家居部门已添加",1271,"家居部门添加失败:",false),
	OP_ORGUNIT_DELETE(1252,"家居部门已删除",1272,"家居部门删除失败:",false),
	OP_ORGUNIT_RENAME(1253,"家居部门已重命名",1273,"家居部门重命名失败:",false),
	
	
	/**
	 * The failure codes here are the success code plus 100 (1400 to 1500), not plus 10.
	 */
	OP_ADMIN_PURVIEW_LIST(1400,"管理员权限列表已获取",1500,"获取管理员权限列表失败:",false),
	OP_ADMIN_PURVIEW_SET(1401,"管理员权限设置成功",1501,"管理员权限设置失败:",false),
	;
	
	
	/**
	 * The arguments are positional: success code, success note, failure code, failure note,
	 * reload. Swapping the two ints or the two strings still compiles and silently mislabels the
	 * outcome.
	 */
	OpDeviceEnum(int argCodeOk, String argNoteOk, int argCodeFail, String argNoteFail, boolean reload) {
		codeOk_ = argCodeOk;
		noteOk_ = argNoteOk;
		codeFail_ = argCodeFail;
		noteFail_ = argNoteFail;
		this.reload = reload;
	}
	
	private int codeOk_;//操作成功的 
	private String noteOk_;
	private int codeFail_;//操作失败的
	private String noteFail_;
	/**
	 * This is the only field with a setter. Each constant is a single shared instance for the
	 * whole JVM, so a change to reload is seen by every holder of that constant.
	 */
	private boolean reload;

	
	public String getNoteOk() {
		return noteOk_;
	}
	
	
	public int getCodeOk() {
		return codeOk_ ;
	}


	public int getCodeFail() {
		return codeFail_;
	}


	public String getNoteFail() {
		return noteFail_;
	}
	
	/**
	 * Returns the value given in the constant's declaration, unless setReload has since replaced
	 * it.
	 */
	public boolean getReload() {
		return reload;
	}

	/**
	 * Overwrites the flag on the shared constant itself, not on a copy. The new value lasts until
	 * the next call, and the enum gives no way to restore the declared default.
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}
	
	
	

}
