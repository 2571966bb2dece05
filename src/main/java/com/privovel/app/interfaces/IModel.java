package com.privovel.app.interfaces;

/**
 * 存入本地数据库的对象（按 id 新增或修改）
 */
public interface IModel {
	int getId();

	void setId(int id);
}
