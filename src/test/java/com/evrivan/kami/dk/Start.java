package com.evrivan.kami.dk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher would, in Robolectric, with the update-server stand-in
 * (stubs/update) serving on 127.0.0.1:18080, and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static HttpServer serve(Path root) throws IOException {
		// The port is fixed at 18080, the one the tests expect the version address to use. A
		// backlog of 0 lets the system pick the queue length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			// The request path minus its leading slash is resolved under root, so /version/DK-A
			// reads root/version/DK-A.
			byte[] body = Files.readAllBytes(root.resolve(exchange.getRequestURI().getPath().substring(1)));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Waits for the version check's log line, then runs what it posted. */
	static String awaitVersionCheck() throws InterruptedException {
		// The check runs on its own thread, so this polls up to 250 × 20 ms = 5 s for its log
		// line. If no line arrives, get(0) below throws.
		for (int i = 0; i < 250 && ShadowLog.getLogsForTag("versionUp").isEmpty(); i++) {
			Thread.sleep(20);
		}
		// Runs the dialog offer that the check posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("versionUp").get(0).msg;
	}

	@Test
	public void start() throws Exception {
		// Sends every log line to standard output.
		ShadowLog.stream = System.out;
		HttpServer server = serve(Paths.get("stubs/update"));
		try {
			View splash = Robolectric.buildActivity(kami.class).setup().get().getFramelayout().getChildAt(0);
			System.out.println("splash shown: " + (splash.getVisibility() == View.VISIBLE));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			System.out.println("2 s later, splash shown: " + (splash.getVisibility() == View.VISIBLE));
			awaitVersionCheck();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		} finally {
			server.stop(0);
		}
	}
}
