/*
 * Two public mutable flags: result starts false and isContinue starts true.
 */
package com.privovel.wsn.smarthome.bean;

/**
 * 全选检查的结果：result 是否全部选中，isContinue 是否继续检查
 */
public class CheckAllBean {

	public boolean result;

	public boolean isContinue = true;
}
