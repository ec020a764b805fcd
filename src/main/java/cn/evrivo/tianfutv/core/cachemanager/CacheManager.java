/*
 * Stores Boolean, Integer and String values under string keys in the private "permanent"
 * SharedPreferences file, and clears RootApplication.global for temporary data. getPermanent picks
 * the typed getter from the class asked for; setPermanent picks it from the value's runtime class.
 */
package cn.evrivo.tianfutv.core.cachemanager;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evrivo.tianfutv.core.application.RootApplication;

/**
 * 缓存管理：永久数据存在SharedPreferences中，进程结束后仍然保留；
 * 临时数据是RootApplication.global，没有Activity时清空。
 */
public class CacheManager {

	private static final String PERMANENT_NAME = "permanent";

	private static SharedPreferences getPreferences() {
		return RootApplication.getAppContext().getSharedPreferences(PERMANENT_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取永久数据，没有存过时返回def。type为Boolean、Integer或String。
	 */
	public static <T> T getPermanent(String key, Class<T> type, T def) {
		SharedPreferences sp = getPreferences();
		// The key is checked first, so def is returned only for a missing key; a stored false or 0
		// is returned as it is.
		if (!sp.contains(key)) {
			return def;
		}
		Object value;
		if (type == Boolean.class) {
			value = sp.getBoolean(key, false);
		} else if (type == Integer.class) {
			value = sp.getInt(key, 0);
		} else {
			// Any type other than Boolean or Integer reads a string, so asking for Long casts a
			// String and throws ClassCastException.
			value = sp.getString(key, null);
		}
		return type.cast(value);
	}

	/**
	 * 保存永久数据，value为Boolean、Integer或String。
	 */
	public static void setPermanent(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Other values, such as a Long, are stored as their toString text and must be read
			// back as String.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes to disk on the calling thread before it returns.
		editor.commit();
	}

	public static void delPermanentKey(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/**
	 * 清空临时数据
	 */
	public static void removeTemporary() {
		if (RootApplication.global != null) {
			RootApplication.global.clear();
		}
	}
}
