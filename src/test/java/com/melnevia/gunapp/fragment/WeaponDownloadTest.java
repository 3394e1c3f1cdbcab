/*
 * Runs the weapon version check and download against a local HTTP server that serves files from
 * stubs/content-server. The server holds each answer behind a latch that a test may close. Under
 * the /nozip/ prefix, the server refuses everything except the version files. The tests follow a
 * tap from downloading to ready to opening the weapon screen. They also cover missing storage and
 * a check that ends after the menu is destroyed, and they call AsyncWeaponDownloader directly to
 * see which result each failure gives.
 */
package com.melnevia.gunapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnevia.gunapp.AppTestSupport;
import com.melnevia.gunapp.GifDecoderView;
import com.melnevia.gunapp.GunAppApplication;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.activity.GunAppActivity;
import com.melnevia.gunapp.activity.MainMenuActivity;
import com.melnevia.gunapp.loader.AsyncWeaponDownloader;
import com.melnevia.gunapp.model.Weapon;
import com.melnevia.gunapp.model.WeaponDownloadResponse;
import com.melnevia.gunapp.model.WeaponDownloadResult;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the version check and download against the content server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WeaponDownloadTest {
	private static HttpServer server;
	/**
	 * A count of 0 lets every request through at once. A test swaps in a latch of 1 to hold the
	 * answers until it counts down. The field is volatile so the server thread sees the new latch.
	 */
	private static volatile CountDownLatch gate = new CountDownLatch(0);

	@BeforeClass
	public static void startContentServer() throws Exception {
		// Port 0 lets the system pick a free port. The real port is read back with getAddress when
		// the property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Each answer waits while a test holds the gate. Under /nozip/ only the version files are served.
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The request /nozip/versions/5.8/Colt1911.zip maps to
			// stubs/content-server/versions/5.8/Colt1911.zip. It gets a 404 anyway, because it
			// doesn't end in .ver.
			File file = new File("stubs/content-server" + path.replaceFirst("^/nozip/", "/"));
			if (file.isFile() && (path.endsWith(".ver") || !path.startsWith("/nozip/"))) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		// Points the app's content URL at this server's port.
		System.setProperty("gunapp.content.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/versions/5.8/");
	}

	@AfterClass
	public static void stopContentServer() {
		server.stop(0);
	}

	private static boolean showsGif(ListView list) {
		ViewGroup container = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.downloading_container);
		// Exactly one child must be in the row's downloading container, and it must be a
		// GifDecoderView.
		return container.getChildCount() == 1 && container.getChildAt(0) instanceof GifDecoderView;
	}

	@Test
	public void newerWeaponIsDownloadedThenOpened() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);
		Weapon colt = (Weapon) list.getAdapter().getItem(0);
		String content = ((GunAppApplication) activity.getApplication()).getPathForContent();

		AppTestSupport.tap(list, 0);
		// The tap sets downloading at once and shows the GIF. Once the weapon is ready, the
		// archive and its unpacked XML are in the content folder and version 3 is stored under
		// Colt1911.
		assertTrue(colt.isDownloading());
		assertTrue(showsGif(list));
		AppTestSupport.waitFor(colt::isReady);
		assertTrue(!colt.isDownloading());
		assertTrue(showsGif(list));
		assertTrue(new File(content, "Colt1911.zip").isFile());
		assertTrue(new File(content, "Colt1911.xml").isFile());
		assertEquals(3, activity.getSharedPreferences("GunAppPrefs", 0).getInt("Colt1911", 0));

		// A second tap on a ready weapon finishes the menu and starts the weapon screen with the
		// XML name as its extra.
		AppTestSupport.tap(list, 0);
		AppTestSupport.waitFor(activity::isFinishing);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GunAppActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Colt1911", started.getStringExtra("com.lfagames.lfasdk.WeaponXmlName"));
	}

	@Test
	public void newerWeaponWithoutStorageShowsTheExternalMemoryDialog() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);
		// Storage is removed after the list has loaded, so only the download step meets it, and
		// the weapon never becomes ready.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		AppTestSupport.tap(list, 0);
		AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ExternalMemoryUnavailable") != null);
		assertTrue(!((Weapon) list.getAdapter().getItem(0)).isReady());
	}

	@Test
	public void checkEndingAfterTheMenuClosedStillStoresTheVersion() {
		ActivityController<MainMenuActivity> controller = AppTestSupport.startMainMenu();
		MainMenuActivity activity = controller.get();
		// The gate holds the server's answer until the menu has been destroyed. The version still
		// reaches the preferences, so storing it doesn't depend on the activity being alive.
		gate = new CountDownLatch(1);
		AppTestSupport.tap(AppTestSupport.loadedList(activity, 0), 0);
		controller.pause().stop().destroy();
		gate.countDown();
		AppTestSupport.waitFor(() -> activity.getSharedPreferences("GunAppPrefs", 0).getInt("Colt1911", 0) == 3);
	}

	@Test
	public void withoutServerOrArchiveOnlyAStoredVersionOpens() throws Exception {
		String noArchive = "http://127.0.0.1:" + server.getAddress().getPort() + "/nozip/versions/5.8/Colt1911.zip";
		String folder = Files.createTempDirectory("content").toString();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With a stored version of 0, a refused archive gives the no-connection result even though
		// the version file is served.
		WeaponDownloadResponse failed = new AsyncWeaponDownloader(RuntimeEnvironment.getApplication(), noArchive, folder, "Colt1911", 0).loadInBackground();
		assertEquals(WeaponDownloadResult.RESULT_NO_INTERNET_CONNECTION, failed.getWeaponDownloadResult());

		String noServer = "http://127.0.0.1:1/versions/5.8/Colt1911.zip";
		WeaponDownloadResponse none = new AsyncWeaponDownloader(RuntimeEnvironment.getApplication(), noServer, "", "Colt1911", 0).loadInBackground();
		assertEquals(WeaponDownloadResult.RESULT_NO_INTERNET_CONNECTION, none.getWeaponDownloadResult());

		// With no server but a stored version of 2, the weapon counts as current and version 2 is
		// reported.
		WeaponDownloadResponse stored = new AsyncWeaponDownloader(RuntimeEnvironment.getApplication(), noServer, "", "Colt1911", 2).loadInBackground();
		assertEquals(WeaponDownloadResult.RESULT_WEAPON_IS_CURRENT, stored.getWeaponDownloadResult());
		assertEquals(2, stored.getDownloadedVersion());
	}
}
