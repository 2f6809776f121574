/*
 * Checks the app's entry points: the launcher starts StartActivity, whose grid lists the app's own
 * album newest first; both StartActivity and MainActivity send the same camera capture and gallery
 * pick requests; and with external storage unmounted the temporary photo moves into the app's own
 * files.
 */
package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenvolin.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	Fixtures.Media media;

	@Before
	public void setUp() {
		// Each test starts with mounted storage and an empty media table.
		media = Fixtures.device();
	}

	@Test
	public void launcherStartShowsTheAlbumNewestFirst() {
		String album = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		// Two album rows and a newer Camera row: only the album rows may appear, the one taken at
		// 2000 before the one at 1000.
		media.add("/sdcard/Pictures/old.jpg", album, 1000);
		media.add("/sdcard/DCIM/other.jpg", "Camera", 3000);
		media.add("/sdcard/Pictures/new.jpg", album, 2000);
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher intent within this package shows StartActivity is declared as a
		// launcher entry before the screen is built from that intent.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> launchers = new ArrayList<>();
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0))
			launchers.add(entry.activityInfo.name);
		assertTrue(launchers.contains(StartActivity.class.getName()));
		launcher.setClassName(app, StartActivity.class.getName());

		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();

		ListAdapter grid = ((GridView) start.findViewById(R.id.gridView1)).getAdapter();
		assertEquals(2, grid.getCount());
		assertEquals("/sdcard/Pictures/new.jpg", grid.getItem(0));
		assertEquals("/sdcard/Pictures/old.jpg", grid.getItem(1));
	}

	@Test
	public void addDialogSendsTheCameraAndGalleryRequests() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.btnAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		// The dialog's item texts must read exactly so, spelling included.
		assertEquals("Take Photo|Choose from Gallary|Cancel", items.getItem(0) + "|" + items.getItem(1) + "|" + items.getItem(2));

		// Item 0 sends the camera request and item 1 the gallery pick.
		shadowOf(dialog).clickOnItem(0);
		assertCameraRequest(start);
		start.findViewById(R.id.btnAdd).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Intent.ACTION_PICK, shadowOf(start).getNextStartedActivity().getAction());
	}

	@Test
	public void mainActivityButtonsSendTheCameraAndGalleryRequests() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each button must lie wholly inside the window's height, so it is reachable on screen.
		int windowHeight = main.getWindow().getDecorView().getHeight();
		for (int id : new int[] { R.id.btnCamera, R.id.btnGallery }) {
			int[] at = new int[2];
			main.findViewById(id).getLocationInWindow(at);
			assertTrue(at[1] >= 0 && at[1] + main.findViewById(id).getHeight() <= windowHeight);
		}
		main.findViewById(R.id.btnCamera).performClick();
		assertCameraRequest(main);
		main.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery pick is limited to image types.
		assertEquals("image/*", pick.getType());
	}

	@Test
	public void unmountedStorageKeepsTheTempPhotoInTheAppsOwnFiles() {
		// Storage is unmounted before either screen starts, so both see it that way.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp_photo.jpg");
		Robolectric.buildActivity(StartActivity.class).setup();
		// The temp photo then lives under getFilesDir, and the camera is told to write there.
		assertEquals(temp, Utils.mTempFile);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCamera).performClick();
		assertEquals(Uri.fromFile(temp), shadowOf(main).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	static void assertCameraRequest(Activity activity) {
		// The capture intent must point EXTRA_OUTPUT at the current temp file, named
		// temp_photo.jpg wherever it lives.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(Utils.mTempFile), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("temp_photo.jpg", Utils.mTempFile.getName());
	}
}
