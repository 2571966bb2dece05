/*
 * Six no-argument actions the tool menu can trigger, including Quit.
 */
package com.privovel.app.interfaces;

/**
 * 工具菜单（openFun）能调用的功能
 */
public interface ISystemMenu {
	void openContact();

	void openCsActivity();

	void openMaterial();

	void openQrSearch();

	void shareApp();

	void Quit();
}
