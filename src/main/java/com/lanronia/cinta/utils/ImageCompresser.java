/*
 * Shrinks a picture file for sending: it first reads only the image bounds to choose a
 * power-of-two sample size, decodes at that reduced size, then scales the rest of the way and
 * rotates in one matrix pass, and writes the result as a JPEG in the app's cache. getRotation
 * reads the EXIF orientation tag and supplies the angle for that matrix.
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes a picture small enough to send in a chat: at most MAX_SIDE pixels on its longer side,
 * turned upright as its camera data says, saved as JPEG.
 */
public class ImageCompresser {
	private static final String TAG = "ImageCompresser";
	private static final int MAX_SIDE = 1280;

	/**
	 * Returns the path of the compressed copy in the app's cache, or null when the picture cannot
	 * be read.
	 */
	public static String compressImage(Context context, String imagePath) {
		if (TaskUtils.isEmpty(imagePath))
			return null;
		FileOutputStream out = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sampleSize = 1;
			// Doubles the sample size while halving again would still leave the longer side at
			// MAX_SIDE or more; e.g. 4000x3000: 4000/2=2000 gives 2, 4000/4=1000 stops, so
			// decoding yields about 2000x1500. Unreadable bounds leave outWidth -1, the loop never
			// runs, and the decode below returns null.
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap == null)
				return null;

			// Capped at 1, so pictures already within MAX_SIDE are never enlarged; for the
			// 2000x1500 decode, 1280/2000 = 0.64 gives 1280x960.
			float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// postRotate follows postScale, so the size limit applies to the unrotated sides and
			// the rotation only swaps them.
			matrix.postRotate(getRotation(imagePath));
			Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			File file = new File(context.getCacheDir(), "IMG_" + TaskUtils.getCurrentSystemTime() + ".jpg");
			out = new FileOutputStream(file);
			// JPEG quality 80; the file name uses the current milliseconds, so two compressions in
			// the same millisecond share one file.
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
			Log.d(TAG, "compressImage " + imagePath + " -> " + file.getAbsolutePath());
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps only the three rotation tags; any other value, a missing tag or a read failure gives 0.
	 */
	private static int getRotation(String imagePath) {
		try {
			int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				return 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				return 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				return 270;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
