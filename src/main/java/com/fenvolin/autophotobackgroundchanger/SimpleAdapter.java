package com.fenvolin.autophotobackgroundchanger;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

class SimpleAdapter extends BaseAdapter {
	ArrayList<String> mUrls;
	/**
	 * Copied from Utils when the adapter is built, so Utils must be filled before construction.
	 */
	int w = Utils.w, h = Utils.h;
	Context c;
	DisplayImageOptions Dopts; // options for display image
	AbsListView.LayoutParams params;
	int frame_size;
	int padding;

	public SimpleAdapter(Context c, ArrayList<String> imageUrls) {
		this.c = c;
		this.mUrls = imageUrls;

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Resource id 0 names no drawable, so no failure image is set.
		builder.showImageOnFail(0);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		Dopts = builder.build();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), R.drawable.photo_frame, opts);
		frame_size = (int) c.getResources().getDimension(R.dimen.frmae_size);
		padding = (int) c.getResources().getDimension(R.dimen.padding);
		// One params object is shared by every cell, making each cell a square of frame_size
		// pixels.
		params = new AbsListView.LayoutParams(frame_size, frame_size);
	}

	@Override
	public int getCount() {
		return mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new frame and ImageView are built on every call.
		RelativeLayout rl = new RelativeLayout(c);
		rl.setLayoutParams(params);
		rl.setPadding(padding, padding, padding, padding);
		rl.setBackgroundResource(R.drawable.photo_frame);
		rl.setGravity(Gravity.CENTER);

		ImageView iv = new ImageView(c);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The stored value is a filesystem path, and the prefix turns it into the URI form the
		// loader accepts. The image arrives asynchronously after this view is returned.
		ImageLoader.getInstance().displayImage("file://"+mUrls.get(position), iv, Dopts);

		rl.addView(iv);
		return rl;
	}

}
