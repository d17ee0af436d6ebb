/*
 * A screen for creating or editing a custom savings trophy, which has a name, a money threshold
 * and an image. activate() switches to edit mode when DataModule holds a trophy bundle, and to
 * create mode otherwise. Tapping the header image starts a photo or camera activity through
 * MainActivity, and the chosen picture comes back in through setImageData. Every image change runs
 * Palette generation in the background, and adjustColors then recolors the toolbar, buttons,
 * fields and status bar from the result. saveTrophy writes a type 4 row to table "ms" and keeps
 * the trophy's start time in SharedPreferences under "start" plus its name.
 */
package org.lanririx.breathe.layout;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.lanririx.breathe.IconData;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.ImageHelper;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.NewPreferences;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * State set in activate() is read later by saveTrophy(): the edit flag chooses between update and
 * insert, and oldId and oldName identify the row and the preference key being edited.
 */
public class TrophyGenerator extends LinearLayout implements FlippableView {

	private CDDialog iconDlg;
	ArrayList<IconData> icons;
	Spinner time;
	/**
	 * Row id of the trophy being edited; the update matches it together with mstype 4.
	 */
	int oldId;
	/**
	 * Name before editing, used to find and remove the old "start" preference key on rename.
	 */
	String oldName, quit;
	/**
	 * Bytes written to the msimg column; after a rotation they hold the rotated JPEG without
	 * rounded corners.
	 */
	public byte[] imageBytes;
	/**
	 * Unrotated source image; every rotation decodes from here, so taps never stack on earlier
	 * output.
	 */
	byte[] imageBytesForRotation;
	private ImageView imgView;
	/**
	 * Taken modulo 4 to pick one of four fixed orientations; setImageData resets it to 0.
	 */
	private int rotCounter = 0;
	public TextView price, ePrice, eTitle, title;
	private Uri uri;
	/**
	 * Request codes passed to startActivityForResult; the hosting activity gets them back in its
	 * result callback.
	 */
	public final static int CAMERA_PIC_REQUEST = 555;
	public final static int SELECT_PHOTO = 444;
	/**
	 * Stays null until a new trophy is saved; getCreateDate() falls back to other dates while it
	 * is null.
	 */
	Date createDate;
	private Palette palette;
	/**
	 * Palette.generate delivers its result here asynchronously, so colors change some time after
	 * the image does.
	 */
	Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
		public void onGenerated(Palette palette) {
			adjustColors(palette);
		}
	};

	/***
	 * edit or create
	 */
	private boolean edit = false;

	/**
	 * Both constructors disable caching and inflate the layout the same way.
	 */
	public TrophyGenerator(Context context) {
		super(context);
		super.setDrawingCacheEnabled(false);
		super.setAnimationCacheEnabled(false);

		initLayout();
	}

	public TrophyGenerator(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setDrawingCacheEnabled(false);
		super.setAnimationCacheEnabled(false);
		initLayout();

	}

	public void deactivate() {
	}

	/**
	 * Sets the app bar's height, not its width, to a third of the display height; for example,
	 * 1920 gives 640 pixels.
	 */
	public void setAppBarWidth() {
		View v = findViewById(R.id.appbar);
		if (v != null) {
			int w = DataModule.getInstance().getDiplayHeight();
			v.getLayoutParams().height = w / 3;

		}
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.trophygenerator, this);

		// Has to follow the inflate, since it looks up the inflated app bar.
		setAppBarWidth();

		CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);
		// Reapplies the app bar's target elevation on each offset change, so the elevation stays
		// the same as the toolbar collapses.
		ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());

			}
		});

		// Theme colors used until the first palette result arrives and adjustColors replaces them.
		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

		EditText textField = (EditText) findViewById(R.id.sbTextfield);

		CoordinatorLayout back = (CoordinatorLayout) findViewById(R.id.back);

		FloatingActionButton abSave = (FloatingActionButton) findViewById(R.id.absave);
		abSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTrophy();
			}
		});
		abSave.setBackgroundTintList(ColorStateList
				.valueOf(getResources().getColor(R.color.abgreen)));

		// set default image
		View v = findViewById(R.id.doubleheader);
		final ImageView headerView = ((ImageView) v.findViewById(R.id.header));

		DataModule.getInstance().getUser();
		Context context = getContext();
		// The placeholder has to be in place before createPalette, because getPaletteBitmap reads
		// the header's drawable as a bitmap.
		headerView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder2));

		createPalette();

		final View chooser = (View) findViewById(R.id.header);
		chooser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				ArrayList<Item> items = new ArrayList<Item>();
				items.add(new SelectionData(TU.acc().text(R.string.trophygenitemphoto), -1));

				// When the market URL contains "amazon", the camera entry is left out and the
				// sheet lists only the photo entry.
				boolean isAmazon = DataModule.getInstance().getMainActivity().getMarketURLBrowser()
						.contains("amazon");

				if (!isAmazon) {

					items.add(new SelectionData(TU.acc().text(R.string.trophygenitemcamera), -1));
				}

				NewDialogListAdapter list = new NewDialogListAdapter(getContext(), items);

				DialogPlus dialog = DialogPlus.newDialog(getContext())
						.setHeader(R.layout.dialogheaderitem).setGravity(Gravity.BOTTOM)
						.setAdapter(list).setPadding(50, 25, 50, 25).setContentHeight(600)
						.setContentBackgroundResource(R.drawable.appbackground)
						.setExpanded(false)
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(DialogPlus dialog, Object item,
									View view, int position) {
								SelectionData dataItem = (SelectionData) item;

								// Items are matched by their localized text rather than by
								// position, because the list's length depends on the camera check.
								if (dataItem.getDistance().equals(
										TU.acc().text(R.string.trophygenitemphoto))) {
									Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
									photoPickerIntent.setType("image/*");
									((MainActivity) getContext()).startActivityForResult(
											photoPickerIntent, SELECT_PHOTO);
								} else if (dataItem.getDistance().equals(
										TU.acc().text(R.string.trophygenitemcamera))) {
									// The camera branch inserts a MediaStore entry titled with the
									// camera label and keeps its Uri in the uri field.
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									ContentValues values = new ContentValues();
									values.put(MediaStore.Images.Media.TITLE,
											TU.acc().text(R.string.trophygenitemcamera));
									values.put(MediaStore.Images.Media.DESCRIPTION,
											TU.acc().text(R.string.trophygenitemcamera));
									uri = getContext().getContentResolver().insert(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);

									((MainActivity) getContext()).startActivityForResult(
											cameraIntent, CAMERA_PIC_REQUEST);
								}
								// Runs after either branch, and also when the tapped item matches
								// neither label.
								dialog.dismiss();
							}
						}).create();

				TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
				title.setText(TU.acc().text(R.string.chooseprofile));
				dialog.show();

			}
		});

		ct.setTitle(TU.acc().text(R.string.generator));
	}

	public void doAnim() {

	}

	/**
	 * Resets the display fields, image buffers and createDate; the edit fields themselves are
	 * cleared by activate().
	 */
	public void clearWindows() {
		title.setText("");
		price.setText("");
		View v = findViewById(R.id.doubleheader);
		final ImageView headerView = ((ImageView) v.findViewById(R.id.header));
		headerView.setImageDrawable(this.getContext().getResources()
				.getDrawable(R.drawable.placeholder2));

		createPalette();

		imageBytes = null;
		imageBytesForRotation = null;

		createDate = null;
	}

	/**
	 * Binds the text, edit and spinner fields that clearWindows(), activate() and saveTrophy()
	 * use, so it has to run before them.
	 */
	@Override
	public void onFinishInflate() {

		doAnim();

		FloatingActionButton abRotate = (FloatingActionButton) findViewById(R.id.abrotate);
		abRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int orientation2;
					if (imgView == null) {
						imgView = ((ImageView) findViewById(R.id.header));
					}
					// Trace: rotCounter 0 gives 6, 1 gives 3, 2 gives 8, 3 gives 2, and 4 starts
					// over with 6.
					if (rotCounter % 4 == 0) {
						orientation2 = 6;
					} else if (rotCounter % 4 == 1) {
						orientation2 = 3;
					} else if (rotCounter % 4 == 2) {
						orientation2 = 8;
					} else {
						orientation2 = 2;
					}
					// Decodes the source buffer, not imageBytes, so each step rotates the original
					// image.
					Bitmap bit = BitmapFactory.decodeByteArray(imageBytesForRotation, 0,
							imageBytesForRotation.length);
					Bitmap bitmap = ImageHelper.rotateImage(bit, orientation2);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Saved bytes are a quality 70 JPEG of the rotated image; the rounded corners
					// are applied only to the displayed copy.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
					byte[] tmpBytes = baos.toByteArray();
					imageBytes = tmpBytes;
					bitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 50);
					imgView.setImageBitmap(bitmap);
					rotCounter++;
				} catch (Exception e) {

				}

			}
		});

		// Starts empty; disableExceptOf walks this list.
		icons = new ArrayList<IconData>();

		Locale l = Locale.getDefault();
		l.getLanguage();

		View v = findViewById(R.id.doubleheader);
		imgView = ((ImageView) v.findViewById(R.id.header));
		title = (TextView) findViewById(R.id.setupItemName);
		price = (TextView) findViewById(R.id.setupItemText);

		eTitle = (TextView) findViewById(R.id.editText1);
		ePrice = (TextView) findViewById(R.id.editText2);

		time = (Spinner) findViewById(R.id.timebutton);

		Context ctx = getContext();
		title.setText("");
		price.setText("");
		// Initial field tint; adjustColors falls back to the same 0.88 darkened theme color when
		// there is no vibrant swatch.
		tintWidget(eTitle, ColorUtils.darker(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()), 0.88f));
		tintWidget(ePrice, ColorUtils.darker(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()), 0.88f));

	}

	public void activate() {
		// Clears first, so nothing from an earlier session survives in either mode.
		clearWindows();

		Bundle ms = DataModule.getInstance().getCustomTrophyBundle();

		if (ms != null) {
			String name = ms.getString("erfolg.name");
			oldName = name;
			Double val = ms.getDouble("erfolg.val");
			byte[] img = ms.getByteArray("erfolg.img");
			oldId = ms.getInt("erfolg.id");

			// Shows the value with the currency suffix appended, e.g. 25.0 and suffix "X" give
			// "25.0X"; saveTrophy strips the suffix again.
			ePrice.setText(val + "" + DataModule.getInstance().getCigData().waehrung);
			price.setText(ePrice.getText());

			eTitle.setText(name);
			title.setText(eTitle.getText());

			this.setImageData(img);

			edit = true;
			// Clearing the bundle means the next activation without a new bundle opens in create
			// mode.
			DataModule.getInstance().setCustomTrophyBundle(null);
		} else {
			edit = false;
			ePrice.setText("");
			price.setText("");
			eTitle.setText("");
			title.setText("");
		}

		// Counts the existing custom trophies; at the lite limit with version 0 this only shows
		// the buy dialog, while saveTrophy actually refuses the insert.
		Cursor cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName())
				.get("select * from ms where mstype == 4 order by msperc desc");

		if (cur.getCount() >= DataModule.getInstance().getMaxOwnErfolgeLite()
				&& DataModule.version == 0) {
			Utils.showBuyProDlg(DataModule.getInstance().getMainActivity(), TU.acc()
					.text(R.string.buyprotext));
		}
		createPalette();
	}

	public void setTitle() {
		String title = TU.acc().text(R.string.trophygen_dialogtitle);
		((MainActivity) getContext()).setMyTitle(title);
	}

	public void init() {

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		if (task instanceof ImageLoaded) {
			createPalette();
		}

	}

	public void createPalette() {
		Bitmap bit = null;
		// Skips generation when the header has no bitmap or its bitmap is recycled.
		if ((bit = getPaletteBitmap()) != null && !bit.isRecycled()) {
			Palette.from(bit).generate(paletteListener);
		}

	}

	/**
	 * Order of preference: createDate, then the CigData date, then the current time.
	 */
	public Date getCreateDate() {
		if (createDate == null) {
			CigData cd = DataModule.getInstance().getCigData();
			if (cd.getDate() != null) {
				return cd.getDate();
			} else {
				return new Date();
			}
		}

		return createDate;
	}

	/**
	 * Validation failures are thrown as exceptions with localized messages, and the closing catch
	 * passes them, like any other failure, to showMessage.
	 */
	public void saveTrophy() {

		try {
			if (eTitle.getText() == null || eTitle.getText().length() == 0) {
				throw new Exception(TU.acc().text(R.string.notitle));
			} else if (ePrice.getText() == null || ePrice.getText().length() == 0) {
				throw new Exception(TU.acc().text(R.string.noprice));
			} else {

				ContentValues values = new ContentValues();
				if (edit) {

					values.put("msname", eTitle.getText().toString());

					// Strips the currency suffix and stores a condition string, e.g. "25.0X"
					// becomes "MONEYSAVED >= 25.0".
					String parsevon = ePrice.getText().toString();

					parsevon = parsevon.replace(DataModule.getInstance().getCigData().waehrung, "")
							.trim();

					values.put("msval", "MONEYSAVED >= " + parsevon);
					// With no chosen image, the displayed header, possibly the placeholder, is
					// captured from the drawing cache and stored as PNG.
					if (imageBytes == null) {

						imgView.buildDrawingCache();
						Bitmap bm = imgView.getDrawingCache();
						imageBytes = bitmapToByteArray(bm);
					}
					values.put("msimg", imageBytes);

					DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName())
							.getDb()
							.update("ms", values, "mstype=? and msid=?",
									new String[] { "4",
											String.valueOf(oldId) });

					DataModule.getInstance().loadCustomData();

					SharedPreferences settings = DataModule.getInstance().getMainActivity()
							.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Defaults to getCreateDate() when no key exists under the old name. Because
					// the put comes after the remove on the same editor, an unchanged name keeps
					// its value.
					Long l = settings.getLong("start" + oldName, getCreateDate().getTime());
					// The start time is kept under "start" plus the trophy name, so a rename moves
					// it to the new key.
					editor.remove("start" + oldName);
					editor.putLong("start" + eTitle.getText().toString(), l);

					editor.commit();

					DataModule.getInstance().loadCustomData();
					// Leaves the screen once the data is reloaded.
					DataModule.getInstance().getMainActivity().onBackPressed();
				} else {

					// A new trophy needs a CigData date; without one a dialog is shown and nothing
					// is saved.
					if (DataModule.getInstance().getCigData().getDate() == null) {
						Utils.showNoCigDataDlg(getContext(), this);
						return;
					}
					// Fixes the start moment, which getCreateDate() then returns for the
					// preference written below.
					this.createDate = new Date();

					Cursor cur = DatabaseConnector.getInstance(null,
							DataModule.getInstance().getDbName())
							.get("select * from ms where mstype == 4 order by msperc desc");

					// In version 0 at the lite limit, returns before anything is counted or
					// inserted.
					if (cur.getCount() >= DataModule.getInstance().getMaxOwnErfolgeLite()
							&& DataModule.version == 0) {
						Utils.showBuyProDlg(DataModule.getInstance().getMainActivity(), TU.acc()
								.text(R.string.buyprotext));

						return;
					}

					SharedPreferences settings = DataModule.getInstance().getMainActivity()
							.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					// Incremented for each create that gets past both checks, before the row is
					// inserted.
					int n = settings.getInt("PERSONALCOUNT", 0);
					n++;
					editor.putInt("PERSONALCOUNT", n);
					editor.commit();
					Locale l = Locale.getDefault();
					String lang = l.getLanguage();
					NumberFormat format = null;
					if (lang.equals("de")) {
						format = NumberFormat.getInstance(Locale.GERMAN);
					} else {
						format = NumberFormat.getInstance(Locale.US);
					}

					// New rows start with every flag at "0" and progress at "0.0".
					values.put("msfb100", "0");
					values.put("msfb50", "0");
					values.put("msnotify100", "0");
					values.put("msnotify75", "0");
					values.put("msnotify50", "0");
					values.put("msnotify25", "0");
					values.put("mslang", "0");

					values.put("msname", eTitle.getText().toString());
					values.put("msperc", "0.0");
					String parsevon = ePrice.getText().toString();

					parsevon = parsevon.replace(DataModule.getInstance().getCigData().waehrung,
							"").trim();

					values.put("msval", "MONEYSAVED >= " + parsevon);

					if (imageBytes == null) {
						imgView.buildDrawingCache();
						Bitmap bm = imgView.getDrawingCache();
						imageBytes = bitmapToByteArray(bm);
					}

					values.put("msimg", imageBytes);
					values.put("mstype", "4");

					DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName())
							.getDb().insert("ms", null, values);

					editor = settings.edit();
					Log.i("WishlistAsyncTask->insertData",
							"adding new starttime start" + eTitle.getText().toString()
									+ " with value " + (new Date().getTime()));
					// The start key is "start" plus the title, holding createDate in milliseconds.
					editor.putLong("start" + eTitle.getText().toString(), getCreateDate().getTime());

					editor.commit();

					DataModule.getInstance().loadCustomData();
					DataModule.getInstance().getMainActivity().onBackPressed();

				}

			}
		} catch (Exception ex) {
			showMessage(ex.getMessage(), 3000);
		}

	}

	/**
	 * Deselects every selected icon view except v, and leaves v's own state alone.
	 */
	public void disableExceptOf(View v) {
		IconData id;
		for (Iterator<IconData> iterator = icons.iterator(); iterator.hasNext();) {
			id = (IconData) iterator.next();
			if (!id.view.equals(v) && id.view.isSelected()) {
				id.view.setSelected(false);
			}
		}
	}

	public void showNoEntriesMessage(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

		// Not cancelable: the positive button opens NewPreferences and the negative button closes
		// the dialog.
		builder.setTitle(TU.acc().text(R.string.trophygen_dialogtitle))
				.setMessage(TU.acc().text(messageId)).setIcon(R.drawable.icon)
				.setCancelable(false)
				.setPositiveButton(TU.acc().text(R.string.trophygen_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent myIntent = new Intent(getContext(),
								NewPreferences.class);
						((MainActivity) getContext()).startActivity(myIntent);
					}
				})

				.setNegativeButton(TU.acc().text(R.string.trophygen_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.setIcon(R.drawable.icon);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void showMessage(String message, int duration) {
		Toast.makeText(getContext(), message, duration);
	}

	public Bitmap adjustSize(Bitmap bitmap, int x, int y) {
		return Bitmap.createScaledBitmap(bitmap, x, y, true);
	}

	// decodes image and scales it to reduce memory consumption
	public Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions into o, without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity()
				.getContentResolver().openInputStream(selectedImage), null, o);
		// The new size we want to scale to
		final int REQUIRED_SIZE = 300;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// Example: 1600x1200 halves to 800x600 (scale 2), then to 400x300 (scale 4); 200 is below
		// 300, so scale stays 4.
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// The stream is opened a second time because the bounds pass has already read the first
		// one.
		Bitmap bit = BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity()
				.getContentResolver().openInputStream(selectedImage), null, o2);
		return bit;

	}

	/**
	 * Both buffers point to the new bytes and the counter resets, so rotation starts over from
	 * this image; imgBytes must not be null.
	 */
	public void setImageData(byte[] imgBytes) {
		imageBytes = imgBytes;
		imageBytesForRotation = imgBytes;
		rotCounter = 0;
		if (imgView == null) {
			imgView = ((ImageView) findViewById(R.id.header));
		}
		Bitmap bit = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		// Rounded corners only for display; the stored bytes are left unrounded.
		bit = ImageHelper.getRoundedCornerBitmap(bit, 50);
		imgView.setImageBitmap(bit);

		createPalette();
	}

	public void setImageData(Bitmap b) {
		setImageData(bitmapToByteArray(b));
	}

	public byte[] bitmapToByteArray(Bitmap b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		b.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bytesArray = bos.toByteArray();

		return bytesArray;
	}

	public Bitmap getPaletteBitmap() {
		View v = findViewById(R.id.doubleheader);
		final ImageView headerView = ((ImageView) v.findViewById(R.id.header));

		Drawable d = headerView.getDrawable();
		// Assumes the header drawable is a BitmapDrawable, as the placeholder and setImageBitmap
		// both provide.
		return ((BitmapDrawable) d).getBitmap();

	}

	public void adjustColors(Palette palette) {

		FloatingActionButton abSave = (FloatingActionButton) findViewById(R.id.absave);

		FloatingActionButton rotate = (FloatingActionButton) findViewById(R.id.abrotate);

		CollapsingToolbarLayout ct = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

		// Muted swatch colors the toolbar and its scrim; without one, veryDarkGray is used.
		Palette.Swatch mutedSwatch = palette.getMutedSwatch();
		if (mutedSwatch != null) {

			ct.setBackgroundColor(mutedSwatch.getRgb());
			ct.setContentScrimColor(mutedSwatch.getRgb());

		} else {

			ct.setBackgroundColor(getResources().getColor(R.color.veryDarkGray));
			ct.setContentScrimColor(getResources().getColor(R.color.veryDarkGray));

		}

		// Vibrant swatch tints the save button (darker by 0.85) and the edit fields (0.88);
		// without one, the theme's dark color is used.
		Palette.Swatch vibSwatch = palette.getVibrantSwatch();

		if (vibSwatch != null) {

			abSave.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(
					vibSwatch.getRgb(), 0.85f)));
			tintWidget(eTitle, ColorUtils.darker(vibSwatch.getRgb(), 0.88f));
			tintWidget(ePrice, ColorUtils.darker(vibSwatch.getRgb(), 0.88f));

		} else {
			abSave.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils
					.getColorDark(DataModule.getInstance().getMainActivity()), 1f)));
			tintWidget(eTitle, ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
					.getMainActivity()), 0.88f));
			tintWidget(ePrice, ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
					.getMainActivity()), 0.88f));
		}
		// Stored so that updateStatusBar can read it.
		this.palette = palette;
		updateStatusBar();

	}

	public void tintWidget(View view, int color) {
		// Wraps the view's background so the tint applies to it, then sets the wrapped drawable
		// back on the view.
		Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
		DrawableCompat.setTint(wrappedDrawable, color);
		view.setBackgroundDrawable(wrappedDrawable);
	}

	/**
	 * Uses the muted swatch, then the light muted swatch, each darkened by 0.85; with neither, or
	 * before any palette exists, the activity's default color is applied.
	 */
	public void updateStatusBar() {
		if (palette != null) {
			Palette.Swatch mSwatch = palette.getMutedSwatch();
			Palette.Swatch lmSwatch = palette.getLightMutedSwatch();
			if (mSwatch != null) {
				DataModule.getInstance()
						.getMainActivity()
						.setStatusBarColor(ColorUtils.darker(mSwatch.getRgb(), 0.85f));

			} else if (lmSwatch != null) {
				DataModule.getInstance()
						.getMainActivity()
						.setStatusBarColor(ColorUtils.darker(lmSwatch.getRgb(), 0.85f));
			} else {
				DataModule.getInstance().getMainActivity().setStatusBarColor();
			}

		} else {
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}
	}
}
