/*
 * Shows the chosen photo in a DrawingCutView, where the user edits it in auto or manual mode, then
 * passes a snapshot of the edited frame on to TransparentViewEditorActivity. onCreate picks the
 * source file: the imgUri extra when present, and otherwise a temp path built the same way as
 * MainActivity's. findByID wires the controls and starts loadImage, which decodes and scales the
 * photo off the UI thread and only afterwards creates drawView inside llDraw, so the handlers that
 * use drawView check it for null. Next runs getFramedImage, which captures flEditor into the
 * static Utils.bmp and starts the next screen.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolin.gesturedraw.DrawingCutView;
import com.fenvolin.utils.BitmapCompression;
import com.fenvolin.utils.Utils;

import java.io.File;

public class PhotoEditorActivity extends Activity implements OnSeekBarChangeListener
{
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Static reference to the most recent instance, set in onCreate and not cleared in this class.
	 */
	public static PhotoEditorActivity act;
	DrawingCutView drawView;
	FrameLayout flEditor;
	/**
	 * croppedImage holds the decoded, scaled photo handed to DrawingCutView, and onDestroy
	 * recycles it.
	 */
	Bitmap bitmap,croppedImage,mutableBitmap,mb;
	Button btnBack ,btnNext,btnUndo,btnRedo,btnauto,btnmanual;
	LinearLayout llDraw;
	SeekBar seekbarStroke,seekbarDiff;
	/**
	 * Last values reported by the two seek bars. Both start at 0.
	 */
	int progressStroke = 0,progressDiff=0;
	/**
	 * Height available to the drawing view, set by loadImage to the screen height minus 100.
	 */
	int viewHeight=0;
	Bitmap b;
	ImageView iv;
	/**
	 * true for auto mode, false for manual. It decides which undo/redo pair the buttons call.
	 */
	Boolean isAuto=true;
	private File mFileTemp;

	@Override
	protected void onPause() {
		super.onPause();		
		adds.Interstitial.setArmed(1);
		if (interstitialAd != null)
		{
			interstitialAd.setAdListener(null);	
		}		
	}
	private InterstitialAd interstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photochooser);
		if (adds.Interstitial.armed==1) {
			adds.Interstitial.setArmed(0);
			interstitialAd = new InterstitialAd(PhotoEditorActivity.this);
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
		 
		 act = this;
		 String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                            + getPackageName(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        
        // A path sent by MainActivity overrides the default. A camera shot that skipped cropping
        // arrives without one and is read from the default temp file.
        if(getIntent().getStringExtra("imgUri")!=null)
        {
        	mFileTemp = new File(getIntent().getStringExtra("imgUri"));
        }
		findByID();
		

	}

	private void findByID() 
	{
		
		 flEditor = (FrameLayout) findViewById(R.id.flEditor);
		 llDraw = (LinearLayout) findViewById(R.id.llDraw);
		
     		 
		 seekbarStroke = (SeekBar)findViewById(R.id.seekbarStroke);
		 // The initial progress is set before the listener is attached, so progressStroke stays 0
		 // until the user moves the bar. The same holds for progressDiff below.
		 seekbarStroke.setProgress(10);
		 seekbarStroke.setOnSeekBarChangeListener(this);
		 
		 seekbarDiff = (SeekBar)findViewById(R.id.seekbarDiff);
		 seekbarDiff.setProgress(100);
		 seekbarDiff.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		        
		        public void onStopTrackingTouch(SeekBar seekBar) {
		        	if (drawView != null)
		        		drawView.setDiff(progressDiff);
		        }
		        
		        public void onStartTrackingTouch(SeekBar seekBar) {
		        }
		        
		        // The diff value is applied live while dragging and once more on release.
		        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
		            progressDiff = progresValue;
		            if (drawView != null)
		            	drawView.setDiff(progressDiff);
		        }
		   });
		 
		 btnUndo	= (Button)findViewById(R.id.btnUndo);
		 btnUndo.setOnClickListener(onclickbtnUndo);
		 
		 btnRedo	= (Button)findViewById(R.id.btnRedo);
		 btnRedo.setOnClickListener(onclickbtnRedo);
		 
		 btnNext	= (Button)findViewById(R.id.btnNext);
		 btnNext.setOnClickListener(onclickbtnnext);
		 
		 btnBack	= (Button)findViewById(R.id.btnBack);
		 btnBack.setOnClickListener(onclickbtnback);
		 //touch auto
		 btnauto	= (Button)findViewById(R.id.btn_auto);
		 btnauto.setOnClickListener(onclickbtnauto);
		 
		 final LinearLayout llSeekbar	= (LinearLayout)findViewById(R.id.layoutBrush);
		 final Button btnEraser	= (Button)findViewById(R.id.btn_eraser);
		 btnEraser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The eraser button shows or hides the brush panel and swaps its own background to
				// match.
				if(llSeekbar.getVisibility() == View.VISIBLE)
				{
					llSeekbar.setVisibility(View.GONE);
					btnEraser.setBackgroundResource(R.drawable.eraser_presed);
				}
				else
				{				
					llSeekbar.setVisibility(View.VISIBLE);
					btnEraser.setBackgroundResource(R.drawable.eraser_unpresed);
				}
			}
		});		 
		 //touch manual
		 btnmanual	= (Button)findViewById(R.id.btn_manual);
		 btnmanual.setOnClickListener(onclickbtnmanual);
		
                try
                {

                // Only exceptions thrown while starting the task reach this catch, and they close
                // the screen.
                new loadImage().execute();
                }
                catch (Exception e)
                {
                	finish();
                	onDestroy();
                }
	}

	
	   public Bitmap getFrameBitmap()
	   {
		  return getFrameBitmap(flEditor);
	   }

	   /**
	    * Snapshots the frame through its drawing cache. The cache bitmap is valid only while
	    * caching is on, so the result is taken from it before caching is disabled.
	    */
	   public static Bitmap getFrameBitmap(View frame)
	   {
		  frame.postInvalidate();
		  frame.setDrawingCacheEnabled(true);
		  frame.buildDrawingCache();
		  Bitmap bm = Bitmap.createBitmap(frame.getDrawingCache());
		  frame.setDrawingCacheEnabled(false);
		 return bm;
	   }

	public void callIntent() 
	{
		Intent intent = new Intent(this, TransparentViewEditorActivity.class);
		// With CLEAR_TOP, if a TransparentViewEditorActivity is already in the task, the
		// activities above it are closed rather than a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Runs this activity's cleanup directly, recycling croppedImage and destroying llDraw's
		// drawing cache, without finishing the activity.
		onDestroy();
	}

	
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Example: progress 20 sets stroke values 20 and 10, since the second argument is always
		// half the first, rounded down.
		progressStroke = progress;
		if (drawView != null)
			drawView.setStroke(progressStroke,progressStroke/2);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if (drawView != null)
			drawView.setStroke(progressStroke,progressStroke/2);
	}

	OnClickListener onclickbtnUndo = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Manual and auto mode keep separate histories, so undo and redo call different
			// DrawingCutView methods depending on isAuto. Before loadImage has made drawView, or
			// when the photo could not be read, there is nothing to undo.
			if (drawView == null)
				return;
			if(!isAuto)
			{
				drawView.doUndo();
			}
			else
			{
				drawView.getUndo();
			}
		}
		
	};
	
	OnClickListener onclickbtnRedo = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (drawView == null)
				return;
			if(!isAuto)
			{
				drawView.doRedo();
			}
			else
			{
				drawView.getRedo();
			}
		}
		
	};	
	
	boolean isNext = false;
	OnClickListener onclickbtnnext = new OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			isNext = true;
            // drawView's touch is switched off before the frame is captured.
            if (drawView != null)
                drawView.setTouch(false);
            new getFramedImage().execute();
		}
		
	};
	
	private class getFramedImage extends AsyncTask<Void, Void, String> 
    {
             @Override
             protected void onPreExecute() 
             {
            	 // The editor's background is replaced with an empty drawable, so the snapshot is
            	 // taken without the previous background.
            	 flEditor.setBackgroundDrawable(new BitmapDrawable());
             }
         
             @Override
             protected String doInBackground(Void... arg0) 
             {
             	// No work is done here. The task only defers the capture to onPostExecute on the
             	// UI thread, after the background change.
             	return null;
             }
             @Override
             protected void onPostExecute(String result)
             {
            	 // The captured frame is passed to the next activity through the static Utils.bmp.
            	 // Views are drawn only on the UI thread, so it is captured here, before llDraw hides.
            	 Utils.bmp	=	getFrameBitmap();
            	 llDraw.setVisibility(View.GONE);
            	 // Only the Next handler starts this task, and it sets isNext first, so this
            	 // branch is always taken.
            	 if(isNext)
            	 {
            		    callIntent();
            	 }
             
             }
 	}
	
	OnClickListener onclickbtnback = new OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			// The on-screen back button behaves the same as the system back key.
			onBackPressed();			
		}
	};
	
	OnClickListener onclickbtnauto = new OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			// Entering auto mode also turns touch off on the view, while manual mode leaves touch
			// unchanged. Without drawView the mode stays as the view will start, auto.
			if (drawView == null)
				return;
			drawView.setTouch(false);
			isAuto=true;
			drawView.automode(isAuto);
			
			btnauto.setBackgroundResource(R.drawable.auto_unpresed);
			btnmanual.setBackgroundResource(R.drawable.manual_presed);
		}
		
	};
	
	OnClickListener onclickbtnmanual = new OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			if (drawView == null)
				return;
			isAuto=false;
			drawView.automode(isAuto);
			
			btnauto.setBackgroundResource(R.drawable.auto_presed);
			btnmanual.setBackgroundResource(R.drawable.manual_unpresed);
		}
		
	};
	
	@Override
	public void onBackPressed() {
		// finish() followed by the direct onDestroy call releases croppedImage and llDraw's cache
		// at once. The ad is then re-armed so the next screen may show one.
		finish();
		onDestroy();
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
		
		// onDestroy can run more than once here, because callIntent, onBackPressed and the
		// load-failure path call it directly as well as the system. Any exception from recycling
		// is ignored.
		try
		{
		if(croppedImage!=null)
			croppedImage.recycle();
		}
		catch (Exception e)
		{			
		}
		if(llDraw!=null)
			llDraw.destroyDrawingCache();
	}
	
	class loadImage extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * The screen size is read when the task object is created, so MainActivity must have set
		 * Utils.w and Utils.h first.
		 */
		int reqWidth = Utils.w, reqHeight=Utils.h;
		@Override
		protected Boolean doInBackground(Void... params) {

			// Keeps 100 pixels of the screen height outside the drawing area.
			viewHeight=reqHeight-100;
			croppedImage = BitmapCompression.decodeFile(mFileTemp, viewHeight, reqWidth);
			
			// A null decode returns false, and onPostExecute then creates no drawView, so the
			// editing controls do nothing.
			if (croppedImage == null) 
			{
				return false;
			}
			else
			{
				croppedImage = BitmapCompression.decodeFile(mFileTemp, viewHeight, reqWidth);
				// Scaled against the full screen height, not viewHeight.
				croppedImage = resize(croppedImage,reqWidth, reqHeight);
			    return true;
			}
			
		}
		/**
		 * Fits one side exactly and derives the other from the photo's aspect: on a landscape
		 * screen the height is kept, otherwise the width. Example: a 720x1280 screen gives
		 * ratioMax 0.5625, so a 1000x1500 photo (ratio 0.667) becomes 720x1080. A zero or negative
		 * bound returns the image unscaled.
		 */
		private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
			   if (maxHeight > 0 && maxWidth > 0) {
			   int width = image.getWidth();
			   int height = image.getHeight();
			   float ratioBitmap = (float) width / (float) height;
			   float ratioMax = (float) maxWidth / (float) maxHeight;

			   int finalWidth = maxWidth;
			   int finalHeight = maxHeight;
			   if (ratioMax > 1) {
			   finalWidth = (int) ((float)maxHeight * ratioBitmap);
			   } else {
			   finalHeight = (int) ((float)maxWidth / ratioBitmap);
			   }
			   image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
			    }
			   return image;
			  }

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				try {
					BitmapFactory.Options o = new BitmapFactory.Options();
				    o.inJustDecodeBounds = true;
					// Only the size of the header_bg drawable is read. Its height times two is
					// passed to DrawingCutView as the last constructor argument; for example, 60
					// gives 120.
					BitmapFactory.decodeResource(getResources(), R.drawable.header_bg , o);
					int hei = o.outHeight*2;

					drawView = new DrawingCutView(PhotoEditorActivity.this,croppedImage, reqWidth,viewHeight, hei);																									
					llDraw.addView(drawView);
				} catch (Exception e) {
					// Any failure while building the view closes the screen and runs the cleanup.
					finish();
					onDestroy();
				}
			}
		}
	}
	
}
