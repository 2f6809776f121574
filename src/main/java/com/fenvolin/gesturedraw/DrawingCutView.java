/*
 * Shows a photo centred in the view and lets the user erase parts of it in one of two modes. In
 * manual mode (isAuto false) each finger stroke becomes a Path drawn over the photo with a CLEAR
 * xfermode, offset diff pixels above the finger, while a magnifier lens shows the area under the
 * drawing point. Paired path and width lists back doUndo and doRedo. In auto mode, the default, a
 * tap clears every pixel whose blue level is in the same 16-wide band as the tapped pixel; each
 * result is a new bitmap pushed onto a history that getUndo and getRedo walk. The host switches
 * mode with automode and drives the pointer with setTouch and setDiff.
 */
package com.fenvolin.gesturedraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fenvolin.autophotobackgroundchanger.PhotoEditorActivity;
import com.fenvolin.autophotobackgroundchanger.R;

import java.util.ArrayList;
import java.util.List;

public class DrawingCutView extends View {

	Context mcontext;
	/**
	 * Starts in auto (tap-to-clear) mode; onTouchEvent and onDraw both branch on it.
	 */
	Boolean isAuto = true;
	/**
	 * Set when a manual-mode stroke starts; onDraw draws the pointer circles and lens only while
	 * it is set, and the host clears it through setTouch.
	 */
	boolean isTouchStart = false;
	/**
	 * Bitmap drawn on screen: the photo, or the auto-mode cut that is the last entry of
	 * bitmapsUndo.
	 */
	private Bitmap mBitmap;
	/**
	 * Photo passed to the constructor; getUndo falls back to it, and an auto tap compares mBitmap
	 * against it to tell whether the photo is on screen.
	 */
	private Bitmap tempbitmap;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private Paint cPaint;
	int width, height;
	float centreX, centreY;

	/**
	 * Strokes, each paired by index with its width in strokeval; onDraw reads both lists by the
	 * same index, so they must stay the same length.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Integer> strokeval = new ArrayList<Integer>();
	private ArrayList<Integer> undonestrokeval = new ArrayList<Integer>();
	private ArrayList<Path> undonePaths = new ArrayList<Path>();
	/**
	 * Auto-mode history: the last entry is the cut on screen; getUndo moves entries to bitmapsRedo
	 * and getRedo moves them back.
	 */
	private List<Bitmap> bitmapsUndo = new ArrayList<Bitmap>();
	private List<Bitmap> bitmapsRedo = new ArrayList<Bitmap>();
	
	/**
	 * radius sizes the outline circle at the drawing point; stroke is the width recorded for the
	 * next stroke.
	 */
	int radius = 15, stroke = 10;
	/**
	 * Vertical offset between the finger and the drawing point.
	 */
	float diff = 100;
	
	/**
	 * 2^8 - 1 = 255, the top of an 8-bit channel; auto mode subtracts the blue channel from it.
	 */
	final int MAX_INTENSITY = (int) Math.pow(2, 8) - 1;

	@SuppressLint("NewApi")
	public DrawingCutView(Context c, Bitmap bmp, int w, int h, int topHeight) {
		super(c);
		mcontext = c;
		mPath = new Path();
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setDither(true);
		
		mPaint = new Paint();
		mPaint.setShadowLayer(10, 0, 2, Color.BLACK);
		
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// CLEAR makes every pixel under a stroke transparent, so strokes erase the photo instead
		// of painting on it.
		mPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
		
		width = w;
		height = h;

		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		//set the selected image bitmap
		mBitmap = bmp;
		tempbitmap = bmp;

		cPaint = new Paint();
		cPaint.setColor(Color.BLUE);
		
		// Views 320 px wide or less get the thinner 5 px pointer circle.
		if (w <= 320)
			cPaint.setStrokeWidth(5f);
		else
			cPaint.setStrokeWidth(10f);
		
		cPaint.setAntiAlias(true);

		// Gives the view its own software layer, which the CLEAR strokes erase together with the
		// photo drawn into it.
		setLayerType(View.LAYER_TYPE_SOFTWARE, mBitmapPaint);
		
		// Integer division: a 480-wide view and a 301-wide photo give 240 - 150 = 90. For the
		// height, h 800, topHeight 100 and a 500 px photo give 350 - 250 = 100.
		centreX = w / 2 - bmp.getWidth() / 2;
		centreY = (h - topHeight) / 2 - bmp.getHeight() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//drawing selected image at the centre 
		canvas.drawBitmap(mBitmap, centreX, centreY, mBitmapPaint);
		
		// mPaint is shared, so its width is reset from strokeval before each path is redrawn.
		for (int i = 0; i < paths.size(); i++) {
			mPaint.setStrokeWidth(strokeval.get(i));
			canvas.drawPath(paths.get(i), mPaint);
		}
		
		// After touch_up mPath is a new empty Path, so this draws nothing until the next stroke
		// starts.
		canvas.drawPath(mPath, mPaint);

		// Manual mode only: an outline circle at the drawing point diff pixels above the finger, a
		// 10 px filled dot under the finger, then the lens.
		if (isTouchStart && !isAuto) {
			
			//Drawing Circle on Touch Slide position
			cPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle((int) x, ((int) y) - diff, radius, cPaint);
			cPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle((int) x, (int) y, 10, cPaint);
			// The lens captures the frame, which draws this view again: with touch off for that
			// capture, it draws no lens inside itself and does not recurse.
			isTouchStart = false;
			createZoomImage(canvas);
			isTouchStart = true;
		}

	}

