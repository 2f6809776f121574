/*
 * Drives PhotoEditorActivity on a 40x60 photo, dark left of column 24 and light right of it,
 * checking the automatic cut of a tapped shade, manual erase strokes, undo and redo, the eraser
 * toggle, the next and back buttons and an undecodable photo. Fields of the editor's
 * DrawingCutView are read by reflection. BitmapCompression's sampling is also checked here.
 */
package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenvolin.gesturedraw.DrawingCutView;
import com.fenvolin.utils.BitmapCompression;
import com.fenvolin.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
	/**
	 * Grey levels of the photo's two parts; pixel checks allow 12 for JPEG loss.
	 */
	static final int DARK = 40, LIGHT = 200;
	File photo;

	@Before
	public void setUp() throws Exception {
		Fixtures.device();
		Robolectric.buildActivity(StartActivity.class).setup();
		// 40x60, dark left of column 24: the editor scales it by 8 to the screen's 320 width.
		photo = Fixtures.jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/two.jpg"), 40, 60,
				ExifInterface.ORIENTATION_NORMAL, 24, DARK, LIGHT);
	}

	/**
	 * Opens the editor on a file path and waits for its background tasks and whatever they posted,
	 * so the view is in place before any touch.
	 */
	static PhotoEditorActivity open(File file) throws Exception {
		PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
				new Intent().putExtra("imgUri", file.getPath())).setup().get();
		Fixtures.settle();
		return editor;
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Bitmap shown(PhotoEditorActivity editor) {
		// The bitmap the view currently shows, read through its mBitmap field.
		return ReflectionHelpers.getField(editor.drawView, "mBitmap");
	}

	@Test
	public void autoTapCutsTheTappedShadeAndUndoRedoStepThroughTheCut() throws Exception {
		PhotoEditorActivity editor = open(photo);
		// At scale 8 photo column 24 falls at x 192 of the 320-wide view, so x 10 and 150 lie on
		// the dark part and x 250 on the light.
		touch(editor.drawView, MotionEvent.ACTION_DOWN, 10, 200);

		Bitmap cut = shown(editor);
		for (int y = 0; y < cut.getHeight(); y += 7) {
			// A cut pixel becomes 0, fully transparent, while light pixels keep alpha 0xff and
			// their grey within 12.
			assertEquals(0, cut.getPixel(150, y));
			assertEquals(LIGHT, cut.getPixel(250, y) & 0xff, 12);
			assertEquals(0xff, cut.getPixel(250, y) >>> 24);
		}
		editor.findViewById(R.id.btnUndo).performClick();
		assertEquals(DARK, shown(editor).getPixel(150, 100) & 0xff, 12);
		editor.findViewById(R.id.btnRedo).performClick();
		assertEquals(0, shown(editor).getPixel(150, 100));

		// Cut the light too, undo both, then a new cut of the light alone: redo has nothing left to
		// bring back, and undo returns to the photo.
		touch(editor.drawView, MotionEvent.ACTION_DOWN, 250, 200);
		editor.findViewById(R.id.btnUndo).performClick();
		editor.findViewById(R.id.btnUndo).performClick();
		touch(editor.drawView, MotionEvent.ACTION_DOWN, 250, 200);
		editor.findViewById(R.id.btnRedo).performClick();
		// The light cut stays, and the dark cut, undone earlier, does not come back.
		assertEquals(0, shown(editor).getPixel(250, 100));
		assertEquals(DARK, shown(editor).getPixel(150, 100) & 0xff, 12);
		editor.findViewById(R.id.btnUndo).performClick();
		// A single undo removes the one remaining cut and shows the photo unchanged.
		assertEquals(DARK, shown(editor).getPixel(150, 100) & 0xff, 12);
		assertEquals(LIGHT, shown(editor).getPixel(250, 100) & 0xff, 12);
	}

	@Test
	@Config(qualifiers = "land")
	public void autoTapOnAPhotoNarrowerThanTheViewCutsTheTappedBlack() throws Exception {
		PhotoEditorActivity editor = open(Fixtures.jpeg(photo, 40, 60, ExifInterface.ORIENTATION_NORMAL, 24, 0, LIGHT));
		// In landscape the photo is narrower than the view; centreX holds the image's left offset
		// in the view, over 100 pixels.
		float left = ReflectionHelpers.getField(editor.drawView, "centreX");
		assertTrue(left > 100);
		// Tapping 10 pixels inside that offset lands on the black part; opaque black is
		// 0xff000000, so a cut pixel reading 0 is told apart from it.
		touch(editor.drawView, MotionEvent.ACTION_DOWN, left + 10, 100);
		assertEquals(0, shown(editor).getPixel(10, 150));
		// The light side keeps full alpha.
		assertEquals(0xff, shown(editor).getPixel(200, 150) >>> 24);
	}

	@Test
	public void manualStrokeErasesAboveTheFingerWithTheBarsSettingsAndUndoRedo() throws Exception {
		PhotoEditorActivity editor = open(photo);
		DrawingCutView view = editor.drawView;
		// In manual mode the bars at 60 and 50 must give a stroke width of 30 and a diff of 50,
		// both checked below.
		editor.findViewById(R.id.btn_manual).performClick();
		((SeekBar) editor.findViewById(R.id.seekbarStroke)).setProgress(60);
		((SeekBar) editor.findViewById(R.id.seekbarDiff)).setProgress(50);

		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_MOVE, 140, 220);
		Bitmap frame = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame));
		// While the finger is down the frame includes the center drawable drawn as a magnifier.
		assertTrue("magnifier drawn", shadowOf(frame).getDescription().contains("drawable/center"));
		touch(view, MotionEvent.ACTION_UP, 140, 220);

		// One stroke is one path with its width in strokeval; undo and redo remove it from and
		// restore it to this same list.
		List<?> paths = ReflectionHelpers.getField(view, "paths");
		assertEquals(1, paths.size());
		assertEquals(30, ((List<?>) ReflectionHelpers.getField(view, "strokeval")).get(0));
		assertEquals(50f, (float) ReflectionHelpers.getField(view, "diff"), 0);
		editor.findViewById(R.id.btnUndo).performClick();
		assertEquals(0, paths.size());
		editor.findViewById(R.id.btnRedo).performClick();
		assertEquals(1, paths.size());
	}

	@Test
	public void eraserTogglesTheBrushBarsAndBackLeaves() throws Exception {
		PhotoEditorActivity editor = open(photo);
		View brush = editor.findViewById(R.id.layoutBrush);
		View eraser = editor.findViewById(R.id.btn_eraser);
		eraser.performClick();
		assertEquals(View.VISIBLE, brush.getVisibility());
		// Opening the brush bars gives the eraser_unpresed background and closing them
		// eraser_presed.
		assertEquals(R.drawable.eraser_unpresed, shadowOf(eraser.getBackground()).getCreatedFromResId());
		eraser.performClick();
		assertEquals(View.GONE, brush.getVisibility());
		assertEquals(R.drawable.eraser_presed, shadowOf(eraser.getBackground()).getCreatedFromResId());

		editor.findViewById(R.id.btnBack).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void nextLeavesTheFrameInUtilsAndStartsTheBackgroundScreen() throws Exception {
		PhotoEditorActivity editor = open(photo);
		editor.findViewById(R.id.btnNext).performClick();
		// The frame is built in a background task; settle lets it finish and start the next
		// screen.
		Fixtures.settle();

		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(TransparentViewEditorActivity.class.getName(), next.getComponent().getClassName());
		// Utils.bmp must match the editor frame's full width and height.
		assertEquals(editor.flEditor.getWidth(), Utils.bmp.getWidth());
		assertEquals(editor.flEditor.getHeight(), Utils.bmp.getHeight());
	}

	@Test
	public void unreadablePhotoMakesNoDrawView() throws Exception {
		PhotoEditorActivity failed = open(Fixtures.notAnImage(photo.getParentFile()));
		// With no drawView, each button and bar below must be usable without throwing, and a
		// readable photo afterwards still opens normally.
		assertNull(failed.drawView);
		for (int id : new int[] { R.id.btnUndo, R.id.btnRedo, R.id.btn_manual, R.id.btn_auto })
			failed.findViewById(id).performClick();
		((SeekBar) failed.findViewById(R.id.seekbarStroke)).setProgress(60);
		((SeekBar) failed.findViewById(R.id.seekbarDiff)).setProgress(50);
		assertNotNull(open(photo).drawView);
	}

	@Test
	public void bitmapCompressionSamplesDownToTheAskedSize() throws Exception {
		// Halving 160x240 twice gives 40x60, which still meets 60 high by 40 wide, and a third
		// halving would not; asking 61 high stops after one halving, at 80x120.
		File big = Fixtures.jpeg("big.jpg", 160, 240, ExifInterface.ORIENTATION_NORMAL);
		Bitmap sampled = BitmapCompression.decodeFile(big, 60, 40);
		assertEquals(40, sampled.getWidth());
		assertEquals(60, sampled.getHeight());
		assertEquals(80, BitmapCompression.decodeFile(big, 61, 40).getWidth());

		assertNull(BitmapCompression.decodeFile(Fixtures.notAnImage(big.getParentFile()), 60, 40));
	}
}
