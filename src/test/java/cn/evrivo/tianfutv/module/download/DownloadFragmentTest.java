/*
 * Seeds two finished downloads and opens the home screen's download page. It then checks that the
 * album page, the track page and the downloading page each show the same line of used and free
 * space.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.download.fragment.AlbumFragment;
import cn.evrivo.tianfutv.module.download.fragment.DownloadingFragment;
import cn.evrivo.tianfutv.module.download.fragment.VoiceFragment;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void eachPageShowsTheSpaceTheDownloadsUseAndTheSpaceLeft() {
		Downloads.finished(1501, "聊斋志异 第1篇", 15, "聊斋志异", "陈默", 48044);
		Downloads.finished(1502, "聊斋志异 第2篇", 15, "聊斋志异", "陈默", 48044);
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		AppHost.click(home.findViewById(R.id.download_ll));
		// One expected line for all three pages, so each page must compute the same used and free
		// totals.
		String line = "已占用空间0.09M,可用空间390.63M";
		assertEquals(line, AppHost.<TextView>inPage(home.getSupportFragmentManager(), AlbumFragment.class, R.id.tv_size_info).getText().toString());
		assertEquals(line, AppHost.<TextView>inPage(home.getSupportFragmentManager(), VoiceFragment.class, R.id.tv_size_info).getText().toString());
		// The downloading page is opened through its own tab before its line is read.
		AppHost.click(home.findViewById(R.id.downloading_tv));
		assertEquals(line, AppHost.<TextView>inPage(home.getSupportFragmentManager(), DownloadingFragment.class, R.id.tv_size_info).getText().toString());
	}
}