	//Update setting mode
	public void automode(Boolean auto) {
		isAuto = auto;
	}

	/**
	 * Moves the newest stroke and its width to the undone lists together, keeping the index
	 * pairing of paths and strokeval.
	 */
	public void doUndo() {
		if (paths.size() > 0) {
			undonePaths.add(paths.remove(paths.size() - 1));
			undonestrokeval.add(strokeval.remove(strokeval.size() - 1));
			invalidate();
		}
	}

	/**
	 * With two or more cuts the newest goes to bitmapsRedo and the one before it is shown; with
	 * one or none the photo is shown and bitmapsUndo is left as is, so a single cut stays there
	 * for getRedo.
	 */
	public void getUndo() {

		if (bitmapsUndo.size() > 1) {
			bitmapsRedo.add(bitmapsUndo.get(bitmapsUndo.size() - 1));
			bitmapsUndo.remove(bitmapsUndo.size() - 1);
			mBitmap = bitmapsUndo.get(bitmapsUndo.size() - 1);
			invalidate();
		} else {
			mBitmap = tempbitmap;
			invalidate();
		}
	}

	/**
	 * Example: after one cut and getUndo, bitmapsUndo is [A] and bitmapsRedo is empty; the if is
	 * skipped but the try shows A again. With bitmapsUndo empty, get(-1) throws and the catch
	 * leaves the view unchanged.
	 */
	public void getRedo() {
		if (bitmapsRedo.size() > 0) {
			bitmapsUndo.add(bitmapsRedo.get(bitmapsRedo.size() - 1));
			bitmapsRedo.remove(bitmapsRedo.size() - 1);
			mBitmap = bitmapsUndo.get(bitmapsUndo.size() - 1);
		}
		try {
			mBitmap = bitmapsUndo.get(bitmapsUndo.size() - 1);
			invalidate();
		} catch (Exception e) {
		}
	}

	/**
	 * Restores the newest undone stroke and its width together, keeping paths and strokeval
	 * aligned.
	 */
	public void doRedo() {
		if (undonePaths.size() > 0) {
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			strokeval.add(undonestrokeval.remove(undonestrokeval.size() - 1));
			invalidate();
		}

	}
	
	
	//Update Stroke thickness
	public void setStroke(int stroke, int radius) {
		// Example: 60 gives 30, above 20, so the wider shadow is used; 45 gives 15, which is set
		// to 10 with the small shadow. Any argument of 50 or less ends at 10.
		this.stroke = stroke - 30;

		if (this.stroke > 20) {
			mPaint.setShadowLayer(30, 0, 2, Color.BLACK);
		} else {
			mPaint.setShadowLayer(10, 0, 2, Color.BLACK);
			this.stroke = 10;
		}
		this.radius = radius;
		// The raw argument goes to mPaint here; onDraw overrides the width per path from
		// strokeval, which records this.stroke.
		mPaint.setStrokeWidth(stroke);
		invalidate();
	}

	//Update circle position when touch slide
	public void setDiff(int diff) {
		// Affects new touch points and the lens; strokes already recorded keep their positions.
		this.diff = diff;
		invalidate();
	}

	//Set on touch condition
	public void setTouch(boolean istouch) {
		isTouchStart = istouch;
		invalidate();
	}

