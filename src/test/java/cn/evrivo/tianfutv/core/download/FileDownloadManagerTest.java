/*
 * Runs FileDownloadManager against a LocalServer and checks four things: multi-threaded range
 * downloads, stop and resume from the per-thread progress stored by DownloadDBHelper, errors when
 * a range fails or the server ignores ranges, and a clean restart after a failed first request.
 * State changes and totals reach the tests through a recording listener. The idle helper lets the
 * download threads run while the main looper delivers what they post.
 */
package cn.evrivo.tianfutv.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.core.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

	@Test
	public void downloadsInSeveralThreadsStopsAndResumesFromTheStoredRanges() throws Exception {
		// 96 KiB of random bytes from a fixed seed, so the rebuilt file can be compared byte for
		// byte.
		byte[] body = new byte[96 * 1024];
		new Random(1).nextBytes(body);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		try (LocalServer server = new LocalServer(body, 1024, 200)) {
			String url = server.url("/audio.mp3");
			final List<Integer> states = new ArrayList<>();
			FileDownloadManager first = new FileDownloadManager(url, dir.getPath(), "audio.mp3", 3);
			first.setListener(record(states, new ArrayList<Long>()));
			first.start();
			// About 3.5 seconds pass so some data arrives before the stop.
			idle(3500);
			first.stop();
			// a start while the stop is under way is refused, and the next one goes ahead
			first.start();
			// Polls up to 100 times at 100 ms each until STOPPED has been reported.
			for (int i = 0; i < 100 && !states.contains(FileDownloadManager.STATE_STOPPED); i++) {
				idle(100);
			}
			assertTrue(states.toString(), states.contains(FileDownloadManager.STATE_STOPPED));
			// After STOPPED, a start goes ahead and its STARTING state is awaited before stopping
			// again.
			first.start();
			AppHost.waitFor("the start after the stop", () -> states.get(states.size() - 1) == FileDownloadManager.STATE_STARTING);
			first.stop();
			AppHost.waitFor("the second stop", () -> states.get(states.size() - 1) == FileDownloadManager.STATE_STOPPED);
			// The file does not exist under its final name while the download is unfinished; later
			// it is waited for as the sign of completion.
			assertFalse(new File(dir, "audio.mp3").exists());

			// One stored row per thread, each with its complete_size; their sum shows that
			// progress was saved and is still partial.
			ArrayList<HashMap<String, String>> stored = new DownloadDBHelper().getInfo(url);
			assertEquals(3, stored.size());
			long done = 0;
			for (HashMap<String, String> row : stored) {
				done += Long.parseLong(row.get("complete_size"));
			}
			assertTrue("progress was stored: " + done, done > 0 && done < body.length);

			FileDownloadManager second = new FileDownloadManager(url, dir.getPath(), "audio.mp3", 3);
			List<Long> totals = new ArrayList<>();
			second.setListener(record(new ArrayList<Integer>(), totals));
			second.start();
			File target = new File(dir, "audio.mp3");
			for (int i = 0; i < 200 && !target.exists(); i++) {
				idle(100);
			}
			assertArrayEquals(body, Files.readAllBytes(target.toPath()));
			// Six requests come from the first manager's two starts and three from the resumed
			// one.
			assertEquals("three ranges, three after the stop, then three resumed ones", 9, server.ranges.size());
			// The resumed requests differ from the first three because each begins at its stored
			// offset.
			assertFalse("the resumed ranges start past their beginnings",
					server.ranges.subList(6, 9).containsAll(server.ranges.subList(0, 3)));
			AppHost.waitFor("the last progress", () -> totals.size() > 1);
			// The last progress callback reports the whole body length as its total.
			assertEquals((long) body.length, (long) totals.get(totals.size() - 1));
		}
	}

	@Test
	public void aRangeThatFailsOrIsNotServedEndsInAnError() throws Exception {
		byte[] body = new byte[8 * 1024];
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		try (LocalServer server = new LocalServer(body, 1024, 0)) {
			// 8192 bytes split into three ranges of at most 2731 bytes puts the middle one at
			// 2731-5461, so only that thread's request is refused.
			server.refused = "bytes=2731-5461";
			List<Integer> states = new ArrayList<>();
			FileDownloadManager manager = new FileDownloadManager(server.url("/broken.mp3"), dir.getPath(), "broken.mp3", 3);
			manager.setListener(record(states, new ArrayList<Long>()));
			manager.start();
			AppHost.waitFor("the error", () -> states.contains(FileDownloadManager.STATE_ERR));

			// a server that ignores the ranges would have each range write the whole file from its offset
			server.refused = null;
			server.wholeBody = true;
			states.clear();
			manager = new FileDownloadManager(server.url("/whole.mp3"), dir.getPath(), "whole.mp3", 3);
			manager.setListener(record(states, new ArrayList<Long>()));
			manager.start();
			// Either outcome ends the wait, so a wrongly completed file fails the assertion
			// instead of timing out.
			AppHost.waitFor("the error", () -> states.contains(FileDownloadManager.STATE_ERR) || new File(dir, "whole.mp3").exists());
			assertFalse(new File(dir, "whole.mp3").exists());
		}
	}

	@Test
	public void aFailedFirstRequestStoresNoRangesSoALaterStartDownloadsTheWholeFile() throws Exception {
		byte[] body = new byte[8 * 1024];
		new Random(2).nextBytes(body);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		try (LocalServer server = new LocalServer(body, 1024, 0)) {
			String url = server.url("/later.mp3");
			// The first start ends in STATE_INIT_ERR and stores no range rows, so the later start
			// has nothing to resume and fetches from byte zero.
			server.missing = true;
			List<Integer> states = new ArrayList<>();
			FileDownloadManager first = new FileDownloadManager(url, dir.getPath(), "later.mp3", 3);
			first.setListener(record(states, new ArrayList<Long>()));
			first.start();
			AppHost.waitFor("the refusal", () -> states.contains(FileDownloadManager.STATE_INIT_ERR));
			assertTrue(new DownloadDBHelper().getInfo(url).isEmpty());

			server.missing = false;
			// A fresh manager with no listener; completion is seen only when the file appears.
			new FileDownloadManager(url, dir.getPath(), "later.mp3", 3).start();
			File target = new File(dir, "later.mp3");
			AppHost.waitFor("the file", target::exists);
			assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		}
	}

	/**
	 * The listener appends each state and each reported total to the given lists, which the tests
	 * poll.
	 */
	private static FileDownloadManager.IDownloadProgressChangedListener record(final List<Integer> states, final List<Long> totals) {
		return new FileDownloadManager.IDownloadProgressChangedListener() {
			@Override
			public void onProgressChanged(long progress, long total) {
				totals.add(total);
			}

			@Override
			public void onStateChanged(int state) {
				states.add(state);
			}
		};
	}

	/**
	 * Real time and the main looper advance together in 50 ms steps, so the threads make progress
	 * and whatever they post to the main thread runs; ms is rounded up to a multiple of 50, so 120
	 * gives three steps.
	 */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}
}
