/*
 * Pairs a success code and message with a failure code and message for each car operation, taking
 * the numeric codes from ICarOpCode. Callers compare an incoming op code against getCodeOk or
 * getCodeFail to choose a branch.
 */
package com.privovel.smartcar.enums;

public enum CarOpDeviceEnum implements ICarOpCode {

	CAR_DEVICE_OP(CODE_DEVICE_OP_OK, "操作成功", CODE_DEVICE_OP_FAIL, "操作失败：",false),
	
	/**
	 * The 【ID】 token is literal text inside the message; nothing in this enum replaces it.
	 */
	CAR_CONN_STATUS(CODE_CAR_CONN_ONLINE, "温馨提示：电动车【ID】已上线", CODE_CAR_CONN_OFFLINE, "温馨提示：电动车【ID】当前没有信号，请检查设备网络连接是否正常",false),
	;
	private int 	codeOk;
	private  String noteOk ;
	private int codeFail;
	private String noteFail;
	/**
	 * Both constants start with false; setReload changes it globally for that constant.
	 */
	private boolean reload;
	
	CarOpDeviceEnum(int argCodeOk,String argNoteOk,int argCodeFail,String argNoteFail,boolean reload){
		this.codeOk = argCodeOk;
		this.noteOk = argNoteOk;
		this.codeFail = argCodeFail;
		this.noteFail = argNoteFail;
		this.reload=reload;
	}

	public String getNoteOk() {
		return noteOk;
	}

	public int getCodeOk() {
		return codeOk;
	}

	public int getCodeFail() {
		return codeFail;
	}

	public String getNoteFail() {
		return noteFail;
	}
	
	public boolean getReload(){
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}
	
	
}
