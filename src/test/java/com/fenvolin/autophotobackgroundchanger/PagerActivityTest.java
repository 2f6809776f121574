/*
 * Follows the route from StartActivity's album grid into PagerActivity: tapping the second of
 * three album pictures must open the pager on that picture, and a leftward drag must settle on the
 * third. Each picture is added with an earlier taken time than the one before, so its grid
 * position matches its index in paths.
 */
package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

	/**
	 * ViewPager lays its pages side by side one pager width apart, so the page whose left edge
	 * equals the current item times that width is the one on screen; its bitmap reports the file
	 * it was decoded from.
	 */
	static String shownPath(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth())
				return shadowOf(((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap()).getCreatedFromPath();
		}
		return null;
	}

	static void touch(View view, long time, int action, float x) {
		// One pointer at a fixed height of 200, with down time 0 for every event of the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 200, 0));
	}

	@Test
	public void tapOpensThePagerAtThatPictureAndASwipeShowsTheNext() throws Exception {
		Fixtures.Media media = Fixtures.device();
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			paths[i] = Fixtures.jpeg("p" + i + ".jpg", 30, 40, ExifInterface.ORIENTATION_NORMAL).getPath();
			// Taken times 10, 9 and 8, so the newest-first album lists p0, p1, p2 in that order.
			media.add(paths[i], RuntimeEnvironment.getApplication().getString(R.string.app_name), 10 - i);
		}
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		GridView grid = (GridView) start.findViewById(R.id.gridView1);
		// Position 1 is the second picture, p1.
		grid.performItemClick(null, 1, 1);

		Intent open = shadowOf(start).getNextStartedActivity();
		PagerActivity pagerScreen = Robolectric.buildActivity(PagerActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(paths[1], shownPath(pager));

		long t = SystemClock.uptimeMillis();
		// Drags from x 280 to 30 in ten 25-pixel moves over about 200 ms; a leftward fling like
		// this moves the pager one page forward.
		touch(pager, t, MotionEvent.ACTION_DOWN, 280);
		for (int step = 1; step <= 10; step++)
			touch(pager, t + step * 20, MotionEvent.ACTION_MOVE, 280 - step * 25);
		touch(pager, t + 220, MotionEvent.ACTION_UP, 30);
		// Lets the settling scroll finish before the page on screen is read.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

		assertEquals(2, pager.getCurrentItem());
		assertEquals(paths[2], shownPath(pager));
	}
}
