/*
 * Robolectric tests for OnlineImageActivity, the background picker. Setup places one local image
 * in a Downloaded folder under the app's files dir. open starts an HTTP server from
 * Fixtures.backgrounds before building the activity, whose grid lists that image and then the
 * server's thumbnails. Tests tap grid positions and check the "mPath" result, the downloaded
 * bytes, the toasts for a broken download or no network, and cancel on back. The last test drives
 * URLsearch directly through an index file named by a system property.
 */
package com.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenvolin.autophotobackgroundchanger.Fixtures;
import com.fenvolin.autophotobackgroundchanger.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OnlineImageActivityTest {
	HttpServer server;
	File downloaded;

	@Before
	public void setUp() throws Exception {
		Fixtures.device();
		downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Downloaded/mine.png");
		downloaded.getParentFile().mkdirs();
		Files.copy(new File("stubs/backgrounds/full/sand.png").toPath(), downloaded.toPath());
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/**
	 * Stores the server in the field that tearDown stops. The test that passes breakFull true
	 * expects the full-image download to fail.
	 */
	OnlineImageActivity open(boolean breakFull) throws Exception {
		server = Fixtures.backgrounds(breakFull);
		OnlineImageActivity online = Robolectric.buildActivity(OnlineImageActivity.class).setup().get();
		Fixtures.settle();
		return online;
	}

	static void tap(Activity online, int position) throws Exception {
		GridView grid = (GridView) online.findViewById(R.id.gridView1);
		// A null view is enough to run the grid's item-click handling for that position, and
		// settle follows before any result is read.
		grid.performItemClick(null, position, position);
		Fixtures.settle();
	}

	@Test
	public void gridListsDownloadedBackgroundsFirstThenTheServersThumbnails() throws Exception {
		ListAdapter grid = ((GridView) open(false).findViewById(R.id.gridView1)).getAdapter();
		// Expected thumbnail URLs use the port the server actually bound, so they match whichever
		// port it got.
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb/";
		String[] expected = { "file://" + downloaded.getAbsolutePath(), base + "sky.png", base + "grass.png", base + "sand.png" };
		assertEquals(expected.length, grid.getCount());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], ((HsItem) grid.getItem(i)).path);
	}

	@Test
	public void tapOnAThumbnailDownloadsTheFullImageAndReturnsItsPath() throws Exception {
		OnlineImageActivity online = open(false);
		// Position 2 is grass.png: 0 is mine.png, 1 is sky, 2 is grass. The full image must land
		// beside mine.png as grass.png, byte for byte equal to the bundled full grass image.
		tap(online, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
		String path = shadowOf(online).getResultIntent().getStringExtra("mPath");
		assertEquals(new File(downloaded.getParentFile(), "grass.png").getPath(), path);
		assertArrayEquals(Files.readAllBytes(new File("stubs/backgrounds/full/grass.png").toPath()), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void tapOnADownloadedBackgroundReturnsItsPlainPath() throws Exception {
		OnlineImageActivity online = open(false);
		tap(online, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
		assertEquals(downloaded.getAbsolutePath(), shadowOf(online).getResultIntent().getStringExtra("mPath"));
	}

	@Test
	public void brokenDownloadSaysSo() throws Exception {
		OnlineImageActivity online = open(true);
		// Position 1 is sky.png. With the broken server a toast reports the interruption and no
		// sky.png is left in Downloaded.
		tap(online, 1);
		assertEquals("Download Interrupted", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(downloaded.getParentFile(), "sky.png").exists());
	}

	@Test
	public void offlineStartSaysSoListsTheDownloadedAndBackCancels() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the activity must toast, list only the one downloaded image and
		// still let it be picked.
		shadowOf(cm).setActiveNetworkInfo(null);
		OnlineImageActivity online = open(false);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((GridView) online.findViewById(R.id.gridView1)).getAdapter().getCount());
		tap(online, 0);
		assertEquals(downloaded.getAbsolutePath(), shadowOf(online).getResultIntent().getStringExtra("mPath"));

		// Back after the earlier pick must leave RESULT_CANCELED, replacing the RESULT_OK set by
		// the tap.
		online.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(online).getResultCode());
	}

	@Test
	public void urlSearchResolvesIndexLinesAgainstTheIndexAddress() throws Exception {
		File index = new File(RuntimeEnvironment.getApplication().getCacheDir(), "site/sets/index.txt");
		index.getParentFile().mkdirs();
		// The lines resolve against the directory of the index address. "thumb/a.png" becomes dir
		// + "thumb/a.png". The empty line is skipped. "../b/thumb.png" goes up out of sets/ to
		// site/b/thumb.png. "/c.png" becomes file:/c.png. The http line stays as written.
		Files.write(index.toPath(), "thumb/a.png\n\n../b/thumb.png\n/c.png\nhttp://other.test/d.png\n".getBytes());
		// URLsearch reads the index address from this property, so the test points it at the local
		// file's URI.
		System.setProperty(URLsearch.INDEX_PROPERTY, index.toURI().toString());
		String dir = index.getParentFile().toURI().toString();

		String[] urls = new URLsearch().getThumbnailUrls();
		assertArrayEquals(new String[] { dir + "thumb/a.png", dir.replace("sets/", "") + "b/thumb.png", "file:/c.png", "http://other.test/d.png" }, urls);
	}
}
