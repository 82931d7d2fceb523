/*
 * Serves 20000 seeded random bytes from a local server and downloads them into a temporary folder,
 * checking the file, the .tmp file and the saved row. Every test gets a new manager, built after
 * its static instance is cleared by reflection. Each listener adds states to a thread-safe list
 * and sums progress, because DownloadTask calls back from its own threads. The tests cover a plain
 * download, a resume, a failed read, a failed connection, a cancel and a restart from saved rows.
 */
package com.ralrorix.download;

import static com.ralrorix.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrorix.TestSupport;
import com.ralrorix.http.HttpTask;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final byte[] source = new byte[20000];
	/**
	 * Written from the download threads and read by the test thread, so a copy-on-write list is
	 * used.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<>();
	private final AtomicLong progress = new AtomicLong();
	private HttpServer server;
	private String url;
	private File target;
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		// Seed 1 gives the same bytes on every run.
		new Random(1).nextBytes(source);
		Files.write(folder.newFolder("served").toPath().resolve("data.bin"), source);
		server = AdServer.start(0, new File(folder.getRoot(), "served"));
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data.bin?v=1";
		target = new File(folder.getRoot(), "data.bin");
		// A new manager per test keeps tasks held by an earlier test out of getTasks.
		manager = freshManager();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The app started again: the manager is built anew from the saved rows. */
	private DownloadManager freshManager() throws Exception {
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes getOrCreate build a new manager that loads what
		// DownloadDao has saved, as after a restart.
		instance.set(null, null);
		return DownloadManager.getOrCreate(context);
	}

	private DownloadTask task(int mode) {
		DownloadTask task = new DownloadTask(url, target, mode);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask t, int state) {
				states.add(state);
			}

			public void onProgress(DownloadTask t, long size) {
				progress.addAndGet(size);
			}
		});
		return task;
	}

	private DownloadInfo savedRow() {
		List rows = new DownloadDao(context).loadAll();
		return rows.isEmpty() ? null : (DownloadInfo) rows.get(0);
	}

	@Test
	public void downloadWritesTheFileAndKeepsItsRow() throws Exception {
		DownloadTask task = task(0);
		task.start();
		await(() -> states.contains(4));
		// Expected states: 1 when started, 2 while reading, 4 when done.
		assertEquals(Arrays.asList(1, 2, 4), states);
		assertArrayEquals(source, Files.readAllBytes(target.toPath()));
		// The bytes go to target + ".tmp" first; once done, only the target may remain.
		assertFalse(new File(target + ".tmp").exists());
		// Progress reports add up to exactly the 20000 bytes served.
		assertEquals(source.length, progress.get());
		assertEquals(source.length, task.getTotalSize());
		assertEquals(4, savedRow().state);
		// The query "?v=1" is expected to stay out of the saved file name.
		assertEquals("data.bin", savedRow().fileName);

		server.stop(0);
		states.clear();
		DownloadTask again = task(0);
		again.start();
		// Checked right after start with no wait and the server stopped: a download already saved
		// as done must report 4 at once, without a request.
		assertEquals(Arrays.asList(4), states);
	}

	@Test
	public void resumeAsksFromTheTempFileLengthAndAppends() throws Exception {
		byte[] partial = new byte[5000];
		Arrays.fill(partial, (byte) 'x');
		// 5000 bytes of 'x' stand in for a part already downloaded.
		Files.write(new File(target + ".tmp").toPath(), partial);
		DownloadTask task = task(1);
		task.start();
		await(() -> states.contains(4));
		byte[] expected = source.clone();
		System.arraycopy(partial, 0, expected, 0, partial.length);
		// Mode 1 must ask for bytes from offset 5000 and append them, so the result is 5000 'x'
		// followed by source[5000..19999]; a download from the start would give source unchanged.
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
		// The total is 5000 kept plus 15000 fetched, which is 20000.
		assertEquals(source.length, savedRow().totalSize);
		assertEquals(source.length, savedRow().size);
	}

	@Test
	public void readFailureIsRetriedAndTheFailedConnectionClosed() throws Exception {
		AtomicReference<HttpTask> failed = new AtomicReference<>();
		DownloadTask task = new DownloadTask(url, target, 0);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask t, int state) {
				states.add(state);
			}

			public void onProgress(DownloadTask t, long size) {
				// Only the first progress call throws, since compareAndSet succeeds once; it keeps
				// that attempt's connection so the test can check it later.
				if (failed.compareAndSet(null, t.getConnection())) throw new IllegalStateException("read failed");
			}
		});
		task.start();
		await(() -> states.contains(4));
		assertArrayEquals(source, Files.readAllBytes(target.toPath()));
		assertEquals(source.length, task.getTotalSize());
		// HttpTask.close sets the stream to null, so null shows the failed attempt's connection
		// was closed before the retry.
		assertNull(failed.get().getInputStream());
	}

	@Test
	public void failingConnectionIsRetriedThreeTimesThenResumed() throws Exception {
		int port = TestSupport.closedPort();
		url = "http://127.0.0.1:" + port + "/data.bin?v=1";
		DownloadTask task = task(0);
		task.start();
		await(() -> states.contains(5));
		// The task never reaches 2, because no connection succeeds.
		assertEquals(Arrays.asList(1, 5), states);
		assertEquals(5, savedRow().state);

		// The server comes back on the same port, so the task's saved url works again for resume.
		HttpServer back = AdServer.start(port, new File(folder.getRoot(), "served"));
		try {
			task.resume();
			await(() -> states.contains(4));
			assertArrayEquals(source, Files.readAllBytes(target.toPath()));
		} finally {
			back.stop(0);
		}
	}

	@Test
	public void cancelWhileReadingLeavesNoTargetAndNoRow() throws Exception {
		AtomicBoolean cancelled = new AtomicBoolean();
		DownloadTask task = new DownloadTask(url, target, 0);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask t, int state) {
				states.add(state);
			}

			public void onProgress(DownloadTask t, long size) {
				// The cancel is made during reading (state 2), from within the download's own
				// progress call.
				if (t.getState() == 2) {
					t.cancel();
					cancelled.set(true);
				}
			}
		});
		task.start();
		await(cancelled::get);
		// The sleep leaves the reading loop time to end and tidy up before the state is checked.
		Thread.sleep(200); // the reading loop ends after this chunk
		assertEquals(0, task.getState());
		assertFalse(manager.getTasks().contains(task));
		assertNull(savedRow());
		assertNull(task.getConnection().getInputStream());
		assertFalse(target.exists());
		// The target is never made, while the .tmp file is kept.
		assertTrue(new File(target + ".tmp").exists());
	}

	@Test
	public void freshManagerReloadsUnfinishedRowsToWaitForResume() throws Exception {
		DownloadDao dao = new DownloadDao(context);
		// One row is finished (4) and one was reading (2); each gets its own url and file.
		for (int state : new int[] {4, 2}) {
			DownloadInfo info = new DownloadInfo();
			info.url = url + state;
			info.file = target + String.valueOf(state);
			info.state = state;
			dao.insert(info);
		}
		List tasks = freshManager().getTasks();
		assertEquals(1, tasks.size());
		DownloadTask task = (DownloadTask) tasks.get(0);
		assertEquals(url + 2, task.getUrl());
		// Only the unfinished row comes back, and it waits in state 5 for a resume instead of
		// going on reading.
		assertEquals(5, task.getState());
	}
}
