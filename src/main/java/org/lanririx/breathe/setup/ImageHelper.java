/*
 * Two static Bitmap helpers; neither changes the bitmap passed in.
 */
package org.lanririx.breathe.setup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers: rounded corners and rotation by EXIF orientation code.
 */
public class ImageHelper {

	/**
	 * A copy of the bitmap with corners rounded by the given radius in pixels.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// A fresh ARGB_8888 bitmap of the same size, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		paint.setAntiAlias(true);
		// Draws the opaque rounded shape that the next draw is confined to; the paint colour
		// itself does not show in the result.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// Only the pixels inside the rounded rectangle take the image.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Rotates by the EXIF orientation code: 6 is 90 degrees, 3 is 180 and 8 is 270. Any other
	 * code, such as 2, returns the bitmap unrotated.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int orientation) {
		int degrees;
		switch (orientation) {
			case 6:
				degrees = 90;
				break;
			case 3:
				degrees = 180;
				break;
			case 8:
				degrees = 270;
				break;
			default:
				// The same bitmap instance is returned, not a copy.
				return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 and 270 degrees width and height swap, so 400x300 becomes 300x400; filtering
		// smooths the resampled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
