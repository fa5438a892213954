/*
 * Checks over Robolectric that AsyncHttpWraper posts form parameters to a real local HTTP server
 * with five headers, and that the reply reaches a TextHttpResponseHandler. A throwaway server from
 * start() turns each request into one line in a queue, which the tests read with a timeout.
 * replyOf() then runs the main looper until the handler has stored the reply. The first test
 * expects the TOKEN header to follow the saved token only after refreshToken().
 */
package com.wellavex.xueshenggongkaike.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;
import com.music.app.utils.Constants;
import com.music.app.utils.SharedUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpWraperTest {

	/** Starts a server that notes each request's headers and body in seen and answers {"code":1}. */
	private static HttpServer start(final LinkedBlockingQueue<String> seen) throws IOException {
		// Port 0 lets the system pick a free port, read back through getAddress(), so runs never
		// collide on a fixed port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Headers h = exchange.getRequestHeaders();
				InputStream in = exchange.getRequestBody();
				// The "\A" delimiter makes the whole request body one token.
				String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				// DEVICE and PLATFORM are joined with no space between them, so the expected lines
				// begin with both values run together.
				seen.add(h.getFirst("DEVICE") + h.getFirst("PLATFORM") + " " + h.getFirst("BUILDVERSION") + " "
						+ h.getFirst("SIGNATURE") + " " + h.getFirst("TOKEN") + " " + body);
				byte[] reply = "{\"code\":1}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Lets the main looper hand on the reply, and gives what the handler got. */
	private static String replyOf(String[] reply) throws InterruptedException {
		// Waits at most 100 rounds of 20 ms, about 2 s, and returns null if the reply never comes,
		// which fails the assertion.
		for (int i = 0; i < 100 && reply[0] == null; i++) {
			Thread.sleep(20);
			// Robolectric holds callbacks posted to the main looper until it is idled, so
			// onSuccess cannot run without this step.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reply[0];
	}

	@Test
	public void postsParamsWithTheFiveHeadersAndTakesUpANewToken() throws Exception {
		final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		HttpServer server = start(seen);
		try {
			Context context = RuntimeEnvironment.getApplication();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x";
			final String[] reply = new String[1];
			TextHttpResponseHandler handler = new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					reply[0] = responseString;
				}
			};
			Constants.PermitCode = "permit";
			SharedUtils.saveToken(context, "old");
			AsyncHttpWraper.refreshToken();
			AsyncHttpWraper.requestHttpPost(url, Collections.singletonMap("id", "5"), handler);
			// poll returns null after 10 s instead of blocking forever, so a request that never
			// arrives fails the test.
			assertEquals("32 1.0 permit old id=5", seen.poll(10, TimeUnit.SECONDS));

			SharedUtils.saveToken(context, "new");
			AsyncHttpWraper.refreshToken();
			AsyncHttpWraper.requestHttpPost(url, Collections.singletonMap("id", "6"), handler);
			assertEquals("32 1.0 permit new id=6", seen.poll(10, TimeUnit.SECONDS));
			assertEquals("{\"code\":1}", replyOf(reply));
		} finally {
			// Stopping with no delay frees the port even when an assertion above has failed.
			server.stop(0);
		}
	}

	@Test
	public void aReplyReachesItsHandlerThoughNothingElseHoldsIt() throws Exception {
		HttpServer server = start(new LinkedBlockingQueue<String>());
		try {
			final String[] reply = new String[1];
			AsyncHttpWraper.requestHttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/api/x",
					Collections.singletonMap("id", "5"), new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							reply[0] = responseString;
						}
					});
			// the reply waits on the main looper while the collector runs
			Thread.sleep(1000);
			// Two collections give a handler that is only weakly reachable the chance to be
			// cleared before the reply is delivered.
			System.gc();
			System.gc();
			assertEquals("{\"code\":1}", replyOf(reply));
		} finally {
			server.stop(0);
		}
	}
}
