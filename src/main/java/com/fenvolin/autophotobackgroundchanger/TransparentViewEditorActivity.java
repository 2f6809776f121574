/*
 * Composes the cut-out held in Utils.bmp over a chosen background and saves the result. The
 * background button starts OnlineImageActivity for a result, and onActivityResult decodes the
 * returned mPath into the lower image view. Save snapshots the editor frame on the UI thread,
 * writes it as a JPEG on a worker thread, then has the file scanned, reports the path and returns
 * to StartActivity.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvolin.utils.Utils;
import com.online.OnlineImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the cut-out that PhotoEditorActivity left in Utils.bmp over a background picked in
 * OnlineImageActivity, and saves the composed picture into the album that StartActivity lists.
 */
public class TransparentViewEditorActivity extends Activity
{
	/**
	 * Request code for the background pick; onActivityResult acts only on a result carrying it.
	 */
	public static final int RESULT_FROM_BACKGROUND = 97;
	FrameLayout flEditor;
	ImageView ivBackground, ivImage;
	Button btnBackground, btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent_view_editor);

		flEditor = (FrameLayout) findViewById(R.id.flEditor);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		// Utils.bmp must already hold the cut-out when this screen starts; it sits above the
		// background inside flEditor.
		ivImage.setImageBitmap(Utils.bmp);

		btnBackground = (Button) findViewById(R.id.btnBackground);
		btnBackground.setOnClickListener(onclickbtnbackground);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(onclickbtnsave);
	}

	OnClickListener onclickbtnbackground = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			startActivityForResult(new Intent(TransparentViewEditorActivity.this, OnlineImageActivity.class), RESULT_FROM_BACKGROUND);
		}
	};

	OnClickListener onclickbtnsave = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new saveImage().execute();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the background as it was.
		if (requestCode == RESULT_FROM_BACKGROUND && resultCode == RESULT_OK) {
			// The chosen file is decoded at full size, with no sampling; an unreadable file gives
			// a null bitmap, which clears the background.
			ivBackground.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("mPath")));
		}
	}

	/**
	 * Writes the composed picture as a JPEG into Pictures/<app_name>, so its bucket is the album's,
	 * then has it scanned and goes back to the album.
	 */
	private class saveImage extends AsyncTask<Void, Void, String>
	{
		Bitmap frame;

		@Override
		protected void onPreExecute()
		{
			// Background and cut-out together, taken the way PhotoEditorActivity takes its frame.
			frame = PhotoEditorActivity.getFrameBitmap(flEditor);
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			// Pictures/<app_name> on shared storage; mkdirs returns false when the folder already
			// exists, and that result is not checked, so a folder that can't be made shows up only
			// as the stream failing below.
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
			dir.mkdirs();
			// A name of the form IMG_<milliseconds>.jpg keeps saves made at different moments
			// apart.
			File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				// Quality 90 of 100; the boolean compress returns is not checked, so only an
				// IOException counts as a failure.
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			catch (IOException e)
			{
				// A null path tells onPostExecute to show the error toast and stay on this screen.
				return null;
			}
			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String path)
		{
			if (path == null)
			{
				Toast.makeText(TransparentViewEditorActivity.this, "Could not save the picture", Toast.LENGTH_LONG).show();
				return;
			}
			// Scanning adds the new file to the media store, so media queries such as the album's
			// can find it.
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { path }, new String[] { "image/jpeg" }, null);
			Toast.makeText(TransparentViewEditorActivity.this, "Saved to " + path, Toast.LENGTH_LONG).show();

			Intent intent = new Intent(TransparentViewEditorActivity.this, StartActivity.class);
			// CLEAR_TOP returns to a StartActivity already on the stack and closes the screens
			// above it, instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Closes this screen as well, for the case where StartActivity is not below it on the
			// stack.
			finish();
		}
	}
}
