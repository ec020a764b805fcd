/*
 * Works out the size an ImageView will show, then the inSampleSize to decode an image no larger
 * than needed for it.
 */
package cn.evrivo.tianfutv.core.utils;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evrivo.tianfutv.core.application.RootApplication;

/**
 * 计算ImageView显示尺寸和图片压缩比例
 */
public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * ImageView的显示尺寸：实际宽高，其次布局参数，最后屏幕宽高
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics metrics = RootApplication.getAppContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();

		int width = imageView.getWidth();
		// Layout params of MATCH_PARENT (-1) or WRAP_CONTENT (-2) are not positive, so those fall
		// through to the max width.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = imageView.getMaxWidth();
		}
		// A max of Integer.MAX_VALUE is treated as no limit, and the screen width is used instead.
		if (width <= 0 || width == Integer.MAX_VALUE) {
			width = metrics.widthPixels;
		}

		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = imageView.getMaxHeight();
		}
		if (height <= 0 || height == Integer.MAX_VALUE) {
			height = metrics.heightPixels;
		}

		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	/**
	 * 原图比目标大时按宽高比的较大者取压缩比例，至少为1
	 */
	public static int calculateInSampleSize(ImageSize source, ImageSize target) {
		int inSampleSize = 1;
		if (target.width > 0 && target.height > 0
				&& (source.width > target.width || source.height > target.height)) {
			// For a 1000x800 source and a 300x300 target, 3.33 rounds to 3 and 2.67 rounds to 3,
			// giving 3. A source only slightly larger, such as 310/300, rounds to 1.
			int widthRatio = Math.round(source.width * 1.0f / target.width);
			int heightRatio = Math.round(source.height * 1.0f / target.height);
			inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		}
		return inSampleSize;
	}
}
