/*
 * Lets the user pick a background image and returns its local file path as the activity result
 * under "mPath". Images already saved in the app's Downloaded folder are listed first.
 * PrefetchData then appends remote thumbnail URLs fetched by URLsearch, and only afterwards
 * attaches the grid adapter. Tapping a local item returns at once, while tapping a remote one
 * starts DownloadSingleImage, whose onDownloadCompleted callback returns the saved file. A back
 * press returns RESULT_CANCELED.
 */
package com.online;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvolin.autophotobackgroundchanger.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;

public class OnlineImageActivity extends Activity implements AdapterView.OnItemClickListener, MyDownloadListener
{

	String[] imageUrls;

	/**
	 * Grid positions index this list directly: local files come first, then remote thumbnails, in
	 * the order they were added.
	 */
	ArrayList<HsItem> gridArray = new ArrayList<HsItem>();
	
	DisplayImageOptions optsThumb;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_image);
		
		initImageLoader();
		
		
		//Check if any downloaded images are present and attach them to grid first
		File root=new File(getFilesDir()+"/Downloaded");
		if(!root.exists())
		{
			root.mkdirs();
		}
		
		File localList[]=root.listFiles();
		for(File path:localList)
		{
			gridArray.add(new HsItem("file://"+path.getAbsolutePath(), true));
		}
		
		
		new PrefetchData().execute();

	}

	private void initImageLoader()
	{

		
		// Thumbnails are cached on disk and in memory and decoded as RGB_565, and these options
		// become the loader's defaults.
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.loading).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(optsThumb).memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();

		ImageLoader.getInstance().init(config);

	}

	private class PrefetchData extends AsyncTask<Void, Void, Void>
	{

		ProgressDialog pd;
		/**
		 * Evaluated when the task object is created on the UI thread, before execute, so the
		 * network check runs once per fetch.
		 */
		boolean available=isNetworkAvailable();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd = new ProgressDialog(OnlineImageActivity.this);
			pd.setMessage("Fetching images");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			
			if (Looper.myLooper() == null)
			{
			    Looper.prepare();
			}
			
			if(available)
			{
			URLsearch ourlsearch = new URLsearch();
			imageUrls=ourlsearch.getThumbnailUrls();
			
			for(String st:imageUrls)
			{
				// The list is filled on the background thread, and the adapter is attached only in
				// onPostExecute, so the grid never reads it mid-update.
				gridArray.add(new HsItem(st, false));
			}
			
			return null;
			}
			
			return null;
			
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			pd.dismiss();
			
			
			// The downloaded backgrounds are listed even when offline.
			GridView gv = (GridView) findViewById(R.id.gridView1);
			gv.setAdapter(new SimpleOnlineAdapter(OnlineImageActivity.this, gridArray));
			gv.setOnItemClickListener(OnlineImageActivity.this);
			if(!available)
			{
				Toast.makeText(OnlineImageActivity.this, "No internet connection",Toast.LENGTH_LONG).show();
			}

		}

	}


	private boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		HsItem item=gridArray.get(position);
		if(!item.isAvailable)
		{
			// String.replace swaps every "thumb" for "full", so .../thumb/a.jpg becomes
			// .../full/a.jpg. The file is saved under the same Downloaded folder that onCreate
			// lists, so it appears as local on the next visit.
			new DownloadSingleImage(this, gridArray.get(position).path.replace("thumb", "full"), "Downloaded").execute();
		}
		else
		{
			Intent it=new Intent();
			it.putExtra("mPath", item.path.replace("file://", ""));
	
			setResult(RESULT_OK, it);
			finish();
		}


	}

	@Override
	public void onDownloadCompleted(String destPath)
	{
			Intent it=new Intent();
			it.putExtra("mPath", destPath);
			
			setResult(RESULT_OK, it);
			finish();
	}

	@Override
	public void onDownloadStarted(String srcLink)
	{
	}

	@Override
	public void isInternetNotAvailable()
	{
	}

	@Override
	public void onDownloadInterrupted()
	{
		// DownloadSingleImage posts this call through runOnUiThread, so the toast is shown on the
		// UI thread.
		Toast.makeText(getApplicationContext(), "Download Interrupted", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onBackPressed()
	{
	setResult(RESULT_CANCELED);
		super.onBackPressed();
		
	}
}
