/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (the Android-Image-Cropper library, not
 * served by any registry). Instead of the library's crop screen it starts Android's own image edit
 * intent (ACTION_EDIT) under CROP_IMAGE_ACTIVITY_REQUEST_CODE; where no editor can take the image,
 * the image comes back unchanged through the same request code. getActivityResult gives the
 * result as a file Uri (a content:// result is copied into the app's cache folder first).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.io.FileUtils;

import java.io.File;

public final class CropImage {

	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	private static Context appContext;
	/** The image of the edit under way: an editor that saves in place returns no Uri. */
	private static Uri source;

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	public static ActivityResult getActivityResult(Intent data) {
		// With no data, this falls back to the image passed to start and always returns an
		// ActivityResult; the library gives null when the Intent is null.
		Uri uri = data != null && data.getData() != null ? data.getData() : source;
		if (uri == null || "file".equals(uri.getScheme())) return new ActivityResult(uri, null);
		try {
			File file = File.createTempFile("cropped", ".jpg", appContext.getCacheDir());
			FileUtils.copyInputStreamToFile(appContext.getContentResolver().openInputStream(uri), file);
			return new ActivityResult(Uri.fromFile(file), null);
		} catch (Exception e) {
			return new ActivityResult(null, e);
		}
	}

	public static final class ActivityBuilder {
		private final Uri uri;

		private ActivityBuilder(Uri uri) {
			this.uri = uri;
		}

		public void start(Activity activity) {
			appContext = activity.getApplicationContext();
			source = uri;
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			try {
				activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
			} catch (RuntimeException noEditor) {
				// no editor, or a file Uri that may not leave the app: hand the image back as it is
				try {
					activity.createPendingResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, new Intent().setData(uri),
							PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(Activity.RESULT_OK);
				} catch (PendingIntent.CanceledException e) {
				}
			}
		}
	}

	public static final class ActivityResult {
		private final Uri uri;
		private final Exception error;

		ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}
}
