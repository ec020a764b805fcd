/*
 * Describes a database table by its name and its column names.
 */
package cn.evrivo.tianfutv.core.database;

import java.util.ArrayList;

public interface IBaseDBTable {

	/**
	 * 获取表名称
	 */
	public String getTableName();

	/**
	 * 获取表字段
	 */
	public ArrayList<String> getTableColumns();

}
