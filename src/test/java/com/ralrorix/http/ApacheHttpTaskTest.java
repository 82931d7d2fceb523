/*
 * Runs ApacheHttpTask through TaskDispatcher against a local server, a closed port and a socket
 * that never answers. The dispatch helper stores each state the callback receives, and on 200 it
 * also keeps the headers and body. The tests check the order of states, the -3 and -4 failures, a
 * race between dispatch and the worker's empty queue, and cancel during a pending answer.
 */
package com.ralrorix.http;

import static com.ralrorix.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralrorix.TestSupport;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApacheHttpTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> states = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private volatile Map headers;
	/**
	 * Both are set in the callback on the worker thread and read by the test thread after await,
	 * so they are volatile.
	 */
	private volatile byte[] body;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	private HttpTask dispatch(String url) {
		HttpTask task = new ApacheHttpTask(context, new RequestParams(url));
		task.setCallback(new TaskCallback() {
			public void onTaskFinished(HttpTask t, int code) {
				// Headers and body are taken before 200 is added to states, so once three states
				// are seen both are already in place.
				if (code == 200) {
					headers = t.getHeaders();
					body = read(t.getInputStream());
				}
				states.add(code);
			}
		});
		new TaskDispatcher().dispatch(task);
		return task;
	}

	private static byte[] read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1; ) out.write(b);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void requestRunsOnTheWorkerAndReportsEachState() throws Exception {
		Files.write(folder.getRoot().toPath().resolve("a.txt"), "hello".getBytes());
		server = AdServer.start(0, folder.getRoot());
		dispatch("http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt");
		await(() -> states.size() == 3);
		// Expected order: -1 when queued, -2 when connecting, then the response code.
		assertEquals(List.of(-1, -2, 200), states);
		assertArrayEquals("hello".getBytes(), body);
		// Lookups go through the case-insensitive TreeMap that setResponseHeaders builds, so the
		// server's header case does not matter; 5 is the length of "hello".
		assertEquals("a.txt", headers.get("filename"));
		assertEquals("5", headers.get("Content-Length"));
	}

	@Test
	public void unreachableServerGivesMinusThreeWithTheException() throws Exception {
		HttpTask task = dispatch("http://127.0.0.1:" + TestSupport.closedPort() + "/a.txt");
		await(() -> states.size() == 3);
		assertEquals(List.of(-1, -2, -3), states);
		// The connect failure is kept through setException next to state -3.
		assertNotNull(task.getException());
	}

	@Test
	public void noNetworkGivesMinusFour() throws Exception {
		// With no active network, HttpTask.isNetworkAvailable returns false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dispatch("http://127.0.0.1:1/a.txt");
		await(() -> states.size() == 2);
		// No -2 appears, so the network check comes before any connect.
		assertEquals(List.of(-1, -4), states);
	}

	@Test
	public void taskDispatchedAsTheWorkerFindsTheQueueEmptyStillRuns() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TaskDispatcher dispatcher = new TaskDispatcher();
		// Each task waits for -4 before the next one is dispatched, so each arrives just as the
		// worker has emptied its queue; 2000 rounds make a lost task likely to show.
		for (int i = 0; i < 2000; i++) {
			HttpTask task = new ApacheHttpTask(context, new RequestParams("http://127.0.0.1:1/a.txt"));
			dispatcher.dispatch(task);
			// Spins up to 1_000_000_000 ns, that is one second, per task.
			for (long end = System.nanoTime() + 1_000_000_000L; task.getState() != -4 && System.nanoTime() < end; ) {
				Thread.onSpinWait();
			}
			assertEquals("task " + i, -4, task.getState());
		}
	}

	@Test
	public void cancelShutsDownARequestWaitingForItsAnswer() throws Exception {
		// The server socket accepts the connection but never writes, so the request waits for its
		// answer.
		try (ServerSocket silent = new ServerSocket(0)) {
			HttpTask task = dispatch("http://127.0.0.1:" + silent.getLocalPort() + "/a.txt");
			try (Socket peer = silent.accept()) {
				InputStream request = peer.getInputStream();
				// Reading one byte proves that the request was sent before cancel.
				request.read(); // the request is sent; its answer never comes
				task.cancel();
				// Checked right after cancel, with no wait: the -3 is set before cancel returns.
				assertEquals(-3, task.getState());
				// The loop below ends on -1 when the client closes the socket; if the socket stays
				// open, the 5000 ms timeout makes read throw and the test fail.
				peer.setSoTimeout(5000);
				while (request.read() != -1) ; // ends once the client has closed the connection
			}
		}
	}
}
