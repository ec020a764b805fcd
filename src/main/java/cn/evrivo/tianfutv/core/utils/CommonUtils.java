/*
 * Static helpers that read app and device state through RootApplication's application context.
 * They cover hashing, the cache directory, the version code, screen and density sizes, free
 * external space, size text, network state and gallery uris.
 */
package cn.evrivo.tianfutv.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import cn.evrivo.tianfutv.core.application.RootApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 小写十六进制的md5，可作DiskLruCache的key
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// b & 0xff turns the signed byte into 0 to 255, so %02x always writes two digits (byte
			// -1 gives "ff") and the result is 32 characters long.
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform, so this exception is not expected
			// in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 磁盘缓存目录：有SD卡时用外部缓存目录，否则用内部缓存目录
	 */
	public static File getDiskCacheDir(String uniqueName) {
		Context context = RootApplication.getAppContext();
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can still return null, in which case the internal cache directory is
		// used.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	public static int getAppVersion() {
		Context context = RootApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this fallback of 1 is not expected to
			// run.
			return 1;
		}
	}

	public static int getScreenWidth() {
		return RootApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(float dp) {
		float density = RootApplication.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * SD卡可用空间（字节）
	 */
	public static long getSdAvailableSize() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The product is taken on longs, so large cards do not overflow int.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}

	/**
	 * 字节数转成带单位的兆字节，如"12.34M"
	 */
	public static String getSizeMbString(long size) {
		// Uses 1024-based units: 12,940,000 bytes / 1,048,576 = 12.34, shown as "12.34M".
		return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) RootApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 把图库返回的Uri转成文件路径
	 */
	public static String uriToPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file uri already carries the path. Other uris are queried for the MediaStore DATA
		// column, and null is returned if there is no cursor or no row.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = RootApplication.getAppContext().getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
				// DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
