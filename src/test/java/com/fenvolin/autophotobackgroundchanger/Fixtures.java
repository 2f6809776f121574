package com.fenvolin.autophotobackgroundchanger;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Test helpers: a device's mounted storage, a media provider stand-in, photos, a server. */
public final class Fixtures {

	/** Mounts external storage, as on a device, and registers an empty media provider stand-in. */
	public static Media device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Writes a JPEG whose columns left of splitX are the grey dark, the rest light. */
	public static File jpeg(File f, int w, int h, int orientation, int splitX, int dark, int light) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x < splitX ? dark : light) * 0x010101);
		f.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", f);
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return f;
	}

	public static File jpeg(String name, int w, int h, int orientation) throws Exception {
		return jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), w, h, orientation, 0, 0, 128);
	}

	/**
	 * Writes a text file into dir and has BitmapFactory refuse it, as a device does (Robolectric
	 * would otherwise decode it as a 100x100 bitmap).
	 */
	public static File notAnImage(File dir) throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), "not a picture".getBytes());
		return text;
	}

	/**
	 * Waits for the AsyncTasks under way to finish, then runs what they posted: the serial
	 * executor runs a task only after all those before it.
	 */
	public static void settle() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue("tasks timed out", done.await(20, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Serves stubs/backgrounds on a free loopback port, as the backgrounds server would; with
	 * breakFull the connection drops halfway through every full image.
	 */
	public static HttpServer backgrounds(boolean breakFull) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File f = new File("stubs/backgrounds", exchange.getRequestURI().getPath());
			boolean broken = breakFull && f.getPath().contains("full");
			byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			exchange.sendResponseHeaders(f.isFile() ? 200 : 404, broken ? 0 : f.isFile() ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, broken ? body.length / 2 : body.length);
			out.flush();
			if (broken)
				throw new IOException("connection dropped");
			out.close();
		});
		server.start();
		System.setProperty(com.online.URLsearch.INDEX_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/index.txt");
		return server;
	}

	/**
	 * The media provider stand-in: images with an id, a path, a bucket and the time taken. It
	 * answers a query by id, or by the selection bucket_display_name = "name", sorted by
	 * "datetaken DESC" when asked.
	 */
	public static class Media extends ContentProvider {
		final List<Object[]> rows = new ArrayList<>();

		public Uri add(String path, String bucket, long taken) {
			rows.add(new Object[] { rows.size() + 1, path, bucket, taken });
			return Uri.parse("content://media/external/images/media/" + rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<Object[]> found = new ArrayList<>();
			String id = uri.getLastPathSegment();
			for (Object[] row : rows)
				if (id.equals(String.valueOf(row[0])) || selection != null && selection.equals("bucket_display_name = \"" + row[2] + "\""))
					found.add(row);
			if ("datetaken DESC".equals(sortOrder))
				found.sort((a, b) -> Long.compare((Long) b[3], (Long) a[3]));
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name", "datetaken" });
			for (Object[] row : found)
				cursor.addRow(row);
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
