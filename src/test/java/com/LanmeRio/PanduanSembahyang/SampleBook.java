package com.LanmeRio.PanduanSembahyang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sample book of stubs/book: serves it over loopback on the port that the app's settings name, as the content
 * server does (the files in failing are answered with an error), and opens the app's screens on it.
 */
public class SampleBook extends ExternalResource {

	/**
	 * Both collections are synchronized because the server's handler threads write to them while
	 * the test thread reads.
	 */
	final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
	final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		// LocalBroadcastManager keeps one instance, with its receivers, for the whole run: each test starts anew
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Listens on the port of the app's own IndexLink, so the app's requests reach this server.
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.IndexLink)).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// Drops the leading slash. For example, /images/page1.png becomes images/page1.png
			// under stubs/book.
			String name = exchange.getRequestURI().getPath().substring(1);
			requested.add(name);
			byte[] body = failing.contains(name) ? null : Files.readAllBytes(file(name));
			// A failing name gets status 500, and a length of -1 sends no body.
			exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@Override
	protected void after() {
		// A delay of 0 frees the port at once for the next test's server.
		server.stop(0);
	}

	static Path file(String name) {
		return Paths.get("stubs/book", name);
	}

	static String text(String name) {
		try {
			return new String(Files.readAllBytes(file(name)), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static String imageUrl(int page) {
		return RuntimeEnvironment.getApplication().getString(R.string.ImageBaseLink) + "page" + page + ".png";
	}

	/** Puts page n's image in the app's cache, as a finished download leaves it. */
	public static void cache(int page) throws IOException {
		// Files.copy without a replace option throws if the file is already there, so a page can
		// be cached only once per test.
		Files.copy(file("images/page" + page + ".png"), new MemoryData(RuntimeEnvironment.getApplication()).getimageFile(imageUrl(page)).toPath());
	}

	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The index screen as SplashActivity opens it with the sample book. */
	public static IndexActivity openIndex() {
		return indexScreen().setup().get();
	}

	static ActivityController<IndexActivity> indexScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)
				.putExtra("Indexdata", text("index.json")).putExtra("Pagedata", text("pages.json"));
		return Robolectric.buildActivity(IndexActivity.class, intent);
	}

	/** The book screen as IndexActivity opens it at a page index. */
	public static BookShowActivity openBook(int pageNo) {
		return bookScreen(pageNo).setup().get();
	}

	static ActivityController<BookShowActivity> bookScreen(int pageNo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookShowActivity.class)
				.putExtra("PageNo", pageNo).putExtra("data", text("pages.json"));
		return Robolectric.buildActivity(BookShowActivity.class, intent);
	}
}
