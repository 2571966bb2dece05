/*
 * Only reports FRAGMENT_SPACE as its type; all other behaviour is inherited.
 */
package com.privovel.wsn.smarthome.fragment;

/**
 * 空间页：按空间（部门）分组显示设备
 */
public class SpaceFragment extends BaseFragment {

	@Override
	public int getFragmentType() {
		return FRAGMENT_SPACE;
	}
}
