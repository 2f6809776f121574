package com.online;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one URL into a folder under the app's files dir. The Activity passed in must implement
 * MyDownloadListener, or the cast in the constructor throws.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadSingleImage extends AsyncTask<String, String, String>
{

	ProgressDialog pd;
	Activity a;
	boolean available;
	MyDownloadListener mListener;
	String inputFilePath;
	String opDirName;
	
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	
	public DownloadSingleImage(Activity a,String inputPath,String opDirName)
	{
	    // Sets a permit-all thread policy on the thread that constructs the task.
	    StrictMode.setThreadPolicy(policy);
		this.a=a;
		// Connectivity is checked once, at construction. doInBackground also clears this flag on
		// failure, so onPostExecute can tell the outcome.
		this.available=isNetworkAvailable();
		this.mListener=(MyDownloadListener) a;
		this.inputFilePath=inputPath;
		this.opDirName=opDirName;
	}
	
	
	
	
	
	/**
	 * Before starting background thread Show Progress Bar Dialog
	 * */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// this is expensive, display progress bar to show progress.
		pd = new ProgressDialog(a);
		pd.setMessage("Downloading file..");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.show();
	}

	/**
	 * Downloading file in background thread
	 * */
	@Override
	protected String doInBackground(String... f_url)
	{
		if (Looper.myLooper() == null)
		{
		    Looper.prepare();
		}

		
		//Create a directory here
		
		String opPath=null;
		if(available)
		{	
			File f=new File(inputFilePath);
			String dirPath=a.getFilesDir()+"/"+opDirName;
			File fDIr=new File(dirPath);
			if (!fDIr.exists()) 
			{
				fDIr.mkdirs();
			}
			
		// The output name is the last path segment of the input, e.g. ".../x/b.jpg" becomes
		// filesDir/Downloaded/b.jpg.
		opPath = dirPath+"/"+f.getName();
		int count;
		try
		{
			Log.d("main","input url: "+inputFilePath);
			URL url = new URL(inputFilePath);
			URLConnection conection = url.openConnection();
			conection.connect();
			// this will be useful so that you can show a tipical 0-100%
			// progress bar
			int lenghtOfFile = conection.getContentLength();

			// This opens a second stream; the connection above only supplies the length.
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(opPath);

			byte data[] = new byte[1024];

			long total = 0;

			// Read bytes to the Buffer until there is nothing more to read(-1).
			while ((count = input.read(data)) != -1)
			{
			    // Progress is a whole percentage, e.g. 512 of 2048 bytes gives "25".
			    total += count;
			    // publishing the progress....
			    // After this onProgressUpdate will be called
			    publishProgress(""+(int)((total*100)/lenghtOfFile));

			    // writing data to file
			    output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing streams
			output.close();
			input.close();

		}
		catch (IOException e)
		{
			Log.e("Error: ", e.getMessage());
			// The part written so far is no image: it is removed, so OnlineImageActivity does not
			// list it as a downloaded background.
			new File(opPath).delete();
			// The listener shows a toast, so it is told on the UI thread.
			a.runOnUiThread(new Runnable() {
				public void run() {
					mListener.onDownloadInterrupted();
				}
			});
			// After a failure, onPostExecute calls isInternetNotAvailable rather than
			// onDownloadCompleted.
			available=false;
		}

		
		}
		// Null when offline; otherwise the target path, even if the download failed.
		return opPath;
	}

	
	@Override
	protected void onProgressUpdate(String... progress)
	{
		pd.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String dstPath)
	{
		super.onPostExecute(dstPath);
		if(available)
		{
			mListener.onDownloadCompleted(dstPath);
		}
		else
		{
			mListener.isInternetNotAvailable();
		}
		pd.dismiss();
	}
	
	
	 /**
	  * True only when an active network exists and is connected.
	  */
	 private boolean isNetworkAvailable()
	 {
		    ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    return ni != null && ni.isConnected();
	 }

}
