/*
 * Two-outcome callback: either refreshSuccess, or refreshFaile with the Throwable and a message.
 */
package com.privovel.app.interfaces;

/**
 * 联系人从服务器刷新完成的回调
 */
public interface IContactDataRefreshListener {
	void refreshSuccess();

	void refreshFaile(Throwable t, String strMsg);
}
