/*
 * Builds its layout in code: a black FrameLayout with an ImageView that fits the picture to the
 * screen and a caption bar at the bottom. The two start overloads differ in their third argument
 * and fill different extras. onCreate prefers the JPEG bytes. Only when none were passed does it
 * turn the storage URL from the metadata into a download URI and let Glide load it into the image
 * asynchronously.
 */
package org.lanririx.breathe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Shows one picture full screen with its text as caption: either the stored picture that a
 * metadata value "newimg=gs://..." names, or the JPEG bytes of a gallery image.
 */
public class FullscreenImageActivity extends Activity {

	private static final String EXTRA_METADATA = "metadata";
	private static final String EXTRA_CAPTION = "caption";
	private static final String EXTRA_IMAGE = "image";

	/**
	 * Leaves the image extra unset, so onCreate takes the metadata path.
	 */
	public static void start(Activity act, String metadata, String caption) {
		Intent intent = new Intent(act, FullscreenImageActivity.class);
		intent.putExtra(EXTRA_METADATA, metadata);
		intent.putExtra(EXTRA_CAPTION, caption);
		act.startActivity(intent);
	}

	/**
	 * Leaves the metadata extra unset; the byte array travels inside the intent itself.
	 */
	public static void start(Activity act, String caption, byte[] jpeg) {
		Intent intent = new Intent(act, FullscreenImageActivity.class);
		intent.putExtra(EXTRA_CAPTION, caption);
		intent.putExtra(EXTRA_IMAGE, jpeg);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		final ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView caption = new TextView(this);
		caption.setTextColor(Color.WHITE);
		// Black at half alpha, so the picture stays visible under the text.
		caption.setBackgroundColor(0x80000000);
		caption.setPadding(24, 24, 24, 24);
		root.addView(caption, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);

		Intent intent = getIntent();
		String text = intent.getStringExtra(EXTRA_CAPTION);
		caption.setText(text);
		// A null or empty caption hides the bar completely instead of showing an empty strip.
		caption.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

		byte[] jpeg = intent.getByteArrayExtra(EXTRA_IMAGE);
		String metadata = intent.getStringExtra(EXTRA_METADATA);
		// When there are no bytes and the metadata has no "=", the image stays empty and only the
		// caption shows.
		if (jpeg != null) {
			// decodeByteArray returns null for bytes it cannot decode, which leaves the image
			// empty.
			image.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		} else if (metadata != null && metadata.contains("=")) {
			// Everything after the first "=" is the storage URL.
			String url = metadata.substring(metadata.indexOf('=') + 1);
			FirebaseStorage.getInstance().getReferenceFromUrl(url).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
				@Override
				public void onSuccess(Uri uri) {
					// The URI is the download address returned by the storage lookup; Glide
					// fetches it and fits it into the view.
					Glide.with(FullscreenImageActivity.this).load(uri).fitCenter().into(image);
				}
			});
		}
	}
}
