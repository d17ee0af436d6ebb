/*
 * Stand-in for com.esafirm.imagepicker.features.ImagePicker (the android-image-picker library, not
 * served by any registry). Instead of its own picker screen it starts Android's own pick-content
 * intent (ACTION_GET_CONTENT for images); getImages gives the chosen images back as files (a
 * content:// pick is copied into the app's cache folder first).
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

	private static Context appContext;

	private final Activity activity;
	private boolean single;
	private int limit;
	private String title;

	private ImagePicker(Activity activity) {
		this.activity = activity;
		appContext = activity.getApplicationContext();
	}

	public static ImagePicker create(Activity activity) {
		return new ImagePicker(activity);
	}

	/** Android's picker shows its own folders. */
	public ImagePicker folderMode(boolean folderMode) {
		return this;
	}

	public ImagePicker folderTitle(String folderTitle) {
		if (title == null) title = folderTitle;
		return this;
	}

	public ImagePicker imageTitle(String imageTitle) {
		title = imageTitle;
		return this;
	}

	public ImagePicker single() {
		single = true;
		return this;
	}

	public ImagePicker limit(int limit) {
		this.limit = limit;
		return this;
	}

	/** Android's picker always returns after the pick. */
	public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
		return this;
	}

	/** Android's picker has its own theme. */
	public ImagePicker theme(int theme) {
		return this;
	}

	public void start(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// limit only chooses between one image and many here; the library's picker also stops the
		// selection at limit images, which this intent cannot cap.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && limit != 1);
		if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The images of a pick result, each as a file path. */
	public static List<Image> getImages(Intent data) {
		ArrayList<Image> images = new ArrayList<>();
		if (data == null) return images;
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++)
				addImage(images, clip.getItemAt(i).getUri());
		} else {
			addImage(images, data.getData());
		}
		return images;
	}

	private static void addImage(List<Image> images, Uri uri) {
		if (uri == null) return;
		if ("file".equals(uri.getScheme())) {
			images.add(new Image(uri.getPath()));
			return;
		}
		try {
			File file = File.createTempFile("picked", ".jpg", appContext.getCacheDir());
			InputStream in = appContext.getContentResolver().openInputStream(uri);
			FileUtils.copyInputStreamToFile(in, file);
			images.add(new Image(file.getPath()));
		} catch (Exception e) {
		}
	}
}
