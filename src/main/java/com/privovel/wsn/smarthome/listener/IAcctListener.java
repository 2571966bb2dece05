/*
 * Callback receiving a BaseAppLogin object through acctLogin, its only method.
 */
package com.privovel.wsn.smarthome.listener;

import com.privovel.wsn.smarthome.obj.BaseAppLogin;

public interface IAcctListener {

	void acctLogin(BaseAppLogin login);
}
