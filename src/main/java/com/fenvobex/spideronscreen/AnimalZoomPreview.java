/*
 * A view that draws one bitmap, named by its imageResId attribute, scaled and centered as a size
 * preview. The constructor sets baseScale so that the bitmap's width equals the longer screen
 * side. setZoom multiplies baseScale by a factor and re-centers the shared matrix, onLayout
 * re-centers it after the view is sized, and onDraw paints the bitmap through that matrix.
 * onMeasure keeps the parent's width and reserves twice the base-scaled bitmap height.
 */
package com.fenvobex.spideronscreen;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenvobex.lizardinphone.funnyjoke.R;

public class AnimalZoomPreview extends View {
	Bitmap bitmap;
	Matrix matrix;
	/**
	 * Holds the longer side of the screen in pixels, not the array that getScreenSize returns.
	 */
	int screenSize;
	int bitmapWidth;
	int bitmapHeight;
	float baseScale = 1f;
	float scale = 1f;

	public AnimalZoomPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.imageResId }, 0, 0);
		Resources resources = getResources();
		bitmap = BitmapFactory.decodeResource(resources, a.getResourceId(0, -1));
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		a.recycle();

		int[] screenSize = getScreenSize(context);
		// Using the larger side makes the value the same in either orientation, for example 1920
		// for both 1080x1920 and 1920x1080.
		this.screenSize = screenSize[0] > screenSize[1] ? screenSize[0] : screenSize[1];

		matrix = new Matrix();

		// The float cast avoids integer division, for example 1920 / 480 gives 4.0.
		baseScale = (float) this.screenSize / bitmapWidth;

		scale = baseScale;
	}

	public static int[] getScreenSize(Context context) {
		int screenWidth;
		int screenHeight;

		// API 13 and newer read the size through Display.getSize, and older versions use
		// Display.getWidth and getHeight, so both branches give the default display's size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenWidth = disp.getWidth();
			screenHeight = disp.getHeight();
		}

		return new int[] { screenWidth, screenHeight };

	}

	private void centerBitmap() {
		int width = getWidth();
		int height = getHeight();

		// The matrix is a uniform scale followed by a shift of half the leftover space, which is
		// negative when the scaled bitmap is larger than the view, so it is cropped equally on
		// both sides. For example, a view 1080 wide and 480 * 4 = 1920 gives a shift of -420.
		float bitmapScaleWidth = bitmapWidth * scale;
		float bitmapScaleHeight = bitmapHeight * scale;

		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmapScaleWidth) / 2, (height - bitmapScaleHeight) / 2);
	}

	public void refresh() {
		centerBitmap();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// getWidth and getHeight are 0 until layout, so the matrix is computed again here once
		// they are known.
		refresh();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored, for example a bitmap height of 300 at baseScale 4 asks for
		// 2400 pixels.
		int height = (int) (bitmapHeight * baseScale * 2);
		setMeasuredDimension(width, height);
	}

	public void setZoom(float zoomFactor) {
		// zoomFactor is relative to baseScale, so a factor of 1 shows the width at the longer
		// screen side. invalidate schedules onDraw with the new matrix.
		scale = baseScale * zoomFactor;
		centerBitmap();
		invalidate();
	}
}
