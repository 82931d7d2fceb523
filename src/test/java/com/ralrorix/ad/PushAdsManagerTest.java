/*
 * Drives the push path end to end on a local server. The receive helper saves the server and the
 * developer id, asks PushAdsManager for a message, checks that MainService is the service started,
 * and runs that service as Android would. The tests then look at the notification manager's
 * shadow: one notification naming the id, none when the server cannot be reached. A last test
 * checks that stopping push stops MainService.
 */
package com.ralrorix.ad;

import static com.ralrorix.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrorix.TestSupport;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAdsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Receives a push as an app does, and runs the service that it starts as Android would. */
	private void receive(String server) {
		PushConfig.setServer(app, server);
		// The id set here is the one the server echoes back in
		// pushMessageIsPostedAsANotificationNamingTheId.
		PushAdsManager.getInstance().setCooId(app, "dev42");
		PushAdsManager.getInstance().receivePushMessage(app, true);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
		// The start is only recorded until the service is built and started here, so without this
		// step no request is sent.
		Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void pushMessageIsPostedAsANotificationNamingTheId() throws Exception {
		HttpServer server = AdServer.start(0, folder.getRoot());
		try {
			receive("http://127.0.0.1:" + server.getAddress().getPort() + "/push");
			// Posting happens on the dispatcher's worker thread, so the test polls instead of
			// checking at once.
			await(() -> shadowOf(notifications).size() == 1);
			Notification n = shadowOf(notifications).getAllNotifications().get(0);
			String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			// The server is expected to copy the request's cooid and debug values into the text,
			// which proves both query parameters arrived.
			assertTrue(text, text.contains("dev42") && text.contains("debug"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerPostsNothing() throws Exception {
		// Nothing listens on the port, so the task ends at -3 and onTaskFinished returns before
		// reading anything.
		receive("http://127.0.0.1:" + TestSupport.closedPort() + "/push");
		// A failure has no event to wait for, so a fixed second gives the worker time to finish
		// before the count is checked.
		Thread.sleep(1000);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void stopPushMessageStopsTheService() {
		// Expected to reach stopService for MainService, which the application shadow records.
		PushAdsManager.getInstance().stopPushMessage(app);
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
