/*
 * Runs the app's home screen: a grid of images from the media store album named after the app,
 * plus an add button that takes a new photo by camera or picks one from the gallery. Results flow
 * through onActivityResult. Rotated or landscape images go to the crop screen at a 2:3 aspect,
 * with gallery picks first copied into one shared temp file, and other images go straight to the
 * photo editor. Crop results also go to the editor. onCreate fills the screen size and temp file
 * in Utils and initialises the image loader before it builds the adapter. A static armed flag in
 * adds limits the interstitial to one show per arming.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolin.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class StartActivity extends Activity implements AdapterView.OnItemClickListener {

	private GridView mGridView = null;
	/**
	 * Paths in grid order. The same list backs the adapter and is passed to PagerActivity on a
	 * tap.
	 */
	ArrayList<String> mUrls = new ArrayList<String>();
	
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	File mFileTemp;
	/**
	 * Request codes that route results in onActivityResult, so all three values must stay
	 * distinct.
	 */
	public final int RESULT_FROM_CAMERA = 99;
	public final int RESULT_FROM_GALLERY = 98;
	private final int REQ_CROP_IMAGE = 786;
	DisplayImageOptions optsThumb; // options for display thumbnail
	
    private InterstitialAd interstitialAd;
    
    @Override
	protected void onPause() {
		super.onPause();
		// Re-arms the interstitial so the next onCreate requests one. Clearing the listener stops
		// a load that finishes later from showing an ad while this screen is paused.
		adds.Interstitial.setArmed(1);
		if(interstitialAd != null)
			interstitialAd.setAdListener(null);
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same re-arming and listener clearing as in onPause.
        adds.Interstitial.setArmed(1);
    	if(interstitialAd != null)
			interstitialAd.setAdListener(null);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_start);
		
		// An ad is requested only when armed, and disarming at once prevents another request until
		// onPause or back re-arms the flag.
		if(adds.Interstitial.armed == 1)
		{
			adds.Interstitial.setArmed(0);
			interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId(getString(R.string.ent));
	        // Create ad request.
	        AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        interstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	                // Shows the ad as soon as its load finishes.
	                if (interstitialAd.isLoaded()) {
	                	interstitialAd.show();
	                }
	            }
	        });
		}
		// Must come before SimpleAdapter is created, because its getView uses the shared
		// ImageLoader.
		initImageLoader();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored globally before the adapter is built, since SimpleAdapter copies Utils.w and
		// Utils.h in its constructor. The same values are later sent as the crop output size.
		Utils.w = metrics.widthPixels;
		Utils.h = metrics.heightPixels;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Camera output and gallery copies share this one file, so each new photo overwrites
			// the previous one. Without mounted storage it lives in the app's own files.
			mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		// Creates the directory so that the camera app and copy() can write the temp file.
		if (!mFileTemp.getParentFile().exists()) {
			mFileTemp.getParentFile().mkdirs();
		}
		Utils.mTempFile = mFileTemp;
		
		// Images are listed newest first, taken from the album whose name equals the app name.
		mUrls = photoListByAlbum(getResources().getString(R.string.app_name));
		mGridView = (GridView) findViewById(R.id.gridView1);
		SimpleAdapter adapter = new SimpleAdapter(StartActivity.this, mUrls);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);

		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});
	}

	private ArrayList<String> photoListByAlbum(String bucket) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			// Selects media rows whose album name equals bucket, with the name placed inside
			// double quotes in the selection text.
			String searchParams = "bucket_display_name = \"" + bucket + "\"";

			// A null projection returns all columns, and rows are ordered newest first by date
			// taken.
			Cursor mPhotoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, searchParams, null, "datetaken DESC");
			// Zero rows leaves the list empty. A null cursor throws here and the exception is
			// caught, which also returns an empty list.
			if (mPhotoCursor.getCount() > 0) {
				mPhotoCursor.moveToFirst();
				do {
					// Stores the value at column index 1 of each row.
					String filePath = mPhotoCursor.getString(1);
					list.add(filePath);
				} while (mPhotoCursor.moveToNext());
				mPhotoCursor.close();
			} else {
				mPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	
	
	private void initImageLoader() {

		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. These options
		// become the defaults for any display call that passes none of its own.
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(optsThumb)
				.memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
	}

	private void selectImage() {
		final CharSequence[] items = { "Take Photo", "Choose from Gallary", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Each branch compares the tapped label with a literal, so the array and the
				// comparisons must keep identical text.
				if (items[item].equals("Take Photo")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image into mFileTemp, and the RESULT_FROM_CAMERA
					// branch later reads it from there.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
					try {
						intent.putExtra("return-data", true);
						startActivityForResult(intent, RESULT_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (items[item].equals("Choose from Gallary")) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, RESULT_FROM_GALLERY);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_FROM_CAMERA:
				try {
					// Example: EXIF ROTATE_90 yields 90, so the photo goes to cropping whatever
					// its stored width and height.
					int ori_cam = getImageOrientation(mFileTemp.getAbsolutePath());
					Log.d("size", "ori_cam: "+ori_cam);
					if(ori_cam > 0)
					{
						Intent it_crop =  new Intent(getApplicationContext(), CropImage.class);
				        it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
						it_crop.putExtra("outputX", Utils.w);
						it_crop.putExtra("outputY", Utils.h);
						// Sets a 2:3 crop box, with the output sized to the screen dimensions kept
						// in Utils.
						it_crop.putExtra(CropImage.ASPECT_X, 2);
						it_crop.putExtra(CropImage.ASPECT_Y, 3);
				        startActivityForResult(it_crop, REQ_CROP_IMAGE);
					}
					else
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mFileTemp.getAbsolutePath(), opts);
						// Only the bounds are decoded, so outWidth and outHeight are read without
						// loading pixels. For example, 4000x3000 goes to crop, while 3000x4000 or
						// a square goes to the editor.
						if(opts.outWidth > opts.outHeight) // landscape -> crop
						{
							Intent it_crop =  new Intent(getApplicationContext(), CropImage.class);
					        it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
							it_crop.putExtra("outputX", Utils.w);
							it_crop.putExtra("outputY", Utils.h);
							it_crop.putExtra(CropImage.ASPECT_X, 2);
							it_crop.putExtra(CropImage.ASPECT_Y, 3);
					        startActivityForResult(it_crop, REQ_CROP_IMAGE);
						}
						else
						{
							// Unlike the other editor starts, no imgUri extra is added here.
							Intent newIntent = new Intent(StartActivity.this, PhotoEditorActivity.class);
							startActivity(newIntent);
						}
					}
				} catch (Exception e) {

				}
				break;
			case RESULT_FROM_GALLERY:
				Uri uri = data.getData();
				// Resolves the picked content URI to a file path through the media store. Null
				// means it could not be resolved.
				String realPath = getRealPathFromURI(uri);
				if (realPath == null) {
					Toast.makeText(this, "Could not open the picked image", Toast.LENGTH_LONG).show();
					return;
				}
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// Reads only the picked image's dimensions, for the landscape test below.
				BitmapFactory.decodeFile(realPath, opts);

				int ori_gallery = getImageOrientation(realPath);
				Log.d("main", "ori1: " + ori_gallery);
				
				if(ori_gallery > 0)
				{
					File from = new File(realPath);

					try {
						if (!mFileTemp.exists()) {
							mFileTemp.createNewFile();
						}
						// The crop screen is handed the temp copy's path rather than the picked
						// file's path.
						copy(from, mFileTemp);
					} catch (IOException e) {
						Toast.makeText(this, "Excep: Could not copy the picked image\n" + e, Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent  it_crop =  new Intent(getApplicationContext(), CropImage.class);
			        it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
					it_crop.putExtra("outputX", Utils.w);
					it_crop.putExtra("outputY", Utils.h);
					it_crop.putExtra(CropImage.ASPECT_X, 2);
					it_crop.putExtra(CropImage.ASPECT_Y, 3);
			        startActivityForResult(it_crop, REQ_CROP_IMAGE);
					// Returning here skips the landscape check, since a rotated image is already
					// being cropped.
					return;
				}
				
				if(opts.outWidth > opts.outHeight) // landscape -> crop
				{
					File from = new File(realPath);

					try {
						if (!mFileTemp.exists()) {
							mFileTemp.createNewFile();
						}
						copy(from, mFileTemp);
					} catch (IOException e) {
						Toast.makeText(this, "Excep: Could not copy the picked image\n" + e, Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent  it_crop =  new Intent(getApplicationContext(), CropImage.class);
			        it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
					it_crop.putExtra("outputX", Utils.w);
					it_crop.putExtra("outputY", Utils.h);
					it_crop.putExtra(CropImage.ASPECT_X, 2);
					it_crop.putExtra(CropImage.ASPECT_Y, 3);
			        startActivityForResult(it_crop, REQ_CROP_IMAGE);
					return;
				}
				
				// Unrotated portrait or square picks go to the editor with the original path and
				// are not copied.
				Intent newIntent = new Intent(StartActivity.this, PhotoEditorActivity.class);
				newIntent.putExtra("imgUri", realPath);
				startActivity(newIntent);
				break;
				
			case REQ_CROP_IMAGE:
	            // The crop screen reports its result path in the same IMAGE_PATH extra. A missing
	            // extra ends handling without opening the editor.
	            String path = data.getStringExtra(CropImage.IMAGE_PATH);
	            if (path == null) {
	                return;
	            }
	            
	            Intent intent = new Intent(StartActivity.this, PhotoEditorActivity.class);
	            intent.putExtra("imgUri", path);
				startActivity(intent);
	            break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, missing, mirrored or any
	 * other value, and an unreadable file, all give 0.
	 */
	public static int getImageOrientation(String img_path){
	    int rotate = 0;
	    try {
	        File imageFile = new File(img_path);
	        ExifInterface exif = new ExifInterface(
	                imageFile.getAbsolutePath());

	        int orientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION,
	                ExifInterface.ORIENTATION_NORMAL);

	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            rotate = 270;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            rotate = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            rotate = 90;
	            break;
	        default:
	        	break;
	        }
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	   
	    return rotate;
	}


	/**
	 * Convert image URI to real path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Returns the first row's DATA column, or null when the provider gives no cursor, no row
		// or no DATA column.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) return null;
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0) res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Truncates dst and fills it with the whole of src in a single channel transfer. Both streams
	 * are closed even when the transfer fails.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		try {
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			outStream.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(getApplicationContext(), PagerActivity.class);
		// Hands the pager the whole path list and the tapped position, so it can open at that
		// image.
		it.putExtra("mList", mUrls);
		it.putExtra("index", position);
		startActivity(it);
	}

}
