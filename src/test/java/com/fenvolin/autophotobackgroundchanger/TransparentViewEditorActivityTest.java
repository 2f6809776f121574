/*
 * Robolectric tests for TransparentViewEditorActivity. Each test builds the activity over a 20 x
 * 20 cut-out held in Utils.bmp, then picks a background through the OnlineImageActivity result
 * flow. One test checks what was drawn and what was saved. The other checks that a cancelled pick
 * keeps the earlier background. Both tests rely on pickBackground to click, return a result and
 * read back the background's source path.
 */
package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.fenvolin.utils.Utils;
import com.online.OnlineImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransparentViewEditorActivityTest {
	TransparentViewEditorActivity screen;
	/**
	 * Absolute path of a bundled background image. It is both the path handed back to the editor
	 * and the source path expected on the background bitmap.
	 */
	String sky = new File("stubs/backgrounds/full/sky.png").getAbsolutePath();

	@Before
	public void setUp() {
		Fixtures.device();
		// The cut-out: its left half was cut away.
		Utils.bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Only columns 10 to 19 get an opaque pixel. Columns 0 to 9 keep the zero fill of a new
		// ARGB_8888 bitmap, so they are fully transparent.
		for (int x = 10; x < 20; x++)
			for (int y = 0; y < 20; y++)
				Utils.bmp.setPixel(x, y, 0xffcc2222);
		// Utils.bmp is filled before the activity is built, and the drawn description checked
		// later ends with this same 20 x 20 bitmap.
		screen = Robolectric.buildActivity(TransparentViewEditorActivity.class).setup().get();
	}

	/**
	 * Clicks the background button and requires the started intent to target OnlineImageActivity.
	 * It feeds back resultCode with path under "mPath", then returns the file the background
	 * ImageView's bitmap was decoded from, as recorded by the bitmap shadow. With RESULT_CANCELED
	 * and a null path, the value returned is whatever background was set before.
	 */
	String pickBackground(int resultCode, String path) {
		screen.findViewById(R.id.btnBackground).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(OnlineImageActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(screen).receiveResult(pick, resultCode, new Intent().putExtra("mPath", path));
		ImageView background = (ImageView) screen.findViewById(R.id.ivBackground);
		return shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void saveWritesTheComposedPictureIntoTheAlbumAndGoesBackToIt() throws Exception {
		assertEquals(sky, pickBackground(Activity.RESULT_OK, sky));
		// Legacy graphics draws no view pixels, but records what the capture drew: the background,
		// then the cut-out over it, so the cut-away half shows the background.
		String drawn = shadowOf(PhotoEditorActivity.getFrameBitmap(screen.flEditor)).getDescription();
		// The two draws must come last and in this order, so the check fails if the cut-out were
		// drawn beneath the background or the background were absent.
		assertTrue(drawn, drawn.endsWith("\nBitmap for file:" + sky + "\nBitmap (20 x 20)"));
		screen.findViewById(R.id.btnSave).performClick();
		Fixtures.settle();

		// The saved picture is looked up in the public Pictures directory, under a folder named
		// after the app, and exactly one file must be there.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				screen.getString(R.string.app_name)).listFiles();
		assertEquals(1, saved.length);
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		// A bounds-only decode reads the image size without building pixels. The size must equal
		// the editor frame's laid-out width and height.
		jpeg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
		byte[] bytes = Files.readAllBytes(saved[0].toPath());
		// The first two bytes, 0xff and 0xd8, combine as 0xff << 8 | 0xd8 = 0xffd8, the JPEG
		// start-of-image marker.
		assertEquals("JPEG start", 0xffd8, (bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
		assertEquals(screen.flEditor.getWidth(), jpeg.outWidth);
		assertEquals(screen.flEditor.getHeight(), jpeg.outHeight);
		// The saved path must reach the media scanner and appear in the toast. The next started
		// activity must be StartActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
		Intent album = shadowOf(screen).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), album.getComponent().getClassName());
		assertTrue((album.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void cancelledPickLeavesTheBackground() {
		assertEquals(sky, pickBackground(Activity.RESULT_OK, sky));
		// A second pick, cancelled with no path, must leave the sky background from the first pick
		// in place.
		assertEquals(sky, pickBackground(Activity.RESULT_CANCELED, null));
	}
}
