package com.zenvavio.qibla;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** This View draws a compass that rotates according to the rotation the user does */
public class CompassSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * degree is the heading to show and currentDegree the angle actually drawn. Each frame moves
	 * currentDegree toward degree.
	 */
	private float degree = 0.0f; 
	private float currentDegree = 0.0f;
	private float qiblaDegree = 0.0f;
	private int grayBackgroundColor;
	
	private SurfaceHolder surfaceHolder;
	
	private volatile boolean running = true;
	private Thread drawingThread;
	
	private Bitmap compassBitmap;
	
	public CompassSurface(Context context, AttributeSet attrs) {		
		super(context, attrs);
		setZOrderOnTop(true);
		getHolder().addCallback(this);
		// So our surface can have transparency
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		grayBackgroundColor = getResources().getColor(R.color.gray_background);
	}

	/**
	 * Builds compassBitmap, scaled square to the view width, with the arrow painted in at
	 * qiblaDegree. drawQiblaCompass needs this to have run first.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("prayertime", "DRAWING SURFACE");
		super.onDraw(canvas);
		
		canvas.drawColor(grayBackgroundColor);
		
		int x_compass_size = getWidth();
		int y_compass_size = getWidth();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		compassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass, options);
		compassBitmap = Bitmap.createScaledBitmap(compassBitmap, 
				x_compass_size, 
				y_compass_size, 
				true);
		
		Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qibla_arrow);
		// Arrow height is 80% of the compass radius and width keeps its aspect. At width 400 the
		// height is 160, so a 50x200 source becomes 40 wide.
		int arrow_longest_side_size = (int) ( (x_compass_size / 2) * 0.8f );
		int arrow_new_width = (int) (arrowBitmap.getWidth() * (arrow_longest_side_size / (float) arrowBitmap.getHeight()  ));
		arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap,
				arrow_new_width, arrow_longest_side_size, true);
		
		
		Matrix arrowMatrix = new Matrix();
		int x_arrow_translate = (int) (0.50f * arrow_new_width);
		// Puts the arrow's horizontal middle, at that fraction of its height, on the compass
		// centre, which is also the rotation pivot.
		int y_arrow_translate = (int) (0.79787236f * arrow_longest_side_size);
		arrowMatrix.setTranslate(x_compass_size/2 - x_arrow_translate, 
								 y_compass_size/2 - y_arrow_translate);
		arrowMatrix.postRotate(qiblaDegree, x_compass_size/2,y_compass_size/2);
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		Canvas temp_canvas = new Canvas(compassBitmap);
		temp_canvas.drawBitmap(arrowBitmap, arrowMatrix, paint);
				
	}

	/** Draw one frame of the compass */
	public void drawQiblaCompass() {
		// Lock canvas before drawing
		Canvas canvas = getHolder().lockCanvas(null);
		
		if (canvas != null) {
			
			canvas.drawColor(grayBackgroundColor);
			
			Paint paint = new Paint();
			float rotation = calcRotation();
			float calculatedQiblaDegree = qiblaDegree;
			// Maps qiblaDegree into (-180, 180] and negates it to compare with degree; 295 becomes
			// -65, then 65. The marker turns green within 2 degrees.
			if (calculatedQiblaDegree > 180.0f) {
				calculatedQiblaDegree = calculatedQiblaDegree - 360.0f;
			}
			calculatedQiblaDegree = calculatedQiblaDegree * -1.0f;
			if ( (Math.abs(degree - calculatedQiblaDegree) < 2.0f) && Math.abs(rotation) < 2.0f) {
				paint.setColor(Color.GREEN);
			} else {
				paint.setColor(Color.GRAY);
			}
			
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(5.0f);
			
			// Short marker at the top centre of the compass bitmap, drawn 12 px upward.
			float line_x1 = compassBitmap.getWidth()/2;
			float line_y1 = 0.09894737f * compassBitmap.getHeight();
			float line_x2 = line_x1;
			float line_y2 = line_y1-12.0f;
			canvas.drawLine(line_x1, line_y1, line_x2, line_y2, paint);
			
			// Rotate the compass
			Matrix matrix = new Matrix();
			

			float deltaDegree = 0.0f;
			
			// Rotations of 0.5 degrees or less are ignored
			if (Math.abs(rotation) > 0.5) {
				// Move a fifth of the remaining rotation each frame
				deltaDegree = rotation/5;
			}
			// Eases toward the target; a 50 degree rotation moves 10 this frame and 8 the next.
			currentDegree = currentDegree + deltaDegree;
			
			
			matrix.setRotate(currentDegree, 
					compassBitmap.getWidth()/2, compassBitmap.getHeight()/2);
			
			Paint compass_paint = new Paint();
			compass_paint.setFilterBitmap(true);// Disabling filterBitmap causes the image to look pixelated
			compass_paint.setAntiAlias(true);
			canvas.drawBitmap(compassBitmap, matrix, compass_paint);
			
			// Release canvas for other threads to have access
			getHolder().unlockCanvasAndPost(canvas);

			
		}		
		
	}
	
		
	public float getDegree() {
		return degree;
	}
	/**
	 * Small sensor jitter does not change the target.
	 */
	public void setDegree(float value) {
		// Ignore changes of 2 degrees or less
		if (Math.abs(this.degree - value) > 2) {
			this.degree = value;
		}
	}

	public void setRunning(boolean b) {
		running = b;
	}

	/**
	 * Returns the shorter signed turn, within [-180, 180]. Degree 350 and current 10 give 340, so
	 * this returns -20.
	 */
	public float calcRotation() {
		float rotation = degree - currentDegree;
		/* When trying to rotate the compass more than +180 or -180 degrees
		 * then it would be better to animate the compass in the reverse 
		 * direction (e.g. instead of rotating 270 degrees clockwise, 
		 * rotate 90 degrees anti-clockwise)	 
		 */
		if (Math.abs(rotation) > 180) {
			if (rotation >= 0) {
				rotation = (360- (Math.abs(rotation)));
				rotation = rotation * -1;
			} else {
				rotation = (360- (Math.abs(rotation)));
			}			
		}
		return rotation;
	}
	
	/**
	 * Runs until running is false, at most one frame every 15 ms. Interrupts are ignored.
	 */
	@Override
	public void run() {
		
		while (running) {
			// Surface SHOULD be valid to draw
			if (getHolder().getSurface().isValid()) {
				drawQiblaCompass();
			}
			try {
				/* Draw the compass every 15 ms for smooth animation */
				Thread.sleep(15);
			} catch (Exception e) {
				
			}
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/**
	 * Draws once on this thread so compassBitmap exists before the drawing thread starts. running
	 * is reset because surfaceDestroyed cleared it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    Log.d("prayertime", "SURFACE CREATED");
		Canvas canvas = holder.lockCanvas();
		onDraw(canvas);
		holder.unlockCanvasAndPost(canvas);
		
		// Start thread when starting
		this.surfaceHolder = holder;
		running = true;
		drawingThread = new Thread(this);
		drawingThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    Log.d("prayertime", "SURFACE DESTROYED");
		// Ends the drawing loop and waits for it; the next surfaceCreated starts a new thread.
		running = false;		
		try {
			drawingThread.join();
		} catch (InterruptedException e) {
		}
		this.degree = 0.0f; // Reset rotation
	}

	public float getQiblaDegree() {
		return qiblaDegree;
	}
	
	public void setQiblaDegree(float qiblaDegree) {
	    this.qiblaDegree = qiblaDegree;
	}
}
