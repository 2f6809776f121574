/*
 * Holds process-wide static fields; SimpleOnlineAdapter copies w and h from here when it is
 * constructed.
 */
package com.fenvolin.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Utils
{
	public static Bitmap bmp = null;
	public static File mTempFile = null;
	public static boolean isGallary=false;
	public static String gallaryPath=null;
	public static Uri UriCamera=null;

	//static values
	public static int w;
	public static int h;

}
