package com.ralvivan.blendapp.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class Util {

	/** The bitmap turned by the given number of degrees. */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/** A new bitmap holding the picture scaled to width x height; the source is left as it is. */
	public static Bitmap getResizedBitmap(Bitmap bm, int width, int height) {
		Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(resized).drawBitmap(bm, null, new Rect(0, 0, width, height), null);
		return resized;
	}

	/** Frees the bitmap's pixels unless that was done already. */
	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
}
