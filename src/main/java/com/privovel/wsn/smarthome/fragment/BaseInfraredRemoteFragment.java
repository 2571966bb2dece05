package com.privovel.wsn.smarthome.fragment;

import android.support.v4.app.Fragment;

import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;

/**
 * 遥控器面板Fragment（空调、电视、风扇、机顶盒、自定义、卷闸门）的共同接口
 */
public abstract class BaseInfraredRemoteFragment extends Fragment {

	/**
	 * 按缓存中的按键列表刷新当前面板
	 */
	public abstract void handleRemoteListKey();

	/**
	 * 换成另一组按键后刷新面板
	 */
	public abstract void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem);

	/**
	 * 当前面板的按键组
	 */
	public abstract RCKeyGroupItem getRCKeyGroupItem();
}
