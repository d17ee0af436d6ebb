/*
 * Fills the adduserdetails layout from the logged-in user in activate and records a snapshot
 * string of the fields. save builds a new snapshot and compares it with that one. A save from the
 * button always sends; a save on leaving sends only when a field or the avatar changed. Any
 * changed gallery slot starts one gallery upload. Whenever the avatar drawable is loaded or
 * replaced, a palette is generated and pushed to every GaleryView, and to the status bar if the
 * page is shown. The gallery pager holds one GaleryView per slot, all built in advance.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.SaveGaleryAT;
import org.lanririx.breathe.at.SaveImageAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.data.UserDetailDataConfiguration;
import org.lanririx.breathe.setup.CustomizeActivity;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

/**
 * Section 1: the own details (age, gender, town, about text, notification flags) and avatar, saved
 * with adddetailinformation (SaveImageAT), and the own gallery, one GaleryView per slot in a
 * pager, uploaded with bilder (SaveGaleryAT). Picked images come back through
 * MainActivity.onActivityResult: 100/200 set the avatar, 133/233 the slot on screen.
 */
public class AddUserDetails extends LinearLayout implements FlippableView {

	/**
	 * Request codes of the avatar pick; MainActivity.onActivityResult hands the image back.
	 */
	public final static int SELECT_PHOTO = 100;
	public final static int CAMERA_PIC_REQUEST = 200;

	private ViewPager mPager;
	/**
	 * Built once in initLayout in slot order, so an index in this list is both the gallery index
	 * and the pager position.
	 */
	private ArrayList<GaleryView> galeryViews = new ArrayList<GaleryView>();
	private PPalette palette;
	private ImageView avatar;
	/**
	 * The picked avatar JPEG waiting to be sent; it is cleared once a save starts the upload.
	 */
	private byte[] imageData;
	private byte[] thumbnailData;
	/**
	 * The fields as last loaded or saved, so leaving the page saves only a change.
	 */
	private String savedState = "";

	public AddUserDetails(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		setOrientation(VERTICAL);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.adduserdetails, this);

		((Toolbar) findViewById(R.id.toolbar)).setTitle(TU.acc().text(R.string.addud));

