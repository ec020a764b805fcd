/*
 * Decodes images from a file path, an HTTP URL or an app resource into Bitmaps scaled down towards
 * a target size. Each method decodes the same source twice. The first pass sets inJustDecodeBounds
 * and only fills outWidth and outHeight. ImageSizeUtil.calculateInSampleSize turns that source
 * size and the target size into inSampleSize. The second pass decodes the pixels with that factor.
 * The URL method must rewind its stream between the passes, so it marks the stream and opens a
 * second request when rewinding fails.
 */
package cn.evrivo.tianfutv.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.evrivo.tianfutv.core.application.RootApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过ImageSizeUtil计算压缩尺寸来压缩图片的工具类
 */

public class CompressBitmapUtil {
	/**
	 * 加载sd卡文件为Bitmap，并压缩
	 * @param imageSize 压缩目标尺寸
	 * @param path 文件路径
	 * @return 压缩过的Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromPath(ImageSizeUtil.ImageSize imageSize, String path) {
		// 先设置Options.inJustDecodeBounds = true，只解析图片边沿，获得图片原尺寸，将原尺寸与imageSize比较来得到inSampleSize
		// 再次设置Options.inJustDecodeBounds = false，真正解析图片,decodeFile得到Bitmap对象
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds true, decodeFile returns null and allocates no pixels; if the
		// file can't be decoded, outWidth and outHeight are left at -1.
		BitmapFactory.decodeFile(path, options);// 仅解析边宽，不加载到内存，但options可获得sourceSize
		ImageSizeUtil.ImageSize sourceSize = new ImageSizeUtil.ImageSize();
		sourceSize.width = options.outWidth;
		sourceSize.height = options.outHeight;
		options.inSampleSize = ImageSizeUtil.calculateInSampleSize(sourceSize, imageSize);
		// 根据inSampleSize压缩图片，如inSampleSize=2，压缩后宽高各为原图的1/2
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Uses a default GET request and returns null when url is null or empty, when the response
	 * code is not 200, or when any IOException is thrown; the finally block disconnects the
	 * connections and closes the stream last assigned to iStream.
	 */
	public static Bitmap decodeSampledBitmapFromURL(ImageSizeUtil.ImageSize imageSize, String url) {
		Bitmap result = null;
		if(!TextUtils.isEmpty(url)) {
			BitmapFactory.Options options = null;
			HttpURLConnection httpUrlCon = null;
			HttpURLConnection httpUrlCon2 = null;
			InputStream iStream = null;
			try {
				URL imageUrl = new URL(url);
				// 默认使用的是get请求，获取输入流
				httpUrlCon = (HttpURLConnection) imageUrl.openConnection();
				if (httpUrlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {// 获得响应码才能得到输入流
					iStream = new BufferedInputStream(httpUrlCon.getInputStream());
					// The bounds pass consumes the buffered stream, so it is marked first with the
					// response length as the read limit, which allows reset before the pixel pass.
					iStream.mark(httpUrlCon.getContentLength());
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(iStream, null, options);
					ImageSizeUtil.ImageSize sourceSize = new ImageSizeUtil.ImageSize();
					sourceSize.width = options.outWidth;
					sourceSize.height = options.outHeight;
					options.inSampleSize = ImageSizeUtil.calculateInSampleSize(sourceSize, imageSize);
					// 根据inSampleSize压缩图片，如inSampleSize=2，压缩后宽高各为原图的1/2
					options.inJustDecodeBounds = false;
					try {
						// reset throws IOException when more bytes were read than the mark limit,
						// for example when getContentLength reports -1 for an unknown length.
						iStream.reset();
					}catch (IOException e) {
						// 流无法重置时重新请求一次
						httpUrlCon2 = (HttpURLConnection) new URL(url).openConnection();
						if(httpUrlCon2.getResponseCode() == HttpURLConnection.HTTP_OK) {
							iStream = httpUrlCon2.getInputStream();
						}
					}
					// The pixel pass reads from the rewound or reopened stream; with inSampleSize
					// 2, a 4000x3000 source decodes to 2000x1500, a quarter of the pixels.
					result = BitmapFactory.decodeStream(iStream, null, options);
				}
			} catch (IOException e) {
			}finally {
				if (null != httpUrlCon)
				{
					httpUrlCon.disconnect();
				}
				if (null != httpUrlCon2)
				{
					httpUrlCon2.disconnect();
				}
				if (null != iStream)
				{
					try
					{
						iStream.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}


		return result;
	}

	/**
	 * 加载程序资源文件为Bitmap，并压缩
	 * @param imageSize 压缩目标尺寸
	 * @param resId R.drawable.file
	 * @return 压缩过的Bitmap
	 */
	public static Bitmap decodeSampledBitmapFromResId(ImageSizeUtil.ImageSize imageSize, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先设置Options.inJustDecodeBounds = true，只解析图片边沿，获得图片原尺寸，将原尺寸与imageSize比较来得到inSampleSize
		options.inJustDecodeBounds = true;
		// 再次设置Options.inJustDecodeBounds = false，真正解析图片,decodeResource得到Bitmap对象
		BitmapFactory.decodeResource(RootApplication.getContext().getResources(), resId, options);
		ImageSizeUtil.ImageSize sourceSize = new ImageSizeUtil.ImageSize();
		sourceSize.width = options.outWidth;
		sourceSize.height = options.outHeight;
		options.inSampleSize = ImageSizeUtil.calculateInSampleSize(sourceSize, imageSize);
		options.inJustDecodeBounds = false;
		// Both passes read resources through the context returned by RootApplication.getContext,
		// so no Activity is needed.
		return BitmapFactory.decodeResource(RootApplication.getContext().getResources(), resId, options);
	}
}
