/*
 * Callbacks through which DownloadSingleImage reports a download's outcome to its hosting
 * activity.
 */
package com.online;

public interface MyDownloadListener
{

	public void onDownloadStarted(String srcLink);
	public void onDownloadCompleted(String destPath);
	public void isInternetNotAvailable();
	public void onDownloadInterrupted();
}
