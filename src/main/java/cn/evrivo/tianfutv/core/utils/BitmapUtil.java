/*
 * Turns a Bitmap into PNG bytes, and writes a Bitmap to a JPEG file on a new thread.
 */
package cn.evrivo.tianfutv.core.utils;

import android.graphics.Bitmap;

import cn.evrivo.tianfutv.core.log.L;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap的转换和保存
 */
public class BitmapUtil {

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 在子线程中把Bitmap写成JPEG文件，写完后运行done
	 */
	public static void saveBitmap(final Bitmap bitmap, final String path, final Runnable done) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} catch (IOException e) {
					L.e("saveBitmap", e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
				}
				// done runs on the worker thread and also runs after a failed write, so it cannot
				// tell whether the write succeeded; work on views must be posted to the main
				// thread.
				if (done != null) {
					done.run();
				}
			}
		}).start();
	}
}
