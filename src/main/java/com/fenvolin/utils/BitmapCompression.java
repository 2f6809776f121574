package com.fenvolin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes photos at a reduced size, so a large camera picture fits the editor without loading
 * every pixel.
 */
public class BitmapCompression
{
	/**
	 * Decodes the file at the largest power-of-two sample size that still leaves the image at
	 * least reqHeight high and reqWidth wide (and at least one pixel). Returns null when the
	 * file is missing or is not an image.
	 */
	public static Bitmap decodeFile(File f, int reqHeight, int reqWidth)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
		{
			return null;
		}

		int sampleSize = 1;
		while (o.outHeight / (sampleSize * 2) >= Math.max(reqHeight, 1)
				&& o.outWidth / (sampleSize * 2) >= Math.max(reqWidth, 1))
		{
			sampleSize *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}
}