		avatar = (ImageView) findViewById(R.id.udavatar);
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAvatar();
			}
		});

		findViewById(R.id.udsave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button passes false, so it always sends the details.
				save(false);
			}
		});

		// One page per gallery slot; each GaleryView loads its own image.
		String userid = DataModule.getInstance().getUser().getId();
		// The slot count is read only here, so a later change of the gallery size neither adds nor
		// drops pages.
		for (int i = 0; i < DataModule.getInstance().getGalerySize(); i++) {
			Bundle data = new Bundle();
			data.putInt("index", i);
			data.putString("userid", userid);
			galeryViews.add(new GaleryView(getContext(), data, this));
		}

		mPager = (ViewPager) findViewById(R.id.udgalery);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup collection, int position) {
				// Pages come from the prebuilt list, so paging back shows the same instance with
				// its state.
				View v = galeryViews.get(position);
				collection.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup collection, int position, Object view) {
				// Only detaches the view; it stays in galeryViews for the next instantiateItem.
				collection.removeView((View) view);
			}

			@Override
			public int getCount() {
				return galeryViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}

	/**
	 * Offers the photo picker, the camera (not with the amazon market, like GaleryView) and the
	 * avatar chooser.
	 */
	private void selectAvatar() {
		ArrayList<Item> items = new ArrayList<Item>();
		items.add(new SelectionData(TU.acc().text(R.string.trophygenitemphoto), -1));
		// The camera entry can be left out, which shifts the positions of the entries, so the
		// click handler matches labels rather than positions.
		if (!DataModule.getInstance().getMainActivity().getMarketURLBrowser().contains("amazon")) {
			items.add(new SelectionData(TU.acc().text(R.string.trophygenitemcamera), -1));
		}
		items.add(new SelectionData(TU.acc().text(R.string.chooseavatar), -1));

		DialogPlus dialog = DialogPlus.newDialog(getContext()).setHeader(R.layout.dialogheaderitem)
				.setGravity(Gravity.BOTTOM).setAdapter(new NewDialogListAdapter(getContext(), items))
				.setPadding(50, 25, 50, 25).setContentHeight(600)
				.setContentBackgroundResource(R.drawable.appbackground).setExpanded(false)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
						String label = ((SelectionData) item).getDistance();
						MainActivity act = (MainActivity) getContext();
						// Labels are compared with the same localised strings used to build the
						// list; any other label falls through to the avatar chooser.
						if (label.equals(TU.acc().text(R.string.trophygenitemphoto))) {
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							act.startActivityForResult(photoPickerIntent, SELECT_PHOTO);
						} else if (label.equals(TU.acc().text(R.string.trophygenitemcamera))) {
							act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_PIC_REQUEST);
						} else {
							CustomizeActivity.showAvatarDialog(act);
						}
						// The dialog closes after every choice; the picked image arrives later
						// through the activity result.
						dialog.dismiss();
					}
				}).create();

		// The header view exists only after create, so the title is set between create and show.
		TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
		title.setText(TU.acc().text(R.string.chooseprofile));
		dialog.show();
	}

	@Override
	public void onFinishInflate() {
		doAnim();
		// asyncCallback gets the ImageLoaded and colours the page from the avatar.
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this,
				DataModule.getInstance().getUser(), 200, 200, avatar, R.drawable.nousergross);
	}

	@Override
	public void activate() {
		setTitle();
		UserData user = DataModule.getInstance().getUser();
		((EditText) findViewById(R.id.udage)).setText(user.getAge() > 0 ? "" + user.getAge() : "");
		// Any gender other than "M" or "W", null included, checks the neutral button.
		if ("M".equals(user.getGender())) {
			((RadioGroup) findViewById(R.id.udsex)).check(R.id.udsexm);
		} else if ("W".equals(user.getGender())) {
			((RadioGroup) findViewById(R.id.udsex)).check(R.id.udsexw);
		} else {
			((RadioGroup) findViewById(R.id.udsex)).check(R.id.udsexn);
		}
		((EditText) findViewById(R.id.udtown)).setText(user.getTown());
		((EditText) findViewById(R.id.udabout)).setText(user.getAboutText() != null ? user.getAboutText() : "");
		((CheckBox) findViewById(R.id.udnotifymsg)).setChecked(user.getNotfiymsg() == 1);
		((CheckBox) findViewById(R.id.udnotifytip)).setChecked(user.getNotfiytip() == 1);
		((CheckBox) findViewById(R.id.udnotifycom)).setChecked(user.getNotfiycom() == 1);
		// Taken from the fields just filled, with the same parsing save uses, so an untouched page
		// compares equal on leaving.
		savedState = state(buildConfiguration());
	}

	/**
	 * Reads the fields; age stays -1 when empty.
	 */
	private UserDetailDataConfiguration buildConfiguration() {
		UserDetailDataConfiguration cfg = new UserDetailDataConfiguration();
		try {
			// Example: " 42 " gives 42 after trim; "abc" throws and leaves the configuration's
			// default age.
			cfg.age = Integer.parseInt(((EditText) findViewById(R.id.udage)).getText().toString().trim());
		} catch (NumberFormatException e) {
		}
		int sex = ((RadioGroup) findViewById(R.id.udsex)).getCheckedRadioButtonId();
		// An unchecked group returns -1, which also falls through to "N".
		cfg.sex = sex == R.id.udsexm ? "M" : sex == R.id.udsexw ? "W" : "N";
		cfg.town = ((EditText) findViewById(R.id.udtown)).getText().toString();
		cfg.about = ((EditText) findViewById(R.id.udabout)).getText().toString();
		cfg.notifymsg = ((CheckBox) findViewById(R.id.udnotifymsg)).isChecked() ? 1 : 0;
		cfg.notifytip = ((CheckBox) findViewById(R.id.udnotifytip)).isChecked() ? 1 : 0;
		cfg.notifycom = ((CheckBox) findViewById(R.id.udnotifycom)).isChecked() ? 1 : 0;
		return cfg;
	}

	private static String state(UserDetailDataConfiguration cfg) {
		// Example: age 30, "M", town "Town", empty about and flags 1, 0, 1 give "30;M;Town;;101".
		// The string is used only for comparison.
		return cfg.age + ";" + cfg.sex + ";" + cfg.town + ";" + cfg.about + ";" + cfg.notifymsg + cfg.notifytip
				+ cfg.notifycom;
	}

	/**
	 * Saves the details with the avatar and the changed gallery slots. saveFromBack is true when
	 * the page is left (GatewayFragment.onStop): then only what changed is sent.
	 */
	public void save(boolean saveFromBack) {
		UserData user = DataModule.getInstance().getUser();
		// Without a login nothing is sent, neither the details nor the gallery.
		if (!user.isLoggedIn()) {
			return;
		}
		UserDetailDataConfiguration cfg = buildConfiguration();
		cfg.profilePictureByteArray = imageData;
		cfg.profileThumbnailByteArray = thumbnailData;
		cfg.saveFromBack = saveFromBack;

		// Example: leaving the page with no changed field and no new avatar skips this block; the
		// Save button always enters it.
		if (!saveFromBack || imageData != null || !state(cfg).equals(savedState)) {
			// The local user is updated before the upload task runs, so the form and the user
			// agree while the request is still pending.
			user.setAge(cfg.age);
			user.setGender(cfg.sex);
			user.setTown(cfg.town);
			user.setAboutText(cfg.about);
			user.setNotfiymsg(cfg.notifymsg);
			user.setNotfiytip(cfg.notifytip);
			user.setNotfiycom(cfg.notifycom);
			new SaveImageAT(getContext(), this, user.getId(), cfg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void) null);
			// The snapshot and the pending avatar are reset here, so a later save on leaving does
			// not send them again.
			savedState = state(cfg);
			imageData = null;
			thumbnailData = null;
		}

		boolean galeryChanged = false;
		for (GaleryView gv : galeryViews) {
			// A slot counts only when it holds image data that changed after it was loaded.
			galeryChanged |= gv.getImageData() != null && gv.getChangeTime() > gv.getLoadtime();
		}
		if (galeryChanged) {
			// A single task is started for the whole gallery, however many slots changed.
			new SaveGaleryAT(DataModule.getInstance().getMainActivity(), this, user.getId(), this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * The same scaled decoding as GaleryView's, so it is borrowed from the first slot.
	 */
	public Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Needs at least one gallery slot; with a gallery size of zero, get(0) throws.
		return galeryViews.get(0).decodeUri(selectedImage);
	}

	/**
	 * The new avatar; it is sent with the next save.
	 */
	public void setImageData(byte[] data) {
		imageData = data;
		// The bytes are decoded for display here, and the palette is then rebuilt from the new
		// picture.
		avatar.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		createPalette();
	}

	public void setThumbnailData(byte[] data) {
		thumbnailData = data;
	}

	/**
	 * A picked image for the gallery slot on screen.
	 */
	public void setCurrentImageData(byte[] data) {
		// Uses the pager position at the moment the result arrives.
		getCurrentGaleryView(mPager.getCurrentItem()).setImageData(data);
	}

	public int getGalerySize() {
		return galeryViews.size();
	}

	public GaleryView getCurrentGaleryView(int pos) {
		return galeryViews.get(pos);
	}

	public PPalette getPalette() {
		return palette;
	}

	private void createPalette() {
		Drawable d = avatar.getDrawable();
		// The placeholder may be no bitmap; then the default colours stay.
		if (d instanceof BitmapDrawable && !((BitmapDrawable) d).getBitmap().isRecycled()) {
			Palette.from(((BitmapDrawable) d).getBitmap()).generate(new Palette.PaletteAsyncListener() {
				@Override
				public void onGenerated(Palette p) {
					// Palette generation runs in the background and this callback runs on the main
					// thread; every gallery view is recoloured, but the status bar only while this
					// page is shown.
					palette = PPalette.createFromPalette(getContext(), p, 0);
					for (GaleryView gv : galeryViews) {
						gv.adjustColors(palette);
					}
					if (isShown()) {
						updateStatusBar();
					}
				}
			});
		}
	}

	public void updateStatusBar() {
		// Without a palette the activity's default status bar colour is restored.
		if (palette != null) {
			Utils.updateStatusbarBackground(this, palette);
		} else {
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}
	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Only the finished avatar load matters here; other finished tasks are ignored.
		if (task instanceof ImageLoaded) {
			createPalette();
		}
	}

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle(TU.acc().text(R.string.addud));
	}

	@Override
	public void init() {
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void deactivate() {
	}
}
