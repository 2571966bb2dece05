package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device): receives position reports.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
