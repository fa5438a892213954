/*
 * Runs DownloadManager against a local HttpServer that serves a 300000-byte body in paced chunks
 * and honours byte ranges, checking completion, the 404 error path, and pause followed by resume
 * from the bytes already written. Listener callbacks are recorded as strings in events, which
 * waitFor polls while draining the main looper. The handler stores the last Range header for the
 * resume check.
 */
package com.music.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.music.app.Singletons;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	/**
	 * Filled with (byte) i in setUp so every offset holds a known value and a misplaced chunk
	 * changes the content.
	 */
	private final byte[] body = new byte[300000];
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String lastRange;
	private Context context;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		context = RuntimeEnvironment.getApplication();
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port; base takes the real one after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean found = exchange.getRequestURI().getPath().equals("/lesson.mp3");
				String range = exchange.getRequestHeaders().getFirst("Range");
				lastRange = range;
				// Stripping every non-digit turns "bytes=80000-" into 80000, the offset to resume
				// from; no header means 0.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// Only /lesson.mp3 exists: 200 with the full length, or 206 with what remains
				// after the offset; other paths get 404 with -1, meaning no body.
				exchange.sendResponseHeaders(found ? (range == null ? 200 : 206) : 404, found ? body.length - from : -1);
				OutputStream out = exchange.getResponseBody();
				// 10000-byte chunks 25 ms apart take about 750 ms for the whole body, long enough
				// to pause a download part way.
				for (int i = from; found && i < body.length; i += 10000) {
					out.write(body, i, Math.min(10000, body.length - i));
					out.flush();
					sleep(25);
				}
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private DownloadManager manager() {
		DownloadManager manager = DownloadManager.getInstance(context, 3);
		manager.addDownloadListener(new DownloadListener() {
			public void onStart(DownloadRequest r) { events.add("start"); }
			public void onError(DownloadRequest r) { events.add("error"); }
			// Logged as downloaded/total so the final 300000/300000 report can be matched exactly.
			public void onProgress(DownloadRequest r) { events.add("progress " + r.getDownloadSize() + "/" + r.getTotalSize()); }
			public void onComplete(DownloadRequest r) { events.add("complete"); }
		});
		return manager;
	}

	private void waitFor(String event) {
		// Up to 200 polls of 50 ms (10 s), idling the main looper so work posted there can run;
		// the failure message prints every recorded event.
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events.toString(), events.contains(event));
	}

	@Test
	public void downloadCompletesIntoItsFileAndIsKeptInTheQueue() throws Exception {
		File dest = new File(context.getCacheDir(), "music/lesson.mpd");
		DownloadRequest request = new DownloadRequest(base + "/lesson.mp3", dest.getPath());
		request.setTitle("lesson");
		request.setExtraValue("12");
		manager().enqueue(request);
		waitFor("complete");
		assertEquals("start", events.get(0));
		assertTrue(events.toString(), events.contains("progress " + body.length + "/" + body.length));
		assertArrayEquals(body, Files.readAllBytes(dest.toPath()));

		// After the reset, the manager from getInstance must still find the finished request by
		// its extra value, with status, title and equality to the original intact.
		Singletons.reset();
		DownloadManager manager = DownloadManager.getInstance(context, 3);
		List<DownloadRequest> done = manager.query("extra_value==?", new String[] { "12" }, null);
		assertEquals(1, done.size());
		assertEquals("status_complete", done.get(0).getDownloadStatus());
		assertEquals("lesson", done.get(0).getTitle());
		assertEquals(request, done.get(0));

		// Deleting drops the entry from the queue but leaves the downloaded file in place.
		manager.delete(done.get(0));
		assertEquals(0, manager.query(null, null, null).size());
		assertTrue("a finished file stays for its reader", dest.exists());
	}

	@Test
	public void missingSourceEndsInError() {
		DownloadManager manager = manager();
		DownloadRequest request = new DownloadRequest(base + "/gone.mp3", context.getCacheDir() + "/gone.mpd");
		manager.enqueue(request);
		// The 404 surfaces both as an error event and as a stored status_error.
		waitFor("error");
		assertEquals("status_error", manager.query("status!='status_complete'", null, null).get(0).getDownloadStatus());
	}

	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		DownloadManager manager = manager();
		File dest = new File(context.getCacheDir(), "paused.mpd");
		DownloadRequest request = new DownloadRequest(base + "/lesson.mp3", dest.getPath());
		manager.enqueue(request);
		waitFor("start");
		// About 200 ms at 10000 bytes per 25 ms leaves roughly 80000 of 300000 bytes written when
		// pause is called.
		sleep(200);
		manager.pause(request);
		// Gives the transfer time to stop before the status and file length are read.
		sleep(150);
		assertEquals("status_pause", manager.query(null, null, null).get(0).getDownloadStatus());
		long kept = dest.length();
		assertTrue(kept > 0 && kept < body.length);
		// Enqueueing the same paused request resumes it; the Range sent must start exactly at the
		// kept length, and the joined file must equal the body byte for byte.
		manager.enqueue(request);
		waitFor("complete");
		assertEquals("bytes=" + kept + "-", lastRange);
		assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
	}
}
