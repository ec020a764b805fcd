/*
 * Blurs a Bitmap by running a one-dimensional box blur three times, each time along rows and then
 * along columns. blur can first scale the source to a quarter of its size. It copies the pixels
 * into an int array and alternates boxBlur between that array and a scratch array. It then writes
 * the result into a new ARGB_8888 bitmap, and the input bitmap is only read.
 */
package cn.evrivo.tianfutv.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 高斯模糊的近似：水平和垂直方向各做三遍均值模糊。纯Java实现，不改动原图。
 */
public class Blur {

	private static final float DEFAULT_RADIUS = 20f;

	private static final float MAX_RADIUS = 30f;

	/**
	 * 缩小后模糊的比例
	 */
	private static final int DOWN_SAMPLE = 4;

	/**
	 * 纯Java实现不需要Context，保留这个构造参数是为了调用处不变
	 */
	public Blur(Context context) {
	}

	public Bitmap blur(Bitmap bitmap, boolean downSample) {
		return blur(bitmap, DEFAULT_RADIUS, downSample);
	}

	/**
	 * @param radius 模糊半径，最大30
	 * @param downSample 为true时先缩小再模糊，返回缩小后的图
	 * @return 模糊后的新图
	 */
	public Bitmap blur(Bitmap bitmap, float radius, boolean downSample) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The radius is capped at 30 and truncated to int, so 20.7 becomes 20. With downSample, 20
		// / 4 gives 5, and the floor of 1 keeps a small radius from turning the blur into a plain
		// copy.
		int r = (int) Math.min(radius, MAX_RADIUS);
		if (downSample) {
			width = Math.max(1, width / DOWN_SAMPLE);
			height = Math.max(1, height / DOWN_SAMPLE);
			r = Math.max(1, r / DOWN_SAMPLE);
		}
		Bitmap source = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[pixels.length];
		// Each round blurs rows from pixels into temp, then columns from temp back into pixels, so
		// the finished image ends up in pixels. A column pass treats each column as a line of
		// height pixels whose neighbours are width apart.
		for (int i = 0; i < 3; i++) {
			boxBlur(pixels, temp, width, height, r, 1, width);
			boxBlur(temp, pixels, height, width, r, width, 1);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * 沿一个方向做均值模糊。lines条线，每条length个像素，step为线内相邻像素的下标差，
	 * lineStep为相邻两条线起点的下标差。
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			// The window sum starts centred on index 0. Indices before the start are clamped to
			// the edge pixel, so with r = 2 the first sum holds p0 three times plus p1 and p2.
			for (int i = -r; i <= r; i++) {
				int p = in[start + clamp(i, length) * step];
				// Alpha uses >>> so the sign bit does not spread. The channels are summed
				// separately so that no channel carries into another.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			int size = 2 * r + 1;
			for (int i = 0; i < length; i++) {
				// Each output is the integer mean of 2r+1 samples. The window then slides by one:
				// the pixel at i+r+1 enters and the one at i-r leaves, so each step costs the same
				// whatever r is.
				out[start + i * step] = (a / size) << 24 | (red / size) << 16 | (g / size) << 8 | (b / size);
				int add = in[start + clamp(i + r + 1, length) * step];
				int remove = in[start + clamp(i - r, length) * step];
				a += (add >>> 24) - (remove >>> 24);
				red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				b += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		// Maps an index below 0 to 0 and one past the end to length-1, which repeats the edge
		// pixels.
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
