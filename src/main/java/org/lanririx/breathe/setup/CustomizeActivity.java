/*
 * Lets the user pick an avatar and hands it to the image cache before moving on. onCreate shows
 * any cached avatar through DataModule.loadBitmap. onImageLoaded opens the chooser when only the
 * placeholder was found. A tapped avatar arrives in setImageData and becomes PNG bytes. The next
 * button either runs LoadBitmapIntoCache with those bytes, which leads on to startConsumeActivity,
 * or calls startConsumeActivity directly. The static chooser and toBitmap are shared with other
 * screens.
 */
package org.lanririx.breathe.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.lanririx.breathe.AvatarPageAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadBitmapIntoCache;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;

/**
 * First-run step between WelcomeActivity and ConsumeActivity. The chosen avatar is put into the
 * image cache under the current user id (empty before any login, the key the account creation
 * offers to take over), then ConsumeActivity follows.
 */
public class CustomizeActivity extends AppCompatActivity {

	/**
	 * The avatars the chooser offers.
	 */
	private static final int[] AVATARS = { R.drawable.nousergross, R.drawable.user, R.drawable.icon_color,
			R.drawable.icon_silouette, R.drawable.trophy_color, R.drawable.smokypedia };

	/**
	 * Shows the current avatar and, like the choose button, opens the chooser when tapped.
	 */
	private ImageView avatar;
	/**
	 * PNG bytes of the avatar chosen in this visit; null until one is chosen.
	 */
	private byte[] imageData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize);

		findViewById(R.id.linbase).setBackgroundColor(ColorUtils.darker(ColorUtils.getColorDark(this), 0.9f));

		avatar = (ImageView) findViewById(R.id.customizeavatar);
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarDialog(CustomizeActivity.this);
			}
		};
		avatar.setOnClickListener(choose);
		findViewById(R.id.customizechoose).setOnClickListener(choose);

		findViewById(R.id.customizenext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One tap only, so ConsumeActivity is not started twice.
				v.setEnabled(false);
				// With no avatar chosen here nothing is cached, so an avatar cached earlier stays
				// as it is.
				if (imageData != null) {
					// startConsumeActivity follows once the avatar is in the cache.
					LoadBitmapIntoCache task = new LoadBitmapIntoCache(CustomizeActivity.this, null,
							DataModule.getInstance().getUser().getId(), imageData, false);
					task.setAct(CustomizeActivity.this);
					task.execute((Void) null);
				} else {
					startConsumeActivity();
				}
			}
		});

		// Shows an avatar cached before, else the placeholder; onImageLoaded tells which.
		DataModule.getInstance().loadBitmap(this, null, DataModule.getInstance().getUser().getId(), 200, 200,
				avatar, R.drawable.nousergross);
	}

	/**
	 * Called by DataModule.loadBitmap. Without a cached avatar the chooser opens at once.
	 */
	public void onImageLoaded(ImageLoaded imageLoaded, boolean fallBackUsed) {
		// The imageData check keeps the chooser from opening again when the user has already
		// picked an avatar before the load finished.
		if (fallBackUsed && imageData == null) {
			showAvatarDialog(this);
		}
	}

	/**
	 * Called by AvatarView when an avatar of the chooser is tapped.
	 */
	public void setImageData(Drawable drawable) {
		Bitmap bitmap = toBitmap(drawable);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		imageData = stream.toByteArray();
		avatar.setImageBitmap(bitmap);
	}

	/**
	 * The welcome flag is handed on, so ConsumeActivity ends in the main activity on the first run.
	 */
	public void startConsumeActivity() {
		Bundle b = new Bundle();
		b.putBoolean("fromWelcome", getIntent().getBooleanExtra("fromWelcome", false));
		Intent i = new Intent(this, ConsumeActivity.class);
		i.putExtras(b);
		// finish takes this screen off the back stack, so going back from ConsumeActivity does not
		// return here.
		startActivity(i);
		finish();
	}

	/**
	 * Avatar chooser, also used by AddUserDetails: a tapped AvatarView hands its drawable to the
	 * activity (setImageData here, setAvatarImageDuringAddUserDetails in MainActivity). The
	 * drawables are bitmaps, as MainActivity expects.
	 */
	public static void showAvatarDialog(Activity act) {
		final CDDialog dia = DialogMaker.createCustomDialog(act, act.getString(R.string.chooseavatar),
				R.layout.avatarchooser);
		ArrayList<Drawable> images = new ArrayList<Drawable>();
		// Pages appear in the order of AVATARS, each resource converted to a bitmap first.
		for (int id : AVATARS) {
			images.add(new BitmapDrawable(act.getResources(), toBitmap(ContextCompat.getDrawable(act, id))));
		}
		ViewPager pager = (ViewPager) dia.findViewById(R.id.avatarpager);
		pager.setAdapter(new AvatarPageAdapter(act, images, dia));
		// The button closes the dialog without a choice, leaving any earlier choice in place.
		dia.getButton1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.close();
			}
		});
		// show(act) checks this activity, not the main one, which is finished on the first run.
		dia.show(act);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Shapes and vectors are drawn at their own size, 200 px when they have none.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
