/*
 * Follows one picture through ImageLoader's three sources. It is first fetched as a PNG from a
 * LocalServer and then taken from memory for a second view. After the server is closed and the
 * memory entry dropped, it is read from the disk cache. Native graphics mode really encodes and
 * decodes the bitmap, so its pixels and size can be checked.
 */
package cn.evrivo.tianfutv.core.imageLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import cn.evrivo.tianfutv.core.LocalServer;
import cn.evrivo.tianfutv.core.utils.CommonUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void loadsFromTheUrlThenFromMemoryThenFromTheDiskCache() throws Exception {
		Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);

		ImageLoader loader = ImageLoader.getInstance();
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		String url;
		try (LocalServer server = new LocalServer(png.toByteArray(), 1024, 0)) {
			url = server.url("/cover.png");
			loader.loadImage(imageView, url, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_delete);
			Bitmap fromWeb = awaitRed(imageView);
			assertEquals(40, fromWeb.getWidth());
			// The disk cache entry is keyed by CommonUtils.md5 of the URL.
			assertNotNull(loader.getDiskLruCache().get(CommonUtils.md5(url)));

			ImageView another = new ImageView(RuntimeEnvironment.getApplication());
			loader.loadImage(another, url, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_delete);
			// The second view gets the same Bitmap instance without the looper running, so a
			// memory hit is applied at once.
			assertSame("the memory cache answers at once", fromWeb, bitmapOf(another));
			// Only one request reached the server for both loads.
			assertEquals(1, server.ranges.size());
		}

		// The memory entry is dropped after the server has closed, so only the disk cache can
		// answer.
		loader.deleteLruCache(url);
		ImageView offline = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadImage(offline, url, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_delete);
		assertEquals("the server is gone, so the picture comes from the disk cache", 20, awaitRed(offline).getHeight());
	}

	/**
	 * Runs the main looper and sleeps in turn, for up to 100 rounds, until the view shows a bitmap
	 * whose first pixel is red; anything else it shows in the meantime is passed over.
	 */
	private static Bitmap awaitRed(ImageView imageView) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Bitmap bitmap = bitmapOf(imageView);
			if (bitmap != null && bitmap.getPixel(0, 0) == Color.RED) {
				return bitmap;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the picture never showed");
	}

	/**
	 * Returns null when the view has no drawable or one that is not a BitmapDrawable.
	 */
	private static Bitmap bitmapOf(ImageView imageView) {
		return imageView.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
	}
}
