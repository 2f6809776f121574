/*
 * Lets the user take a photo with a camera app or pick one from the gallery, then sends it either
 * to cropping or straight to PhotoEditorActivity. Both sources end in onActivityResult. A photo
 * that is EXIF-rotated or wider than tall goes through CropImage at a 2:3 aspect, and the cropped
 * path is forwarded to the editor; an upright portrait photo skips cropping. Camera shots, and
 * copies of rotated or landscape gallery picks, go to the shared temp file mFileTemp, which
 * onCreate sets up and publishes through Utils.mTempFile and onBackPressed deletes. onCreate also
 * stores the screen size in Utils.w and Utils.h, which the crop requests and the editor read.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolin.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the camera, gallery and
	 * crop results apart by these and REQ_CROP_IMAGE, so the three values must stay distinct.
	 */
	public static final int RESULT_FROM_CAMERA = 99;
	public static final int RESULT_FROM_GALLERY = 98;
	/**
	 * Camera output and the copy of a rotated or landscape gallery pick both use this one file,
	 * and each gallery copy replaces its contents.
	 */
	File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	ImageView btnCamera, btnGallery;

	
	@Override
	protected void onPause() {
		super.onPause();		
		adds.Interstitial.setArmed(1);
		if (interstitialAd != null)
		{
			// With the listener removed, a load that completes after pausing no longer triggers
			// show() from this screen.
			interstitialAd.setAdListener(null);
		}		
	}
	private InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		// The interstitial is shown only when armed is 1. It is cleared here and set back to 1 in
		// onPause, onBackPressed and each handled result, so the next screen created after leaving
		// this one can show one again.
		if (adds.Interstitial.armed==1) {
			adds.Interstitial.setArmed(0);
			interstitialAd = new InterstitialAd(MainActivity.this);
			interstitialAd.setAdUnitId(getString(R.string.ent));
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			interstitialAd.loadAd(adRequest);

			interstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					if (interstitialAd.isLoaded()) {

						interstitialAd.show();
					}
				}
			});
		}
		AdView adView = (AdView) this.findViewById(R.id.adView);                
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adView.loadAd(adRequest);         

		// Full display size in pixels. The crop requests pass it as outputX and outputY, and
		// PhotoEditorActivity's loader scales the photo to it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Utils.w=metrics.widthPixels;
		Utils.h=metrics.heightPixels;						


		btnCamera = (ImageView) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(onclickbtnCamera);
		btnGallery = (ImageView) findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(onclickbtnGallery);
		
		String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // The temp file lives in this package's folder on external storage when that storage
            // is mounted, and in the app's own files otherwise, as in PhotoEditorActivity.
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                            + getPackageName(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // The camera app and copy() write into this folder, so it has to exist first.
        if(!mFileTemp.getParentFile().exists()) mFileTemp.getParentFile().mkdirs();
    	
    	// Utils.mTempFile exposes the same file to code outside this activity.
    	Utils.mTempFile = mFileTemp;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed result does nothing and leaves the ad state untouched.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case RESULT_FROM_CAMERA:
				adds.Interstitial.setArmed(1);
				// Rotation is checked first, then shape. Any exception in this case is swallowed
				// and leaves the user on this screen.
				try {
					int ori = getImageOrientation(mFileTemp.getAbsolutePath());
					Log.d("size", "ori_cam: "+ori);
					if (ori > 0)
					{
						Intent it_crop = new Intent(getApplicationContext(),
								  CropImage.class);
								  it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
								  // Screen-sized output at a 2:3 aspect is requested. All three
								  // crop launches in this method build the same extras.
								  it_crop.putExtra("outputX",  Utils.w);
								  it_crop.putExtra("outputY", Utils.h);
								  it_crop.putExtra(CropImage.ASPECT_X, 2);
								  it_crop.putExtra(CropImage.ASPECT_Y, 3);
								  startActivityForResult(it_crop, REQ_CROP_IMAGE);								
					}
					else
					{
							BitmapFactory.Options o = new BitmapFactory.Options();
						    o.inJustDecodeBounds = true;
						    // With inJustDecodeBounds set, only outWidth and outHeight are filled,
						    // so the size is read without loading pixels.
						    BitmapFactory.decodeFile(mFileTemp.getAbsolutePath() ,o);
   							int width_tmp = o.outWidth, height_tmp = o.outHeight;
   							// Example: an upright 4000x3000 shot has ori 0 but is wider than tall,
   							// so it is cropped, while an upright 3000x4000 shot opens the editor
   							// directly.
   							if (width_tmp > height_tmp)
   							{
	   							Intent it_crop = new Intent(getApplicationContext(),
																  CropImage.class);
								  it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
								  it_crop.putExtra("outputX",  Utils.w);
								  it_crop.putExtra("outputY", Utils.h);
								  it_crop.putExtra(CropImage.ASPECT_X, 2);
								  it_crop.putExtra(CropImage.ASPECT_Y, 3);
								  startActivityForResult(it_crop, REQ_CROP_IMAGE);			
   							}
   							else
   							{
   								// No imgUri extra is sent, so the editor falls back to its own
   								// temp path, which it builds the same way as mFileTemp here.
   								Intent newIntent = new Intent(this, PhotoEditorActivity.class);
   	    						startActivity(newIntent);
   							}
					}
				} catch (Exception e) {
				}
					break;
			case RESULT_FROM_GALLERY:
				adds.Interstitial.setArmed(1);
				// The picker returns a content Uri, and the file path is read from the media
				// provider's DATA column.
				Uri imageUri = data.getData();
				
				String realPath = getRealPathFromURI(imageUri);
				if (realPath == null) {
					Toast.makeText(MainActivity.this, "Could not open the picked image", Toast.LENGTH_LONG).show();
					break;
				}
				BitmapFactory.Options o = new BitmapFactory.Options();
			    o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(realPath, o);
				
				int ori = getImageOrientation(realPath);

    			Log.d("main", "ori1: "+ori);
   				int width_tmp = o.outWidth, height_tmp = o.outHeight;
   				// Same rule as the camera case, applied to the picked file's own EXIF orientation
   				// and size.
   				if (ori > 0 || width_tmp > height_tmp)
   				{
	   				// The pick is copied into mFileTemp, so the crop works on the temp file and
	   				// leaves the gallery original unchanged.
	   				File from = new File(realPath);
					
					 try 
					 {
						if (!mFileTemp.exists())
						{
							mFileTemp.createNewFile();
						}		 
						 copy(from, mFileTemp);
					 } 
					 catch (IOException e) 
					 {
						 Toast.makeText(MainActivity.this, "Excep: Could not copy the picked image\n"+e, Toast.LENGTH_LONG).show();
						 break;
					 }					 				  
					Intent it_crop = new Intent(getApplicationContext(),
							  CropImage.class);
							  it_crop.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
							  it_crop.putExtra("outputX",  Utils.w);
							  it_crop.putExtra("outputY", Utils.h);
							  it_crop.putExtra(CropImage.ASPECT_X, 2);
							  it_crop.putExtra(CropImage.ASPECT_Y, 3);
							  startActivityForResult(it_crop, REQ_CROP_IMAGE);
   				}
				else
				{
					Intent newIntent = new Intent(this, PhotoEditorActivity.class);
					  // An upright portrait pick is not copied, and the editor opens the picked
					  // file itself by path.
					  newIntent.putExtra("imgUri", realPath);
    				  startActivity(newIntent);
				}
				break;

			case REQ_CROP_IMAGE:
				adds.Interstitial.setArmed(1);
				// The crop result carries a path under IMAGE_PATH, which is handed to the editor.
				// Without one, the result is ignored.
				final String path = data.getStringExtra(CropImage.IMAGE_PATH);
				if (path == null) {
					
						return;
					
					
				}
				else
				{
					Intent newIntent = new Intent(this, PhotoEditorActivity.class);
					  newIntent.putExtra("imgUri", path);
					  startActivity(newIntent);
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * Ending any action mode closes this activity.
	 */
	public void onActionModeFinished (ActionMode mode)
	{
		finish();
	}

	@Override
	public void onBackPressed() {
		// The temp photo is removed on leaving, and its path is passed to the media scanner so the
		// media index reflects the deletion.
		if(this.mFileTemp!=null)
        {
                if(this.mFileTemp.exists())
                {
                        mFileTemp.delete();

                }
       

                         MediaScannerConnection.scanFile(getApplicationContext(),
                                 new String[] { 

                                         mFileTemp.getAbsolutePath() }, new String[] { "image/jpeg" }, null);

         }
		 
		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		 
		 
		finish();
		adds.Interstitial.setArmed(1);
		if (interstitialAd != null)
		{
			interstitialAd.setAdListener(null);	
		}		
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		 
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		 

		super.onDestroy();
	}

	
	 private static final int REQ_CROP_IMAGE = 786;

	    // Maps the EXIF orientation of the image to a rotation in degrees.
	    public static int getImageOrientation(String imagePath){
	    	// EXIF orientations other than the three rotations handled below, along with a missing
	    	// tag or a read failure, yield 0, which callers treat as upright. Example:
	    	// ORIENTATION_ROTATE_90 gives 90.
	    	int rotate = 0;
	    	try {
		File imageFile = new File(imagePath);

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
	  	    }

	  	} catch (IOException e) {
	  	    e.printStackTrace();
	  	}
			return rotate;
	    }
	    
	    /**
	     * Returns null when the provider gives no cursor, no row or no DATA column.
	     */
	    public String getRealPathFromURI(Uri contentUri) {
	        String res = null;
	        // Only the DATA column, which holds a file path, is requested.
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
	        if(cursor == null) return null;
	        if(cursor.moveToFirst()){
	           int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	           // A negative index means the provider has no such column, so res stays null.
	           if(column_index >= 0) res = cursor.getString(column_index);
	        }
	        cursor.close();
	        return res;
	    }
	    
	    /**
	     * Opening the output stream truncates dst, and the whole source is passed in a single
	     * transferTo call. Both streams are closed even when the transfer fails.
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
	    
	    
	    OnClickListener onclickbtnCamera = new OnClickListener()
		{
			public void onClick(View v) {

				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // The camera app is asked to write the photo into mFileTemp, which is why the
		        // camera result is read from that file and not from the returned Intent.
		        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
		        
					try {												
						it.putExtra("return-data", true);
						
						// If no app can handle the capture, the exception is only logged and
						// nothing opens.
						startActivityForResult(it, RESULT_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						
						e.printStackTrace();
					}
				
			}
		};
		
		OnClickListener onclickbtnGallery = new OnClickListener()
		{
			public void onClick(View v) {
				// The picked image comes back in onActivityResult under RESULT_FROM_GALLERY.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		        photoPickerIntent.setType("image/*");
		        startActivityForResult(photoPickerIntent, RESULT_FROM_GALLERY);
			}
		};

}
