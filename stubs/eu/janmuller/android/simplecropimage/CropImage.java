/*
 * Stand-in for the crop library's CropImage, which the registries here do not serve. It has no
 * user interface: it reads the image at IMAGE_PATH, turns it upright by its EXIF orientation,
 * cuts the largest centred ASPECT_X:ASPECT_Y box, scales that to outputX x outputY, writes it back
 * to the same path as a JPEG and finishes with RESULT_OK and IMAGE_PATH set to that path. An image
 * it can't decode or write gives a result with no path.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.fenvolin.autophotobackgroundchanger.StartActivity;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String path = request.getStringExtra(IMAGE_PATH);
		Intent result = new Intent();
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			bitmap = rotate(bitmap, StartActivity.getImageOrientation(path));

			int aspectX = request.getIntExtra(ASPECT_X, 1), aspectY = request.getIntExtra(ASPECT_Y, 1);
			int boxWidth = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspectX / aspectY);
			int boxHeight = Math.min(bitmap.getHeight(), boxWidth * aspectY / aspectX);
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - boxWidth) / 2, (bitmap.getHeight() - boxHeight) / 2, boxWidth, boxHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, request.getIntExtra("outputX", boxWidth), request.getIntExtra("outputY", boxHeight), true);
			try {
				FileOutputStream out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				result.putExtra(IMAGE_PATH, path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/** Turns the bitmap clockwise by 0, 90, 180 or 270 degrees, pixel by pixel. */
	static Bitmap rotate(Bitmap bitmap, int degrees) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] in = new int[w * h], out = new int[w * h];
		bitmap.getPixels(in, 0, w, 0, 0, w, h);
		int outWidth = degrees % 180 == 0 ? w : h;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int to;
				switch (degrees) {
				case 90: to = x * outWidth + (h - 1 - y); break;
				case 180: to = (h - 1 - y) * outWidth + (w - 1 - x); break;
				case 270: to = (w - 1 - x) * outWidth + y; break;
				default: to = y * outWidth + x;
				}
				out[to] = in[y * w + x];
			}
		}
		return Bitmap.createBitmap(out, outWidth, w * h / outWidth, Bitmap.Config.ARGB_8888);
	}
}
