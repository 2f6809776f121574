/*
 * Displays the file paths passed in the launching intent as full-screen images in a ViewPager,
 * starting at the intent's index. The inner adapter builds one ImageView per page when the pager
 * asks for it, decoding the file at a reduced size, and removes that view when the pager discards
 * the page.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolin.utils.BitmapCompression;
import com.fenvolin.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the album's pictures ("mList") full-screen in a swipeable pager, opened at "index".
 */
public class PagerActivity extends Activity
{
	/**
	 * Filled once in onCreate from the intent and read by the adapter for both the page count and
	 * each page's path.
	 */
	ArrayList<String> mList;
	ViewPager pager;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		// StartActivity puts the list as a Serializable ArrayList<String>.
		mList = (ArrayList<String>) getIntent().getSerializableExtra("mList");
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// ViewPager ignores a current item while it has no adapter, so this comes after
		// setAdapter; without an index extra the first page opens.
		pager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount() {
			// mList must be non-null here; a launch without the mList extra leaves nothing to
			// count.
			return mList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PagerActivity.this);
			// Decoded each time a page is created, at the largest power-of-two reduction that
			// keeps it at least Utils.h high and Utils.w wide; an unreadable file gives a null
			// bitmap and an empty page.
			iv.setImageBitmap(BitmapCompression.decodeFile(new File(mList.get(position)), Utils.h, Utils.w));
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