	//Method to display magnify glass.On Magnify Glass we can see small piece of cutted image. 
	private void createZoomImage(Canvas canvas) {

		if (width <= 320) {
			Bitmap mBitmap = PhotoEditorActivity.act.getFrameBitmap();

			Bitmap bmp = Bitmap.createBitmap(mBitmap.getWidth() + 70, mBitmap.getHeight() + 70, Bitmap.Config.ARGB_4444);
			Bitmap centerbmp = BitmapFactory.decodeResource(getResources(), R.drawable.center);

			Canvas c = new Canvas(bmp);
			c.drawColor(Color.WHITE);
			c.drawBitmap(mBitmap, 35, 35, null);

			// The crop starts at posX + 10 = x + 20 in the padded bitmap, which is x - 15 in the
			// frame; posX >= -5 keeps that origin at 5 or more.
			int posX = (int) x + 10;
			int posY = (int) (y - diff) + 10;

			// The lens goes right of the finger when x < 100 and below it when y < 100, otherwise
			// left (x - 100) and above (y - 120), away from the nearer edges.
			if (posY < height && posX >= -5 && posY >= 0)
				if (x < 100 && y < 100) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 10, posY + 10, 40, 40), 70, 70, true)), (int) x + 60, (int) y + 60, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 70, 70, true), (int) x + 60, (int) y + 60, null);
				} else if (x < 100) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 10, posY + 10, 40, 40), 70, 70, true)), (int) x + 60, (int) y - 120, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 70, 70, true), (int) x + 60, (int) y - 120, null);
				} else if (y < 100) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 10, posY + 10, 40, 40), 70, 70, true)), (int) x - 100, (int) y + 60, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 70, 70, true), (int) x - 100, (int) y + 60, null);
				} else {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 10, posY + 10, 40, 40), 70, 70, true)), (int) x - 100, (int) y - 120, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 70, 70, true), (int) x - 100, (int) y - 120, null);
				}

		} else if (width > 320 && width <= 480) {
			Bitmap mBitmap = PhotoEditorActivity.act.getFrameBitmap();

			Bitmap bmp = Bitmap.createBitmap(mBitmap.getWidth() + 80, mBitmap.getHeight() + 80, Bitmap.Config.ARGB_4444);
			Bitmap centerbmp = BitmapFactory.decodeResource(getResources(), R.drawable.center);

			Canvas c = new Canvas(bmp);
			c.drawColor(Color.WHITE);
			c.drawBitmap(mBitmap, 40, 40, null);

			// The crop starts at posX = x + 10 in the padded bitmap, x - 30 in the frame; the 50
			// px square is scaled to 100.
			int posX = (int) x + 10;
			int posY = (int) (y - diff) + 10;

			if (posY < height && posX >= -5 && posY >= 0)
				if (x < 150 && y < 150) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX, posY, 50, 50), 100, 100, true)), (int) x + 75, (int) y + 75, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 100, 100, true), (int) x + 75, (int) y + 75, null);
				} else if (x < 150) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX, posY, 50, 50), 100, 100, true)), (int) x + 75, (int) y - 150, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 100, 100, true), (int) x + 75, (int) y - 150, null);
				} else if (y < 150) {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX, posY, 50, 50), 100, 100, true)), (int) x - 150, (int) y + 75, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 100, 100, true), (int) x - 150, (int) y + 75, null);
				} else {
					canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX, posY, 50, 50), 100, 100, true)), (int) x - 150, (int) y - 150, null);
					canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 100, 100, true), (int) x - 150, (int) y - 150, null);
				}

		} else {
			Bitmap mBitmap = PhotoEditorActivity.act.getFrameBitmap();

			Bitmap bmp = Bitmap.createBitmap(mBitmap.getWidth() + 100, mBitmap.getHeight() + 100, Bitmap.Config.ARGB_4444);
			Bitmap centerbmp = BitmapFactory.decodeResource(getResources(), R.drawable.center);

			Canvas c = new Canvas(bmp);
			c.drawColor(Color.WHITE);
			c.drawBitmap(mBitmap, 50, 50, null);

			// Example: x 300, y 600, diff 100 give posX 300, posY 500; the crop starts at 315, 515
			// in the padded bitmap, which is 265, 465 in the frame, so the 70 px square is centred
			// on the drawing point and scaled to 150.
			int posX = (int) x;
			int posY = (int) (y - diff);

			if (posX >= -10 && posY >= 0)
				try {
					if (x < 250 && y < 250) {
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 15, posY + 15, 70, 70), 150, 150, true)), (int) x + 150, (int) y + 150, null);
						canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 150, 150, true), (int) x + 150, (int) y + 150, null);
					} else if (x < 250) {
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 15, posY + 15, 70, 70), 150, 150, true)), (int) x + 150, (int) y - 250, null);
						canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 150, 150, true), (int) x + 150, (int) y - 250, null);
					} else if (y < 250) {
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 15, posY + 15, 70, 70), 150, 150, true)), (int) x - 250, (int) y + 150, null);
						canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 150, 150, true), (int) x - 250, (int) y + 150, null);
					} else {
						canvas.drawBitmap(getCircularBitmap(Bitmap.createScaledBitmap(Bitmap.createBitmap(bmp, posX + 15, posY + 15, 70, 70), 150, 150, true)), (int) x - 250, (int) y - 250, null);
						canvas.drawBitmap(Bitmap.createScaledBitmap(centerbmp, 150, 150, true), (int) x - 250, (int) y - 250, null);
					}
				} catch (Exception e) {
				}

		}
	}

	/**
	 * Last point accepted into mPath, used as the control point of the next curve.
	 */
	private float mX, mY;
	/**
	 * Moves shorter than 4 px on both axes are ignored.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Latest raw finger position for onDraw and the lens; unlike mX and mY it has no diff offset.
	 */
	private float x, y;

	/**
	 * Begins a fresh path at the drawing point; onTouchEvent then adds this same mPath to paths,
	 * so later moves extend the stored stroke.
	 */
	private void touch_start(float x, float y) {
		if (!isAuto) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			isTouchStart = true;
		} else {
			tempbitmap = mBitmap;
			isTouchStart = true;
		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Curves to the midpoint of the previous and new points with the previous point as
			// control. Example: from (0,0) to (10,0) the curve ends at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// Ends the stroke at the last accepted point, then swaps in a new Path so the finished one
		// in paths is not changed by later touches.
		mPath.lineTo(mX, mY);
		mPath = new Path();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isAuto) {
			// These set the fields that onDraw and createZoomImage read for the pointer and lens.
			x = event.getX();
			y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The width is added alongside the path, keeping strokeval and paths
				// index-aligned.
				strokeval.add(stroke);
				touch_start(x, y - diff);
				paths.add(mPath);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y - diff);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
		} else {
			// These locals shadow the fields, so auto taps do not move the pointer position.
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					int width = mBitmap.getWidth();
					int height = mBitmap.getHeight();
					// Removes the centring offset to get photo coordinates; a tap outside the
					// photo throws and the catch ignores it.
					int touchpixel = mBitmap.getPixel((int) (x - centreX),(int) (y - centreY));

					// gray value at current pixel
					final int red = (touchpixel >> 16) & 0xff;
					final int blue = (touchpixel >> 0) & 0xff;
					final int green = (touchpixel >> 8) & 0xff;
					assert( red == blue && green == blue );
					// Only the blue channel decides the band; tint is 255 minus blue, from 0 to
					// 255.
					final long tint = MAX_INTENSITY - blue;

					int[] pixels = new int[width * height];

					mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
					for( int i = 0; i < pixels.length; ++i )
					{

						// gray value at current pixel
						final int pred = (pixels[i] >> 16) & 0xff;
						final int pblue = (pixels[i] >> 0) & 0xff;
						final int pgreen = (pixels[i] >> 8) & 0xff;
						assert( pred == pblue && pgreen == pblue );
						final long pint = MAX_INTENSITY - pblue;

						// clear pixels whose shade falls in the same band as the touched pixel
						if( tint >= 0 && tint <= 15 )
						{
							if( pint >= 0 && pint <= 15 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 16 && tint <= 31 )
						{
							if( pint >= 16 && pint <= 31 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 32 && tint <= 47 )
						{
							if( pint >= 32 && pint <= 47 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 48 && tint <= 63 )
						{
							if( pint >= 48 && pint <= 63 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 64 && tint <= 79 )
						{
							if( pint >= 64 && pint <= 79 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 80 && tint <= 95 )
						{
							if( pint >= 80 && pint <= 95 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 96 && tint <= 111 )
						{
							if( pint >= 96 && pint <= 111 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 112 && tint <= 127 )
						{
							if( pint >= 112 && pint <= 127 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 128 && tint <= 143 )
						{
							if( pint >= 128 && pint <= 143 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 144 && tint <= 159 )
						{
							if( pint >= 144 && pint <= 159 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 160 && tint <= 175 )
						{
							if( pint >= 160 && pint <= 175 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 176 && tint <= 191 )
						{
							if( pint >= 176 && pint <= 191 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 192 && tint <= 207 )
						{
							if( pint >= 192 && pint <= 207 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 208 && tint <= 223 )
						{
							if( pint >= 208 && pint <= 223 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 224 && tint <= 239 )
						{
							if( pint >= 224 && pint <= 239 )
							{
								pixels[i] = 0x00000000;
							}
						}
						else if( tint >= 240 && tint <= 255 )
						{
							if( pint >= 240 && pint <= 255 )
							{
								pixels[i] = 0x00000000;
							}
						}

					}
					// A new cut starts the history afresh from what is shown: redo is dropped, and
					// so is the undone cut that bitmapsUndo still holds while the photo is shown.
					if (mBitmap == tempbitmap)
						bitmapsUndo.clear();
					bitmapsRedo.clear();
					// Builds a new bitmap from the edited array, so earlier history entries keep
					// their pixels.
					mBitmap = Bitmap
							.createBitmap(pixels, mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					bitmapsUndo.add(mBitmap);
					invalidate();
				} catch (Exception e) {
				}
				break;
			}
		}
		// Consumes every event so move and up events keep arriving after down.
		return true;

	}

	//Creating circular bitmap from square bitmap
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		Bitmap output;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Config.ARGB_8888);
		} else {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final float roundPx = bitmap.getWidth() / 2.0f;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
