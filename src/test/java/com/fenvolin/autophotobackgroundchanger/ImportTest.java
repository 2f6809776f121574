/*
 * Checks how StartActivity and MainActivity route camera, gallery and crop results, driving both
 * screens through the same onActivityResult calls and reading the activity each one starts in
 * response. Upright portrait photos go straight to PhotoEditorActivity; landscape or EXIF-rotated
 * ones are copied into Utils.mTempFile and sent to CropImage with a 2:3, 320x470 request.
 * CropImage's own output and the EXIF-to-degrees mapping of getImageOrientation are checked here
 * too.
 */
package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.fenvolin.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The import routing of both StartActivity and MainActivity, and the crop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Request codes the screens answer to for the camera, the gallery and the crop result.
	 */
	static final int CAMERA = 99, GALLERY = 98, CROP = 786;
	Fixtures.Media media;
	Activity[] screens;

	@Before
	public void setUp() {
		// Storage is mounted and the media provider registered before the screens are built, so
		// both come up against mounted storage and an empty media table.
		media = Fixtures.device();
		screens = new Activity[] { Robolectric.buildActivity(StartActivity.class).setup().get(),
				Robolectric.buildActivity(MainActivity.class).setup().get() };
	}

	/**
	 * Feeds one result to either screen and returns the activity it started in response, or null
	 * when it started none.
	 */
	static Intent result(Activity screen, int request, int code, Intent data) {
		if (screen instanceof StartActivity)
			((StartActivity) screen).onActivityResult(request, code, data);
		else
			((MainActivity) screen).onActivityResult(request, code, data);
		// getNextStartedActivity removes the intent it returns, so each call sees only what this
		// result started.
		return shadowOf(screen).getNextStartedActivity();
	}

	Intent pick(Activity screen, File photo) {
		// Each pick adds a new media row, so the content URI ends in that row's id; the third
		// pick, for example, queries .../media/3.
		return result(screen, GALLERY, Activity.RESULT_OK, new Intent().setData(media.add(photo.getPath(), "Camera", 1)));
	}

	@Test
	public void portraitOpensTheEditorDirectly() throws Exception {
		File photo = Fixtures.jpeg("portrait.jpg", 40, 60, ExifInterface.ORIENTATION_NORMAL);
		for (Activity screen : screens) {
			Intent editor = pick(screen, photo);
			assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
			// A gallery pick passes the photo's own path in imgUri, while the camera result below
			// starts the editor with no imgUri at all.
			assertEquals(photo.getPath(), editor.getStringExtra("imgUri"));

			// The camera result carries no data, so the temp file is written first as an upright
			// 40x60 photo to play the captured one.
			Fixtures.jpeg(Utils.mTempFile, 40, 60, ExifInterface.ORIENTATION_NORMAL, 0, 0, 0);
			editor = result(screen, CAMERA, Activity.RESULT_OK, null);
			assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
			assertFalse(editor.hasExtra("imgUri"));
		}
	}

	@Test
	public void landscapeOrRotatedPhotosGoToCropFromTheTempFile() throws Exception {
		File landscape = Fixtures.jpeg("landscape.jpg", 60, 40, ExifInterface.ORIENTATION_NORMAL);
		File rotated = Fixtures.jpeg("rotated.jpg", 40, 60, ExifInterface.ORIENTATION_ROTATE_90);
		for (Activity screen : screens) {
			for (File photo : new File[] { landscape, rotated }) {
				assertCropRequest(pick(screen, photo));
				// The picked file's bytes must be copied unchanged into the temp file that the
				// crop request names.
				assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(Utils.mTempFile.toPath()));
				// With the temp file now holding the same photo, the camera route must build the
				// same crop request.
				assertCropRequest(result(screen, CAMERA, Activity.RESULT_OK, null));
			}
		}
	}

	static void assertCropRequest(Intent crop) {
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(Utils.mTempFile.getAbsolutePath(), crop.getStringExtra(CropImage.IMAGE_PATH));
		// The crop asks for a 320x470 picture at a 2:3 aspect.
		assertEquals(320, crop.getIntExtra("outputX", 0));
		assertEquals(470, crop.getIntExtra("outputY", 0));
		assertEquals(2, crop.getIntExtra(CropImage.ASPECT_X, 0));
		assertEquals(3, crop.getIntExtra(CropImage.ASPECT_Y, 0));
	}

	@Test
	public void cropResultOpensTheEditorAndOtherResultsOpenNothing() {
		for (Activity screen : screens) {
			Intent editor = result(screen, CROP, Activity.RESULT_OK, new Intent().putExtra(CropImage.IMAGE_PATH, "/sdcard/cropped.jpg"));
			assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
			assertEquals("/sdcard/cropped.jpg", editor.getStringExtra("imgUri"));

			// A crop result without IMAGE_PATH and cancelled camera or gallery results must start
			// nothing.
			assertNull(result(screen, CROP, Activity.RESULT_OK, new Intent()));
			assertNull(result(screen, GALLERY, Activity.RESULT_CANCELED, null));
			assertNull(result(screen, CAMERA, Activity.RESULT_CANCELED, null));
		}
	}

	@Test
	public void pickWithNoFilePathOpensNothing() {
		// A content URI outside the registered media provider yields no file path, and neither
		// screen opens anything.
		for (Activity screen : screens)
			assertNull(result(screen, GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/1"))));
	}

	@Test
	public void cropImageTurnsUprightCutsTwoByThreeAndScales() throws Exception {
		// Landscape 300x200 whose left third is dark; EXIF 90 means it stands with that third on top.
		File photo = Fixtures.jpeg(Utils.mTempFile, 300, 200, ExifInterface.ORIENTATION_ROTATE_90, 100, 20, 230);
		// Turned upright the photo is 200x300, already 2:3, so the whole of it is scaled to
		// 100x150 and the dark third fills rows 0 to 49.
		Intent request = new Intent().putExtra(CropImage.IMAGE_PATH, photo.getPath())
				.putExtra("outputX", 100).putExtra("outputY", 150)
				.putExtra(CropImage.ASPECT_X, 2).putExtra(CropImage.ASPECT_Y, 3);
		ActivityController<CropImage> crop = Robolectric.buildActivity(CropImage.class, request).setup();

		// CropImage writes over its input file and returns that same path with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
		assertEquals(photo.getPath(), shadowOf(crop.get()).getResultIntent().getStringExtra(CropImage.IMAGE_PATH));
		Bitmap out = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(100, out.getWidth());
		assertEquals(150, out.getHeight());
		// Grey level read from the blue byte, allowing 12 for JPEG loss: row 10 lies in the dark
		// top, row 140 in the light bottom.
		assertEquals(20, out.getPixel(50, 10) & 0xff, 12);
		assertEquals(230, out.getPixel(50, 140) & 0xff, 12);
	}

	@Test
	public void cropImageReturnsNoPathForAnImageItCannotDecode() throws Exception {
		File text = Fixtures.notAnImage(Utils.mTempFile.getParentFile());
		CropImage crop = Robolectric.buildActivity(CropImage.class, new Intent().putExtra(CropImage.IMAGE_PATH, text.getPath())).setup().get();
		// An undecodable file still produces a result intent, but one that carries no path.
		assertNull(shadowOf(crop).getResultIntent().getStringExtra(CropImage.IMAGE_PATH));
	}

	@Test
	public void imageOrientationMapsTheExifTagToDegrees() throws Exception {
		int[][] cases = { { ExifInterface.ORIENTATION_ROTATE_90, 90 }, { ExifInterface.ORIENTATION_ROTATE_180, 180 },
				{ ExifInterface.ORIENTATION_ROTATE_270, 270 }, { ExifInterface.ORIENTATION_NORMAL, 0 } };
		for (int[] c : cases) {
			String path = Fixtures.jpeg("o" + c[0] + ".jpg", 8, 8, c[0]).getPath();
			// Both screens must give the same degrees for each tag, and a missing file counts as
			// unrotated, 0.
			assertEquals(c[1], StartActivity.getImageOrientation(path));
			assertEquals(c[1], MainActivity.getImageOrientation(path));
		}
		assertEquals(0, StartActivity.getImageOrientation("/no/such/file.jpg"));
		assertEquals(0, MainActivity.getImageOrientation("/no/such/file.jpg"));
	}
}
