/*
 * Tests the bulk download screen reached through an album's bulk_download button. In the first
 * test, one account checks two tracks of album 16; they are queued, downloaded and stored with the
 * album title, and a second screen then marks them as done. In the second, an account checks all
 * six tracks of album 17; it is refused with a toast and nothing is stored. Each test logs in
 * first, because the download limit depends on the account.
 */
package cn.evrivo.tianfutv.module.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.database.OrmLiteDBHelper;
import cn.evrivo.tianfutv.module.download.activity.BulkDownloadActivity;
import cn.evrivo.tianfutv.module.download.bean.AudioEntity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;

@RunWith(RobolectricTestRunner.class)
public class BulkDownloadActivityTest {

	@Before
	public void setUp() {
		AppHost.setUp();
	}

	@Test
	public void theCheckedTracksAreQueuedAndThenMarkedDownloaded() {
		AppHost.logIn("13800000002", "654321");
		// The Intent is kept so that a second bulk screen can be opened later.
		Intent bulkIntent = bulkDownloadFrom("16");
		BulkDownloadActivity bulk = Robolectric.buildActivity(BulkDownloadActivity.class, bulkIntent).setup().get();
		ListView tracks = (ListView) bulk.findViewById(R.id.list_view);
		// The track list loads asynchronously, so a count of 3 is awaited.
		AppHost.waitFor("the tracks", () -> tracks.getCount() == 3);
		// Checks rows 0 and 2, which are tracks 1601 and 1603; track 1602 stays unchecked.
		tracks.performItemClick(null, 0, 0);
		tracks.performItemClick(null, 2, 2);
		bulk.findViewById(R.id.download).performClick();

		RuntimeExceptionDao<AudioEntity, Integer> audio = OrmLiteDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAudioDao();
		// Both rows reach completed in the audio table, and by then the screen has finished
		// itself.
		AppHost.waitFor("both downloads", () -> audio.queryForEq("ex_download_state", FileDownloadStatus.completed).size() == 2);
		assertTrue(bulk.isFinishing());
		assertEquals("格林童话", audio.queryForId(1601).getSpecial_title());
		assertEquals("格林童话", audio.queryForId(1603).getSpecial_title());
		// The unchecked track was never written.
		assertNull(audio.queryForId(1602));

		ListView again = (ListView) Robolectric.buildActivity(BulkDownloadActivity.class, bulkIntent).setup().get().findViewById(R.id.list_view);
		AppHost.waitFor("the tracks again", () -> again.getCount() == 3);
		// In a fresh screen the downloaded row hides its check mark, while the undownloaded row 1
		// still shows it.
		assertEquals(View.INVISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.check).getVisibility());
		assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.check).getVisibility());
	}

	@Test
	public void moreTracksThanANonMemberHasLeftTodayAreRefused() {
		AppHost.logIn("13800000001", "123456");
		BulkDownloadActivity bulk = Robolectric.buildActivity(BulkDownloadActivity.class, bulkDownloadFrom("17")).setup().get();
		ListView tracks = (ListView) bulk.findViewById(R.id.list_view);
		AppHost.waitFor("the tracks", () -> tracks.getCount() == 6);
		// check_all checks all six rows.
		bulk.findViewById(R.id.check_all).performClick();
		AppHost.idle(100); // ButterKnife takes one click a frame
		bulk.findViewById(R.id.download).performClick();

		// The toast is awaited rather than read at once.
		AppHost.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// six checked, at most five a day: refused whether some or none are left today
		assertTrue(ShadowToast.getTextOfLatestToast().matches("超过限制，今日还可下载[1-5]首|非会员每日限下5首"));
		// Once refused, the screen stays open and album 17 gets no audio rows.
		assertFalse(bulk.isFinishing());
		assertEquals(0, OrmLiteDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAudioDao().queryForEq("special_id", 17).size());
	}

	/** Opens the album, as the user does, and taps its bulk download. */
	private static Intent bulkDownloadFrom(String specialId) {
		Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class).putExtra("special_id", specialId);
		AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, albumIntent).setup().get();
		album.findViewById(R.id.bulk_download).performClick();
		// The bulk screen's Intent is taken from the activities the album screen started.
		return shadowOf(album).getNextStartedActivity();
	}
}
