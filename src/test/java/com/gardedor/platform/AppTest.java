package com.gardedor.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.gardedor.platform.utils.SPUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Runs the app in Robolectric against the server stand-in, started on the port of the app's
 * server_url setting before the application is created, so its home-data preload reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(8090);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs body with no server on the port, then brings the stand-in back. */
	protected static void withoutServer(Runnable body) throws IOException {
		stopServer();
		try {
			body.run();
		} finally {
			server = BackendServer.start(8090);
		}
	}

	/** Runs body while every request on the port gets a page that is not JSON, as an error page. */
	protected static void withErrorPage(Runnable body) throws IOException {
		withReply("<html>502 Bad Gateway</html>", body);
	}

	/** Runs body while every request on the port gets that reply, then brings the stand-in back. */
	protected static void withReply(String reply, Runnable body) throws IOException {
		withReply(reply, new ArrayList<>(), body);
	}

	/** As withReply(reply, body), adding the query of each request to asked. */
	protected static void withReply(String reply, List<String> asked, Runnable body) throws IOException {
		withoutServer(() -> {
			HttpServer page;
			try {
				page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8090), 0);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			page.createContext("/", ex -> {
				asked.add(ex.getRequestURI().getRawQuery());
				byte[] b = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			page.start();
			try {
				body.run();
			} finally {
				page.stop(0);
			}
		});
	}

	/** Lets answers still on their way arrive, so none reaches the next test. */
	@After
	public void letAnswersArrive() {
		settle();
	}

	/** Runs the main looper for a while, while the network threads answer. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Runs the main looper until cond holds, while the network threads answer. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with that text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Saves the login of a seeded user as LoginPresenter does. */
	protected static void loginAs(String uid, String phone, String flag) {
		SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication());
		sp.setUID(uid);
		sp.setTelephone(phone);
		sp.setDiagnosis(flag);
		sp.setHang_Number(flag);
		sp.setPhy_Exam(flag);
	}
}
