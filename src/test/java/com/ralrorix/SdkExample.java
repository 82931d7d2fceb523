/*
 * The SDK runs inside the app in two steps. First, a download polls until it reaches state 4 or 5.
 * Then the push settings are saved, the calculator is exited through its menu, and the service
 * start it records is run by hand. Last, the test waits for the notification that the service
 * posts from its worker thread.
 */
package com.ralrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralrorix.ad.MainService;
import com.ralrorix.ad.PushConfig;
import com.ralrorix.download.DownloadListener;
import com.ralrorix.download.DownloadManager;
import com.ralrorix.download.DownloadTask;

import org.galdedex.calc.CalcActivity;
import org.galdedex.calc.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The SDK inside the app, against the stand-in server (stubs/server): downloads -Dfile from it,
 * then leaves the calculator by its Exit menu, which starts the push service, and prints the
 * notification that the service posts. Not a test: run it by name,
 *   mvn -q test -Dtest=SdkExample -Dserver=http://127.0.0.1:8080 -Dfile=NAME
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String server = System.getProperty("server");
		File file = new File("target", System.getProperty("file"));
		// Deleting the file first keeps a copy from an earlier run from counting as this download.
		file.delete();

		// Makes sure the manager exists for the application before any task is started.
		DownloadManager.getOrCreate(app);
		// Mode 0 starts from nothing, as opposed to mode 1, which DownloadTaskTest uses to
		// continue from the .tmp file.
		DownloadTask task = new DownloadTask(server + "/" + file.getName() + "?from=example", file, 0);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask t, int state) {
				System.out.println("download state " + state);
			}

			public void onProgress(DownloadTask t, long size) {
				System.out.println("  read " + size + " bytes, " + t.getDownloadedSize() + " of " + t.getTotalSize());
			}
		});
		task.start();
		// 4 is the finished state and 5 the one that DownloadTaskTest expects after a failed
		// connection; either ends the wait, which lasts at most 200 × 50 ms = 10 s.
		TestSupport.await(() -> task.getState() == 4 || task.getState() == 5);
		System.out.println(file + ": " + file.length() + " bytes");

		PushConfig.setServer(app, server + "/push");
		PushConfig.setCooId(app, "example-developer");
		ActivityController<CalcActivity> calc = Robolectric.buildActivity(CalcActivity.class).setup();
		shadowOf(calc.get()).clickMenuItem(R.id.item_exit);
		// CalcActivityTest reads the started service after destroy, so the lifecycle is driven
		// that far before the intent is taken.
		calc.pause().stop().destroy();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records the start; this runs onCreate and then onStartCommand with
		// flags 0 and start id 1, which dispatches the request.
		Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.await(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
	}
}
