package com.online;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.autophotobackgroundchanger.R;
import com.fenvolin.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

class SimpleOnlineAdapter extends BaseAdapter
{
	int frame_size;
	int padding;
	Context c;
	
	ArrayList<HsItem> mUrls;
	

	
	int w=Utils.w;
	int h=Utils.h;
	
	AbsListView.LayoutParams params;
	
	public SimpleOnlineAdapter(Context c, ArrayList<HsItem> imageUrls)
	{

		this.c=c;
		mUrls=imageUrls;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the frame drawable's bounds are decoded into opts, and no pixel data is allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), R.drawable.photo_frame, opts);
		frame_size = (int) c.getResources().getDimension(R.dimen.frmae_size);
		padding=(int) c.getResources().getDimension(R.dimen.padding);
		// Every cell reuses this one square layout of frame_size by frame_size.
		params = new AbsListView.LayoutParams(frame_size, frame_size);
	}

	@Override
	public int getCount()
	{
		return mUrls.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		// A fresh cell is built on each call, and convertView is not reused.
		RelativeLayout rl =  new RelativeLayout(c);
		
		rl.setLayoutParams(params);
		rl.setPadding(padding,padding,padding,padding);
		rl.setBackgroundResource(R.drawable.photo_frame); 
		rl.setGravity(Gravity.CENTER);
	
		ImageView iv=new ImageView(c);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Loads asynchronously with optsThumb as defaults, showing the loading drawable until the
		// image arrives.
		ImageLoader.getInstance().displayImage(mUrls.get(position).path, iv);
		
		rl.addView(iv);
		
		return rl;
	}

}
