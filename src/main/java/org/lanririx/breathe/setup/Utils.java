package org.lanririx.breathe.setup;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import devlight.io.library.ntb.NavigationTabBar;

import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.lanririx.breathe.C2DMMessageReceiver;
import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.LoginActivity;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.NotfallAsyncTask;
import org.lanririx.breathe.Notification;
import org.lanririx.breathe.NumberPicker;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.WishlistAsyncTask;
import org.lanririx.breathe.at.AddChallengeAT;
import org.lanririx.breathe.at.CreateChallengeCommentAT;
import org.lanririx.breathe.at.CreateCommentAT;
import org.lanririx.breathe.at.CreateCommentOldAT;
import org.lanririx.breathe.at.CreateTipAT;
import org.lanririx.breathe.at.CreateTipOldAT;
import org.lanririx.breathe.at.DeleteAccountAT;
import org.lanririx.breathe.at.DeleteChatAT;
import org.lanririx.breathe.at.DeleteMessageAT;
import org.lanririx.breathe.at.LoadSingleTipAT;
import org.lanririx.breathe.at.RateTipAT;
import org.lanririx.breathe.at.RemoveIgnoreAT;
import org.lanririx.breathe.at.SendActivationAT;
import org.lanririx.breathe.at.SendMessageAT;
import org.lanririx.breathe.at.UpdateChallengeStatusAT;
import org.lanririx.breathe.at.UpdateCommentAT;
import org.lanririx.breathe.at.UpdateCommentChallengeAT;
import org.lanririx.breathe.at.UpdateTipAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.CreateTipConfiguration;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.IgnoreItem;
import org.lanririx.breathe.data.MessageData;
import org.lanririx.breathe.data.MsData;
import org.lanririx.breathe.data.NotificationData;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.ActionBarTipDetailControl;
import org.lanririx.breathe.layout.BottomBarSendControl;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.CDSingleChoiceDialog;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.NewDetail;

/**
 * All members but showGold are static and the class keeps no per-object state, so callers use it
 * as Utils.method(...); showGold is the one member that needs an instance to be called.
 */
public class Utils {

	/**
	 * Set when showDatenschutzDlg opens its dialog and cleared by the accept task, by the "show
	 * again" button of showDontAcceptDatenschutz, and by both buttons of
	 * showConfirmDeleteAccountDlg. While it is true, further showDatenschutzDlg calls return
	 * without doing anything, so a path that never clears it blocks the privacy dialog until the
	 * process restarts.
	 */
	static boolean datenschutzInProgress = false;

	/**
	 * Fallback color resources used by colorizeTabs when the palette has no usable swatch. Values
	 * are resource ids, not colors, so they must go through ContextCompat.getColor before use; the
	 * order matters because colorizeTabs picks entries by index.
	 */
	public static final int[] COLORS = new int[] {
	        android.R.color.holo_blue_bright,
	        android.R.color.holo_green_light,
	        android.R.color.holo_orange_light,
	        android.R.color.holo_red_light
	};

	/**
	 * Gives each tab model at index 0 to 5 a color from the palette, cycling muted, vibrant and
	 * light-muted swatches, and uses a COLORS entry whenever the palette is null or lacks that
	 * swatch. With a null palette the tabs become index 0 orange, 1 green, 2 red, 3 blue, 4 green,
	 * 5 orange. Models at index 6 or above are not touched and keep their earlier color.
	 */
	public static void colorizeTabs(Context ctx, PPalette p, List<NavigationTabBar.Model> models) {
		for (int i = 0; i < models.size(); i++) {
			NavigationTabBar.Model m = models.get(i);
			// Index 1 is checked before index 0, but the branches are exclusive, so the order has
			// no effect on the result; each index maps to exactly one swatch and one fallback.
			if (i == 1) {
				if (p == null || p.getVibrantSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[1]));
				} else {
					m.setColor(p.getVibrantSwatch().getRgb());
				}
			} else if (i == 0) {
				if (p == null || p.getMutedSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[2]));
				} else {
					m.setColor(p.getMutedSwatch().getRgb());
				}
			} else if (i == 2) {
				if (p == null || p.getLightMutedSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[3]));
				} else {
					m.setColor(p.getLightMutedSwatch().getRgb());
				}
			} else if (i == 3) {
				if (p == null || p.getVibrantSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[0]));
				} else {
					m.setColor(p.getVibrantSwatch().getRgb());
				}
			} else if (i == 4) {
				if (p == null || p.getMutedSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[1]));
				} else {
					m.setColor(p.getMutedSwatch().getRgb());
				}
			} else if (i == 5) {
				if (p == null || p.getLightMutedSwatch() == null) {
					m.setColor(ContextCompat.getColor(ctx, COLORS[2]));
				} else {
					m.setColor(p.getLightMutedSwatch().getRgb());
				}
			}
		}
	}

	/**
	 * This method converts sp unit to equivalent pixels, depending on device density and font scale.
	 *
	 * @param sp A value in sp (scale independent pixels) unit. Which we need to convert into pixels
	 * @param context Context to get resources and device specific display metrics
	 * @return An int value to represent px equivalent to sp
	 */
	public static int convertSpToPixels(float sp, Context context) {
		// applyDimension multiplies by the display's scaled density, which already includes the
		// user's font scale, and the int cast truncates toward zero. Example: 14 sp at density 3.0
		// and font scale 1.15 gives 14 × 3.45 = 48.3, returned as 48.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context
				.getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * This method converts device specific pixels to density independent pixels.
	 *
	 * @param px A value in px (pixels) unit. Which we need to convert into db
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the density factor relative to a 160 dpi screen. Example: at 480 dpi
		// the factor is 3, so 90 px becomes 30 dp; the result stays a float, so 100 px gives 33.33
		// dp rather than a rounded value.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Loads the image behind the content Uri in two passes: the first reads only its size, the
	 * second decodes with a power-of-two sample size picked so both sides stay at least 300 px.
	 * The content resolver comes from DataModule's main activity, so that activity must exist; a
	 * Uri that cannot be opened throws FileNotFoundException to the caller.
	 */
	public static Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
		// and outHeight, so measuring is cheap even for large photos.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity().getContentResolver().openInputStream(selectedImage), null, o);

		final int REQUIRED_SIZE = 300;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves both sides while each half would still be at least REQUIRED_SIZE. Example:
		// 1600×1200 → 800×600 (scale 2) → 400×300 (scale 4); the next halving gives 200×150, below
		// 300, so the loop stops and the image is decoded at about 400×300. An image already under
		// 600 px on its shorter side keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// The stream is opened a second time because the first decode has already consumed its
		// stream; inSampleSize makes the decoder skip pixels, which is what keeps memory use down
		// for large images.
		return BitmapFactory.decodeStream(DataModule.getInstance().getMainActivity().getContentResolver().openInputStream(selectedImage), null, o2);
	}

	/**
	 * Starts an asynchronous upload of the raw bytes to images/<userid>/<imageName> in Firebase
	 * Storage and returns at once, before the upload finishes. A failure only prints "error" to
	 * standard output; the caller is not told about either outcome. An existing object at the same
	 * path is replaced by the new bytes.
	 */
	public static void uploadImage(byte[] data, String userid, String imageName) {
		// Create a storage reference from our app
		StorageReference storageRef = DataModule.getInstance().getFirebaseStorage().getReference();
		StorageReference imageRef = storageRef.child("images/" + userid + "/" + imageName);

		UploadTask uploadTask = imageRef.putBytes(data);
		// Listen for errors and completion of the upload.
		uploadTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception exception) {
				System.out.println("error");
			}
		}).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
				taskSnapshot.getDownloadUrl();
			}
		});
	}

	/**
	 * Marks every unseen notification row that belongs to the same conversation, tip or challenge
	 * as nd as seen, on the calling thread and without refreshing any UI. Matching uses nd.type to
	 * pick the key column (authorid, tipid or challengeid).
	 */
	public static void quitNotificationSilent(Context context, NotificationData nd) {
		SQLiteDatabase db;
		db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		Cursor cur = null;
		// For a type other than the three handled here, cur stays null; the loop below then
		// throws, the empty catch swallows it, and no row is marked.
		if (nd.type.equals(C2DMMessageReceiver.TYPE_MESSAGE)) {
			cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'msg' and seen = 0 and authorid = " + nd.authorid);
		} else if (nd.type.equals(C2DMMessageReceiver.TYPE_TIPCOMMENT)) {
			cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'comment' and seen = 0 and tipid = " + nd.tipid);
		} else if (nd.type.equals(C2DMMessageReceiver.TYPE_CHALLENGECOMMENT)) {
			cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'challengecomment' and seen = 0 and challengeid = " + nd.challengeid);
		}
		try {
			// The loop never calls moveToFirst, so it walks rows from wherever
			// DatabaseConnector.get leaves the cursor. Each row is updated by its own
			// notificationid, one UPDATE per row, and any exception ends the loop silently,
			// leaving the remaining rows unseen.
			for (; !cur.isAfterLast(); cur.moveToNext()) {
				ContentValues iv = new ContentValues();
				iv.put("seen", 1);
				db.update("notifications", iv, "notificationid = ?",
						new String[]{"" + cur.getLong(cur.getColumnIndex("notificationid"))});
			}
		} catch(Exception ex) {

		}
	}

	/**
	 * Marks the single notification with id notid as seen, then reloads the notification data and
	 * refreshes its menu entry. Runs on the calling thread, so database work happens wherever it
	 * is called from.
	 */
	public static void quitNotification(Context context, long notid) {
		SQLiteDatabase db;
		db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		Cursor cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select * from notifications where notificationid = " + notid);
		try {
			// An empty result leaves the cursor after the last row, so an unknown id skips the
			// update but still reaches the reload and refresh below.
			if (!cur.isAfterLast()) {
				NotificationData notification = DataModule.getInstance().createNotificationData(cur);
				ContentValues iv = new ContentValues();
				iv.put("seen", 1);
				db.update("notifications", iv, "notificationid = ?",
						new String[]{"" + notification.notid});
			}
		} catch (Exception exx) {
			exx.printStackTrace();
		}
		// The reload must come before refreshNotifications, because the menu entry is rebuilt from
		// the data that loadNotificationDataNew has just read.
		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();
	}

	/**
	 * Asynchronous form of quitNotificationSilent: the same per-type query and update run on a
	 * background thread, and the reload and refresh run afterwards on the UI thread. Callers
	 * return at once, so the table may still show the rows as unseen right after this call.
	 */
	public static void quitNotification(Context context, final NotificationData nd) {
		SQLiteDatabase db;
		db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		AsyncTask<Void, Integer, Void> task = new AsyncTask<Void, Integer, Void>() {


			@Override
			protected Void doInBackground(Void... params) {
				Cursor cur = null;
				if (nd.type.equals(C2DMMessageReceiver.TYPE_MESSAGE)) {
					cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'msg' and seen = 0 and authorid = " + nd.authorid);
				} else if (nd.type.equals(C2DMMessageReceiver.TYPE_TIPCOMMENT)) {
					cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'comment' and seen = 0 and tipid = " + nd.tipid);
				} else if (nd.type.equals(C2DMMessageReceiver.TYPE_CHALLENGECOMMENT)) {
					cur = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).get("select notificationid from notifications where type = 'challengecomment' and seen = 0 and challengeid = " + nd.challengeid);
				}
				try {
				for (; !cur.isAfterLast(); cur.moveToNext()) {
					ContentValues iv = new ContentValues();
					iv.put("seen", 1);
					db.update("notifications", iv, "notificationid = ?",
							new String[]{"" + cur.getLong(cur.getColumnIndex("notificationid"))});
				}
				}catch(Exception ex) {

				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(Void values) {
				super.onPostExecute(values);
				DataModule.getInstance().loadNotificationDataNew();
				refreshNotifications();
			}
		};

		// From Honeycomb on, plain execute() runs tasks one after another on a shared serial
		// executor; the thread pool lets this task run alongside other AsyncTasks instead of
		// waiting behind them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		} else {
			task.execute((Void) null);
		}

	}

	/**
	 * Asks the Evaluator's money info to rebuild its notifications item; any exception, for
	 * example when that part of the UI does not exist yet, is swallowed so that notification
	 * writes never fail because of it.
	 */
	public static void refreshNotifications() {
		try {
			Evaluator.getEvaluator().getMoneyInfo().createNotificationsItem();
		} catch(Exception ex) {

		}
	}

	/**
	 * Inserts an unseen challenge-comment notification stamped with the current time and returns
	 * the new row id, or -1 when SQLiteDatabase.insert fails. The "metadata" column is filled with
	 * a fixed placeholder word.
	 */
	public static long addNotificationChall(Context context, String title, String payload, String challengeid, String name, String challengeName) {
		SQLiteDatabase db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		long res = -1;
		ContentValues iv = new ContentValues();
		iv.put("type", C2DMMessageReceiver.TYPE_CHALLENGECOMMENT);
		iv.put("title", title);
		iv.put("content", payload);
		iv.put("metadata", "nothing");
		iv.put("seen", new Integer(0));
		iv.put("time", new Date().getTime());
		// challengeid must be a decimal number; anything else throws NumberFormatException here,
		// before any row is written and before the reload below.
		iv.put("challengeid", Long.parseLong(challengeid));
		iv.put("username", name);
		iv.put("challengename", challengeName);
		res = db.insert("notifications", null, iv);

		// The reload and refresh follow the insert so the new row is visible in the app
		// immediately; they also run when insert returned -1.
		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();

		return res;
	}

	/**
	 * Inserts an unseen tip-comment notification keyed by tipid, also storing the tip author in
	 * "tipuser", and returns the row id or -1. A non-numeric tipid throws from Long.parseLong
	 * before anything is written.
	 */
	public static long addNotificationComment(Context context, String title, String payload, String tipid, String name, String tipUser) {

		SQLiteDatabase db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		long res = -1;
		ContentValues iv = new ContentValues();
		iv.put("type", C2DMMessageReceiver.TYPE_TIPCOMMENT);
		iv.put("title", title);
		iv.put("content", payload);
		iv.put("metadata", "nothing");
		iv.put("tipuser", tipUser);
		iv.put("seen", new Integer(0));
		iv.put("time", new Date().getTime());
		iv.put("tipid", Long.parseLong(tipid));
		iv.put("username", name);
		res= db.insert("notifications", null, iv);

		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();

		return res;
	}

	/**
	 * Inserts an unseen message notification keyed by authorid, the column that quitNotification
	 * matches for TYPE_MESSAGE, and returns the row id or -1. A non-numeric authorid throws before
	 * the insert.
	 */
	public static long addNotificationMsg(Context context, String title, String payload, String authorid, String authorname) {

		SQLiteDatabase db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		long res = -1;
		ContentValues iv = new ContentValues();
		iv.put("type", C2DMMessageReceiver.TYPE_MESSAGE);
		iv.put("title", title);
		iv.put("content", payload);
		iv.put("metadata", "nothing");
		iv.put("seen", new Integer(0));
		iv.put("time", new Date().getTime());
		iv.put("authorid", Long.parseLong(authorid));
		iv.put("username", authorname);
		res= db.insert("notifications", null, iv);


		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();

		return res;
	}

	/**
	 * Inserts an unseen notification with title and payload only; it is stored under TYPE_MESSAGE
	 * and carries no authorid, tipid or challengeid. Returns the row id or -1.
	 */
	public static long addNotificationTrophy(Context context, String title, String payload) {

		SQLiteDatabase db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		long res = -1;
		ContentValues iv = new ContentValues();
		iv.put("type", C2DMMessageReceiver.TYPE_MESSAGE);
		iv.put("title", title);
		iv.put("content", payload);
		iv.put("metadata", "nothing");
		iv.put("seen", new Integer(0));
		iv.put("time", new Date().getTime());
		res= db.insert("notifications", null, iv);


		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();

		return res;
	}

	/**
	 * Generic insert where the caller chooses the type string and metadata; no id column is set,
	 * so the per-conversation queries in quitNotification never match these rows. Returns the row
	 * id or -1.
	 */
	public static long addNotification(Context context, String typ, String title, String payload, String metadata) {

		SQLiteDatabase db = DatabaseConnector.getInstance(context, DataModule.getInstance().getDbName()).getDb();
		long res = -1;
		ContentValues iv = new ContentValues();
		iv.put("type", typ);
		iv.put("title", title);
		iv.put("content", payload);
		iv.put("metadata", metadata);
		iv.put("seen", new Integer(0));
		iv.put("time", new Date().getTime());
		res= db.insert("notifications", null, iv);


		DataModule.getInstance().loadNotificationDataNew();
		refreshNotifications();

		return res;

	}


	/**
	 * Paints the collapsing toolbar and its content scrim with the first available swatch in the
	 * order muted, light muted, vibrant, and falls back to ColorUtils.getColorDark of the main
	 * activity when none exists. p must not be null because it is read unconditionally; a null ct
	 * is allowed and leaves everything unchanged.
	 */
	public static void updateCollapsingToolbarBackground(View v, PPalette p, CollapsingToolbarLayout ct) {
		PPalette.Swatch mutedClr = p.getMutedSwatch();

		// Background and scrim always get the same color so the collapsed and expanded states
		// match.
		if (mutedClr != null) {
			if(ct != null) {
				ct.setBackgroundColor(mutedClr.getRgb());
				ct.setContentScrimColor(mutedClr.getRgb());
			}
		} else {
			mutedClr = p.getLightMutedSwatch();
			if (mutedClr != null) {
				if(ct != null) {
					ct.setBackgroundColor(mutedClr.getRgb());
					ct.setContentScrimColor(mutedClr.getRgb());
				}
			} else {
				mutedClr = p.getVibrantSwatch();
				if (mutedClr != null) {
					if(ct != null) {
						ct.setBackgroundColor(mutedClr.getRgb());
						ct.setContentScrimColor(mutedClr.getRgb());
					}
				} else {
					// Final fallback uses the main activity rather than v's context, so
					// DataModule's main activity must be set even when only this view is on
					// screen.
					if (ct != null) {
						ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
						ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
					}
				}
			}
		}
	}

	/**
	 * Same fallback chain as the CollapsingToolbarLayout overload, for the subtitle variant of the
	 * toolbar, which exposes the same background and scrim setters.
	 */
	public static void updateCollapsingToolbarBackground(View v, PPalette p, SubtitleCollapsingToolbarLayout ct) {
		PPalette.Swatch mutedClr = p.getMutedSwatch();

		if (mutedClr != null) {
			if(ct != null) {
				ct.setBackgroundColor(mutedClr.getRgb());
				ct.setContentScrimColor(mutedClr.getRgb());
			}
		} else {
			mutedClr = p.getLightMutedSwatch();
			if (mutedClr != null) {
				if(ct != null) {
					ct.setBackgroundColor(mutedClr.getRgb());
					ct.setContentScrimColor(mutedClr.getRgb());
				}
			} else {
				mutedClr = p.getVibrantSwatch();
				if (mutedClr != null) {
					if(ct != null) {
						ct.setBackgroundColor(mutedClr.getRgb());
						ct.setContentScrimColor(mutedClr.getRgb());
					}
				} else {
					if (ct != null) {
						ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
						ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
					}
				}
			}
		}
	}

	/**
	 * Sets the main activity's status bar to a darkened swatch (factor 0.85 passed to
	 * ColorUtils.darker), trying muted, then light muted, then vibrant, and uses the activity's
	 * default status bar color when the palette is null or empty. The return value differs by
	 * branch: the muted swatch's own color when it exists, otherwise the dark theme color darkened
	 * by 0.8.
	 */
	public static int updateStatusbarBackground(View v, PPalette p) {

		if (p != null) {
			PPalette.Swatch mutedClr = p.getMutedSwatch();
			PPalette.Swatch lightMutedClr = p.getLightMutedSwatch();
			PPalette.Swatch vibrantClr = p.getVibrantSwatch();

			if (mutedClr != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(mutedClr.getRgb(), 0.85f));
				// Only this branch returns a palette color; the light-muted and vibrant branches
				// still set the status bar but then fall through to the theme-based return below.
				return mutedClr.getRgb();
			} else if (lightMutedClr != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(lightMutedClr.getRgb(), 0.85f));
			} else if (vibrantClr != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(vibrantClr.getRgb(), 0.85f));
			} else {
				DataModule.getInstance().getMainActivity().setStatusBarColor();

			}
		} else {
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}

		// Reached for every case except a present muted swatch; v supplies the context for the
		// theme color, so v must not be null.
		return ColorUtils.darker(ColorUtils.getColorDark(v.getContext()), 0.8f);

	}

	/**
	 * Tints the floating button orange and, on click, shows the gold dialog for logged-in users;
	 * logged-out users get no reaction at all. The view parameter is not used by this method.
	 */
	public static void setUpGoldFloatingActionButton(final FlippableView view, FloatingActionButton iv, final Context ctx) {
		iv.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.orange)));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check runs at click time, not at setup, so a user who logs in later
				// gets the dialog without calling this again.
				if (DataModule.getInstance().getUser().isLoggedIn()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle(R.string.buyprotitle);
					String text = ctx.getText(R.string.buyprotext).toString();
					// Pro users see the thank-you text instead of the purchase text and, because
					// of the check below, no buy button.
					if (DataModule.getInstance().getUser().isPro()) {
						text = ctx.getText(R.string.thankyougolduser).toString();
					}
					builder.setMessage(text);
					builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.goldlarge));
					// The buy button opens the store page formed by the activity's market URL plus
					// a fixed package id; only non-pro users get it.
					if (!DataModule.getInstance().getUser().isPro()) {
						builder.setPositiveButton(R.string.buyprook, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(DataModule.getInstance().getMainActivity().getMarketURL() + "org.selrador.breathe.pro"));
								DataModule.getInstance().getMainActivity().startActivity(intent);
								dialog.dismiss();
							}
						});
					}
					builder.setNegativeButton(R.string.challengenabbrechenweiter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					// Not cancelable, so back and outside taps do nothing; the user must press a
					// button.
					builder.setCancelable(false);
					builder.show();
				}
			}
		});
	}

	/**
	 * Shows a short info which tells the user how to use the ignore list: just long tap on items
	 *
	 * @param ctx app-ctx
	 */
	public static void showIgnoreDlg(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.ignore_title);
		String text = ctx.getText(R.string.ignoretext).toString();
		builder.setMessage(text);
		builder.setCancelable(true);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.user));
		builder.setNegativeButton(R.string.okok, new
				DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// This second setCancelable call overrides the earlier true, so the dialog can only be
		// closed with its button.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * informs about advantages of breathe gold
	 *
	 * @param ctx
	 */

	public static void showBuyProDlgNew(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.buyprotitle);
		String text = ctx.getText(R.string.buyprotext).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.goldlarge));
		// Unlike the button variant in setUpGoldFloatingActionButton, this dialog is cancelable
		// and shows the purchase text even to pro users; only the buy button is withheld from
		// them.
		if (!DataModule.getInstance().getUser().isPro()) {
			builder.setPositiveButton(R.string.buyprook, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(DataModule.getInstance().getMainActivity().getMarketURL() + "org.selrador.breathe.pro"));
					DataModule.getInstance().getMainActivity().startActivity(intent);
					dialog.dismiss();
				}
			});
		}
		builder.setNegativeButton(R.string.challengenabbrechenweiter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * From Lollipop on, the system draws a notification's small icon from its alpha channel only,
	 * so the silhouette drawable is used there and the colored one on older releases.
	 */
	private static int getNotificationIconTrophy() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.trophy_silouette : R.drawable.trophy_color;
	}

	/**
	 * Displays a notification
	 *
	 * @param payload notification content
	 * @param title   notification title
	 */
	public static void createNotification(Context context, String payload, String title, String type) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(getNotificationIconTrophy())
							.setContentTitle(title)
							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText(payload))
							.setLights(getNotificationColor(), 1000, 300)
							.setAutoCancel(true)
							.setContentText(payload);

			// The target class is found by name from the application package plus ".MainActivity",
			// so a different application id or a renamed activity makes Class.forName throw and
			// the notification is dropped.
			Intent intent = new Intent(context, Class.forName(context.getApplicationContext().getPackageName() + ".MainActivity"));
			intent.putExtra("payload", payload);
			intent.putExtra("type", type);
			// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so a tap
			// always delivers the newest payload and type rather than stale extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			// A fixed id of 0 means each new notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(0, mBuilder.build());
		} catch(Exception ex) {

		}
	}

	/**
	 * Maps the stored COLOR_STYLE preference to an LED color. When DataModule.version is 0 the
	 * preference is ignored and cyan is used; otherwise e.g. "GREEN" gives Color.GREEN, "PINK" and
	 * "PURPLE" both give magenta, and an unknown style gives blue. Any exception, such as no main
	 * activity, also yields blue.
	 */
	private static int getNotificationColor() {
		int color = Color.CYAN;
		try {
			SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
			String style = settings.getString("COLOR_STYLE", "BLACK");
			// Cyan stays in place for version 0 because the style branches below are skipped
			// entirely.
			if (DataModule.version != 0) {
				if (style.equals("BLACK")) {
					color = Color.YELLOW;

				} else if (style.equals("BLUE")) {
					color = Color.CYAN;

				} else if (style.equals("GOLD")) {
					color = Color.YELLOW;

				} else if (style.equals("GREEN")) {
					color = Color.GREEN;

				} else if (style.equals("RED")) {
					color = Color.RED;

				} else if (style.equals("PINK")) {
					color = Color.MAGENTA;

				} else if (style.equals("PURPLE")) {
					color = Color.MAGENTA;

				} else {
					color = Color.BLUE;
				}
			}
		} catch(Exception ex) {
			color = Color.BLUE;

		}
		return color;
	}


	/**
	 * Only when no quit date has been recorded, shows a welcome hint two seconds later: first as
	 * an indefinite snackbar whose OK action opens ConsumeActivity, and if that fails, as an alert
	 * with set-up and later buttons. With a date present the method does nothing.
	 */
	public static void showNoCigDataDlg(final Context ctx, final View view) {
		if (DataModule.getInstance().getCigData().getDate() == null) {
			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, normally the UI thread; the Runnable then runs on that same
			// thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						CoordinatorLayout lay = (CoordinatorLayout)DataModule.getInstance().getMainActivity().findViewById(R.id.back);
						// Needs a CoordinatorLayout with id R.id.back in the main activity; a
						// missing or differently typed view throws, which moves control to the
						// alert fallback below.
						Snackbar toast = Toast.makeSnackAdvanced(lay, "", TU.acc().text(R.string.begruessungsmeldingshort), Snackbar.LENGTH_INDEFINITE, DataModule.getInstance().getMainActivity(), view, ColorUtils.darker(ColorUtils.getColorDark(ctx), 0.8f));
						toast.setAction(TU.acc().text(R.string.btn_ok), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								// fromWelcome is false here in both the snackbar and the alert
								// path, so ConsumeActivity is opened the same way from either.
								b.putBoolean("fromWelcome", false);
								Intent intent = new Intent(ctx, ConsumeActivity.class);
								intent.putExtras(b);
								ctx.startActivity(intent);
							}
						});
					} catch (Exception ez) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(R.string.willkommen);
						String text = ctx.getText(R.string.begruessungsmelding).toString();
						builder.setMessage(text);
						builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.icon));
						builder.setPositiveButton(R.string.bt_einrichten, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Bundle b = new Bundle();
                                b.putBoolean("fromWelcome", false);
                                Intent intent = new Intent(ctx, ConsumeActivity.class);
                                intent.putExtras(b);
                                ctx.startActivity(intent);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.setCancelable(true);
						// Showing can still fail, for example when the activity behind ctx has
						// finished during the two-second delay; that failure is swallowed.
						try {
							builder.show();
						} catch (Exception exx) {

						}
					}
				}
			}, 2000L);
		}
	}


	/**
	 * Returns a new 50×50 ARGB bitmap holding the source scaled to fit and clipped to a circle;
	 * pixels outside the circle stay transparent. The source is stretched, not cropped, so a
	 * non-square image is distorted.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		int targetWidth = 50;
		int targetHeight = 50;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
				targetHeight,Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// The center is (24.5, 24.5), the middle of pixel indices 0 to 49, and the radius is 25,
		// so the circle just touches all four edges.
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth),
						((float) targetHeight)) / 2),
				Path.Direction.CCW);

		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		// The full source rectangle is drawn into the full 50×50 target; the clip path set above
		// limits what is actually painted.
		canvas.drawBitmap(sourceBitmap,
				new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()),
				new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

	/**
	 * For logged-in users who have not seen it yet, shows a prompt to add profile data five
	 * seconds later. Either button stores "useradditionalshown", so the prompt appears once;
	 * closing it with back or an outside tap stores nothing, so it returns on the next call.
	 */
	public static void showAdditionalUserData(final Context act) {
		final SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();

		boolean shown = settings.getBoolean("useradditionalshown", false);
		boolean hasUserAccount = DataModule.getInstance().getUser().isLoggedIn();

		// Both conditions are read when the method is called, not when the delayed Runnable runs.
		if (!shown && hasUserAccount) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					// The throw is always caught by the catch just below, so the dialog code in
					// that catch is the path that runs every time.
					try {
						throw new Exception("just doit");
					} catch (Exception ez) {

						AlertDialog.Builder builder = new AlertDialog.Builder(DataModule.getInstance().getMainActivity());
						builder.setTitle(R.string.addud);
						String text = act.getText(R.string.useraddtional).toString();
						builder.setMessage(text);
						builder.setIcon(ContextCompat.getDrawable(act, R.drawable.user));
						builder.setPositiveButton(R.string.bt_einrichten, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// commit() writes the flag synchronously before the fragment
								// switch, so the flag is on disk even if the switch fails.
								SharedPreferences.Editor edit = settings.edit();
								edit.putBoolean("useradditionalshown", true);
								edit.commit();
								// Only a MainActivity context can switch fragments; any other
								// context just stores the flag and closes the dialog.
								if (act instanceof MainActivity) {
									((MainActivity) act).switchToFragment(1);
								}
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences.Editor edit = settings.edit();
								edit.putBoolean("useradditionalshown", true);
								edit.commit();
								dialog.dismiss();
							}
						});

						builder.setCancelable(true);
						builder.show();
					}
				}
			}, 5000L);
		}
	}

	public static void showNoCalendarDlg(Context applicationContext) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();

		settings.getBoolean("shownowcalendar", false);
	}

	public static void showNoErfolgeDialog(Context applicationContext) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();

		settings.getBoolean("shownowerfolge", false);
	}


	/**
	 * Fades the progress bar's indeterminate drawable from colorFrom to colorTo over 750 ms.
	 * ArgbEvaluator interpolates each ARGB channel separately, so halfway between opaque black and
	 * opaque white is mid gray.
	 */
	public static void animateProgressBarColor(Context ctx, final ProgressBar pb, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(750); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// The update listener runs on every animation frame; SRC_ATOP keeps the drawable's
				// shape and alpha and replaces its colors with the current value.
				pb.getIndeterminateDrawable().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
			}
		});
		colorAnimation.start();
	}

	/**
	 * Fades the floating button's background tint over 750 ms by setting a fresh single-color
	 * ColorStateList on each frame, so every button state shows the same color during and after
	 * the fade.
	 */
	public static void animateAbColor(Context ctx, final FloatingActionButton ab, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(750); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				ab.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
			}
		});
		colorAnimation.start();
	}

	/**
	 * Tints the view's current background; the view must already have a background, because the
	 * wrap call needs a drawable to work with.
	 */
	public static void tintWidget(View view, int color) {
		Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
		DrawableCompat.setTint(wrappedDrawable, color);
		view.setBackgroundDrawable(wrappedDrawable);
	}

	/**
	 * Fades an EditText's background tint over 500 ms, wrapping and reassigning the background on
	 * every frame so the new tint takes effect.
	 */
	public static void animateEditTextColor(Context ctx, final EditText ed, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(500); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				Drawable wrappedDrawable = DrawableCompat.wrap(ed.getBackground());
				DrawableCompat.setTint(wrappedDrawable, (Integer) animator.getAnimatedValue());
				ed.setBackgroundDrawable(wrappedDrawable);
			}
		});
		colorAnimation.start();
	}


	/**
	 * Fades the color filter on the ImageView's current drawable over 500 ms; the view must have a
	 * drawable set or each frame fails.
	 */
	public static void animateImageViewColor(Context ctx, final ImageView iv, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(500); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				Drawable draw = iv.getDrawable();
				draw.setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
			}
		});
		colorAnimation.start();
	}

	/**
	 * Fades only layer 2 of the rating bar's progress drawable over 500 ms, on each frame. The
	 * progress drawable must be a LayerDrawable with at least three layers, or the cast or index
	 * fails on the first frame.
	 */
	public static void animateRatingBarColor(Context ctx, final RatingBar rb, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(500); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				((LayerDrawable) rb.getProgressDrawable()).getDrawable(2).setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
			}
		});
		colorAnimation.start();
	}

	/**
	 * Fades the text color over 500 ms; the setter is called on every frame, so any color set by
	 * others during that time is overwritten.
	 */
	public static void animateTextViewColor(Context ctx, final TextView textView, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(500); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				textView.setTextColor((Integer) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
	}

	/**
	 * Fades the view's background from colorFrom to colorTo over 750 ms by replacing the
	 * background with a plain color on each frame, so any shaped or image background is lost.
	 */
	public static void animateViewColor(Context ctx, final View view, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(750); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				view.setBackgroundColor((Integer) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
	}

	/**
	 * Same as animateViewColor with a 275 ms duration for quicker transitions.
	 */
	public static void animateViewColorFast(Context ctx, final View view, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(275); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				view.setBackgroundColor((Integer) animator.getAnimatedValue());
			}
		});
		colorAnimation.start();
	}


	/**
	 * Fades the tint of the view's existing background drawable over 750 ms, keeping its shape
	 * rather than replacing it with a flat color.
	 */
	public static void animateViewColorDrawable(Context ctx, final View view, final int colorFrom, final int colorTo) {
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(750); // milliseconds
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// From Lollipop on, drawables support tinting directly, so setTint is applied
				// without mutate.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DrawableCompat.setTint(view.getBackground(), (Integer) animator.getAnimatedValue());
				} else {
					// Below Lollipop a color filter is used instead; mutate() gives this view its
					// own drawable state so views sharing the same drawable resource are not
					// recolored too.
					view.getBackground().mutate().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		colorAnimation.start();
	}


	/**
	 * shows an info which tells the user the "terms and conditions" and which hon can click to accept
	 * the terms and conditions.
	 *
	 * @param ctx
	 */
	public static void showAgbDlg(Context ctx) {
		// Delegates with showNeutral false, so the dialog has only accept and decline buttons and
		// cannot be dismissed without choosing.
		showAgbDlg(ctx, false);
	}

	/**
	 * Returns a Picasso request for a drawable resource; nothing loads until the caller calls
	 * into() or fetch() on the returned RequestCreator.
	 */
	public static RequestCreator getPicassoDrawableFromResource(Context ctx, int resId) {
		return Picasso.with(ctx).load(resId);
	}


	/**
	 * Shows the privacy text in a WebView with accept and refuse buttons, unless a privacy dialog
	 * is already in progress. Accepting sends the acceptance to the server and then reads back the
	 * stored state; refusing opens showDontAcceptDatenschutz, which can re-show this dialog or
	 * lead to account deletion.
	 */
	public static void showDatenschutzDlg(final Context context) {
		// Check-then-set with no synchronization, so this guard only works for calls on the same
		// thread, as dialog code normally runs on the UI thread.
		if (!datenschutzInProgress) {
			datenschutzInProgress = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			String url = "http://legal.example/datenschutz.html";
			// Any language other than "de" gets the second document; getCurrentLang must not
			// return null here.
			if (!DataModule.getInstance().getCurrentLang().equals("de")) {
				url = "http://legal.example/privacy.html";
			}
			WebView webView = new WebView(context);
			webView.setWebViewClient(new WebViewClient());
			// JavaScript and DOM storage are switched on for the loaded page; the plain
			// WebViewClient keeps link navigation inside this WebView instead of opening a
			// browser.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.loadUrl(url);
			builder.setView(webView);
			builder.setTitle(R.string.datenschutztitle);
			builder.setIcon(ContextCompat.getDrawable(context, R.drawable.icon));
			builder.setPositiveButton(R.string.agbaccept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both network calls run in this background task; the dialog is dismissed
					// right after the task starts, without waiting for the result.
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// First request records acceptance; a failure is swallowed, and the
							// status query below still runs and reports what the server has
							// stored.
							RestClient acceptAgb = new RestClient(DataModule.getInstance().getServerUrl(context));
							acceptAgb.AddParam("acceptdatenschutz", "acceptdatenschutz");
							acceptAgb.AddParam("userid", DataModule.getInstance().getUser().getId());
							try {
								acceptAgb.Execute(RequestMethod.GET);
							} catch (Exception ex) {

							}
							// The second request reads back whether the server now holds the
							// acceptance, so the local user flag reflects the server rather than
							// the button press.
							RestClient hasaccepteddatenschutz = new RestClient(DataModule.getInstance().getServerUrl(context));
							hasaccepteddatenschutz.AddParam("hasaccepteddatenschutz", "hasaccepteddatenschutz");
							hasaccepteddatenschutz.AddParam("userid", DataModule.getInstance().getUser().getId());
							try {
								hasaccepteddatenschutz.Execute(RequestMethod.GET);
							} catch (Exception exx) {
								Log.e("rest", exx.getMessage());
							}
							String responsedatenschutz = hasaccepteddatenschutz.getResponse();
							try {
								// Newlines are stripped before parsing, so a response "1\n" sets
								// the flag true and "0" sets it false; a null or non-numeric
								// response throws and the flag keeps its previous value.
								DataModule.getInstance().getUser().setHasAcceptedDatenschutz((Integer.parseInt(responsedatenschutz.replace("\n", "")) != 1 ? false : true));
							} catch (Exception ex) {

							}
							// Cleared from the background thread once both requests are done, so a
							// second privacy dialog cannot be opened while acceptance is still
							// being sent.
							datenschutzInProgress = false;
							return null;

						}

						@Override
						protected void onPostExecute(Void values) {
							super.onPostExecute(values);
						}
					};

					// Thread pool execution from Honeycomb on lets this task run next to other
					// AsyncTasks instead of queuing behind them.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
					} else {
						task.execute((Void) null);
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.agbacceptno, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The refusal dialog is opened while datenschutzInProgress stays true; it is
					// cleared only in the follow-up dialogs.
					showDontAcceptDatenschutz(context);

				}
			});
			// Not cancelable, so the user must accept or refuse; there is no silent way out of the
			// flow.
			builder.setCancelable(false);
			builder.show();
		}

	}

	/**
	 * Explains the consequence of refusing and offers two ways forward: show the privacy dialog
	 * again or start account deletion with showDatenschutz set, so declining the deletion brings
	 * the privacy dialog back.
	 */
	public static void showDontAcceptDatenschutz(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.datenschutztitle);
		String text = context.getText(R.string.dontacceptdatenschutztext).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.theerror));
		builder.setPositiveButton(R.string.showdatenschutz, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag must be cleared before calling showDatenschutzDlg, otherwise its guard
				// would return immediately and nothing would be shown.
				datenschutzInProgress = false;
				showDatenschutzDlg(context);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.deleteacc, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passing true makes the confirm dialog's "no" button reopen the privacy dialog,
				// so the user stays in the loop until accepting or deleting.
				showConfirmDeleteAccountDlg(context, true);
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Shows the terms in a WebView, choosing the German or English document by current language.
	 * Accept and decline each send their choice to the server and then read back hasactivatedagb
	 * to set the user's flag; the optional neutral button only closes the dialog.
	 */
	public static void showAgbDlg(Context context, boolean showNeutral) {
		final Context act = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String url = "http://legal.example/breathe_agb.html";
		// Same language rule as the privacy dialog: only "de" gets the first document.
		if (!DataModule.getInstance().getCurrentLang().equals("de")) {
			url = "http://legal.example/breathe_agb_en.html";
		}
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(url);
		builder.setView(webView);
		builder.setTitle(R.string.agbtitle);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.icon));
		builder.setPositiveButton(R.string.agbaccept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						RestClient acceptAgb = new RestClient(DataModule.getInstance().getServerUrl(act));
						acceptAgb.AddParam("acceptagb", "acceptagb");
						acceptAgb.AddParam("userid", DataModule.getInstance().getUser().getId());
						try {
							acceptAgb.Execute(RequestMethod.GET);
						} catch (Exception ex) {

						}
						RestClient hasacceptedagb = new RestClient(DataModule.getInstance().getServerUrl(act));
						hasacceptedagb.AddParam("hasactivatedagb", "hasactivatedagb");
						hasacceptedagb.AddParam("userid", DataModule.getInstance().getUser().getId());
						try {
							hasacceptedagb.Execute(RequestMethod.GET);
						} catch (Exception exx) {
							Log.e("rest", exx.getMessage());
						}
						String responseagb = hasacceptedagb.getResponse();
						try {
							// Same parsing rule as for privacy: after removing newlines, "1" means
							// accepted, any other number means not accepted, and an unparsable
							// reply leaves the flag unchanged.
							DataModule.getInstance().getUser().setHasAccepteddAgb((Integer.parseInt(responseagb.replace("\n", "")) != 1 ? false : true));
						} catch (Exception ex) {

						}
						return null;

					}

					@Override
					protected void onPostExecute(Void values) {
						super.onPostExecute(values);
					}
				};

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else {
					task.execute((Void) null);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.agbacceptno, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Decline mirrors accept but sends "declineagb"; it still queries the status
				// afterwards, so the local flag reflects whatever the server reports.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						RestClient acceptAgb = new RestClient(DataModule.getInstance().getServerUrl(act));
						acceptAgb.AddParam("declineagb", "declineagb");
						acceptAgb.AddParam("userid", DataModule.getInstance().getUser().getId());
						try {
							acceptAgb.Execute(RequestMethod.GET);
						} catch (Exception ex) {

						}
						RestClient hasacceptedagb = new RestClient(DataModule.getInstance().getServerUrl(act));
						hasacceptedagb.AddParam("hasactivatedagb", "hasactivatedagb");
						hasacceptedagb.AddParam("userid", DataModule.getInstance().getUser().getId());
						try {
							hasacceptedagb.Execute(RequestMethod.GET);
						} catch (Exception exx) {
							Log.e("rest",  exx.getMessage());
						}
						String responseagb = hasacceptedagb.getResponse();
						try {
							DataModule.getInstance().getUser().setHasAccepteddAgb((Integer.parseInt(responseagb.replace("\n", "")) != 1 ? false : true));
						} catch (Exception ex) {

						}
						return null;

					}

					@Override
					protected void onPostExecute(Void values) {
						super.onPostExecute(values);
					}
				};

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else {
					task.execute((Void) null);
				}
				dialog.dismiss();
			}
		});
		// Only callers that pass true get a cancel button; this path leaves the server state and
		// the user flag untouched.
		if (showNeutral) {
			builder.setNeutralButton(R.string.abbrechen, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * First step of account deletion: a warning with delete and no; delete opens the confirm step
	 * with showDatenschutz false, so "no" there simply ends the flow.
	 */
	public static void showDeleteAccountDlg(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.deleteaccounttitle);
		String text = context.getText(R.string.deleteaccountsummarywarning).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.theerror));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showConfirmDeleteAccountDlg(context, false);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Second confirmation of account deletion. Delete starts DeleteAccountAT for logged-in users
	 * and shows a red toast otherwise; both buttons clear datenschutzInProgress so a later privacy
	 * dialog can open.
	 */
	public static void showConfirmDeleteAccountDlg(final Context context, final boolean showDatenschutz) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.deleteaccounttitle);
		String text = context.getText(R.string.deletereallytext).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.theerror));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logged-out users have no server account to delete, so only the message is shown.
				if (DataModule.getInstance().getUser().isLoggedIn()) {
					DeleteAccountAT proTask = new DeleteAccountAT(context, null);
					proTask.execute();
				} else {
					Toast.makeTextOld(context, context.getResources().getText(R.string.noaccbitch).toString(), 1, context.getResources().getColor(R.color.red_BASE));
				}
				// Cleared on delete too, because this dialog can be reached from the privacy
				// refusal flow while that flag is still set.
				datenschutzInProgress = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				datenschutzInProgress = false;
				// When reached from the privacy refusal, "no" returns to the privacy dialog; when
				// reached from showDeleteAccountDlg it just closes.
				if (showDatenschutz) {
					showDatenschutzDlg(context);
				}
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Announces a new trophy as an indefinite snackbar with a "go to detail" action that switches
	 * to the trophies fragment with fromstart false. If building the snackbar fails, the same
	 * choice is offered in a cancelable alert showing the payload.
	 */
	public static void showNewTrophyDlg(String title, String payload, final FlippableView v, final int color) {
		try {
			CoordinatorLayout lay = (CoordinatorLayout)DataModule.getInstance().getMainActivity().findViewById(R.id.back);
			// The cast of v to View means the FlippableView passed in must be a View subclass;
			// otherwise it throws and the alert fallback is used.
			Snackbar toast = Toast.makeSnackAdvanced(lay, title, payload, Snackbar.LENGTH_INDEFINITE, DataModule.getInstance().getMainActivity(), (View) v, color);

			toast.setAction(TU.acc().text(R.string.bt_gotodetail), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putBoolean("fromstart", false);
					((MainActivity) DataModule.getInstance().getMainActivity()).switchToFragmentNewTrophys(b);
				}
			});
		} catch (Exception ex) {
			// Fallback path; title is not used here, only the payload with "(...)" appended, and
			// the main activity must exist.
			AlertDialog.Builder builder = new AlertDialog.Builder(DataModule.getInstance().getMainActivity());
			builder.setTitle(R.string.notification);
			String text = payload + "(...)";
			builder.setMessage(text);
			builder.setIcon(ContextCompat.getDrawable(DataModule.getInstance().getMainActivity(), R.drawable.trophy));
			builder.setPositiveButton(R.string.bt_gotodetail, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle b = new Bundle();
					b.putBoolean("fromstart", false);
					((MainActivity) DataModule.getInstance().getMainActivity()).switchToFragmentNewTrophys(b);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * a notification which is being shown if a user commented on a tip the receiver wrote
	 *
	 * @param payload notification text
	 * @param title   notification title
	 * @param tipid   the id of the tip which receive a comment
	 */
	public static void showSomeoneCommentedDlg(String payload, String title, final String tipid, View v, String metadata) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DataModule.getInstance().getMainActivity());
		builder.setTitle(R.string.notification);
		String text = payload + "(...)";
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(DataModule.getInstance().getMainActivity(), R.drawable.tipn));
		builder.setPositiveButton(R.string.bt_gotodetail, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Loads the tip by id in the background; tipid is passed as a string exactly as
				// received, and the detail view is handled by LoadSingleTipAT.
				new LoadSingleTipAT(DataModule.getInstance().getMainActivity(), tipid).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * shows a dialog which appears if the user got a (regular) new message
	 *
	 * @param payload text of message
	 * @param title   title of message
	 */
	public static void showSomeoneTextedAMessageDlg(final String payload, String title, View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DataModule.getInstance().getMainActivity());
		builder.setTitle(R.string.notification);
		String text = payload + "(...)";
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(DataModule.getInstance().getMainActivity(), R.drawable.msg));
		// The positive button switches the main activity to fragment 60 with argument 0; the main
		// activity must be a MainActivity or the cast fails on click.
		builder.setPositiveButton(R.string.bt_gotodetail, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity) DataModule.getInstance().getMainActivity()).switchToFragment(60, 0);
				dialog.dismiss();

			}
		});
		builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * displays a dialog which shows the user that a login error occured
	 *
	 * @param context is used to identifiy the parent activity
	 * @param view    current view which is being showed
	 */
	public static void showLoginErrorDlg(Context context, final View view) {
		try {
			// The thrown exception is caught immediately, so the catch block with the dialog
			// always runs.
			throw new Exception("always show old login error dlg");
		} catch(Exception ex) {

		Activity usedContext = DataModule.getInstance().getMainActivity();
		// Inside the login screen the dialog attaches to that activity; from anywhere else it
		// attaches to DataModule's main activity, which must exist.
		if (context instanceof LoginActivity) {
			usedContext = (LoginActivity) context;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(usedContext);
		builder.setTitle("Info");
		String text = usedContext.getText(R.string.loginerroroccured).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(usedContext, R.drawable.theerror));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();

    }
	}

	/**
	 * Reports a network error as an indefinite red snackbar in the main activity's R.id.back
	 * layout, and as an alert if the snackbar cannot be built.
	 */
	public static void showNoNetworkDlg(Context context, final View view) {
		try {

			CoordinatorLayout lay = (CoordinatorLayout)DataModule.getInstance().getMainActivity().findViewById(R.id.back);
			// The snackbar is returned but no action is added, so it has no button and stays until
			// it is dismissed in another way.
			Snackbar toast = Toast.makeSnackAdvanced(lay, "", TU.acc().text(R.string.networkerroroccured), Snackbar.LENGTH_INDEFINITE, DataModule.getInstance().getMainActivity(), view, context.getResources().getColor(R.color.red));

		} catch(Exception ex) {
			// Fallback used when the main activity has no CoordinatorLayout with id R.id.back or
			// anything else in the snackbar path throws.
			AlertDialog.Builder builder = new AlertDialog.Builder(DataModule.getInstance().getMainActivity());
			builder.setTitle("Info");
			String text = DataModule.getInstance().getMainActivity().getText(R.string.networkerroroccured).toString();
			builder.setMessage(text);
			builder.setIcon(ContextCompat.getDrawable(DataModule.getInstance().getMainActivity(), R.drawable.theerror));
			builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setCancelable(true);
			builder.show();
		}

	}

	public static void showNewCommunitySystemInfo() {

	}

	/**
	 * shows a dialog which asks the user if he/she is sure that he really wants to delete the current chat
	 *
	 * @param v    view which will be refreshed after deletion
	 * @param msg  current selected chat that is to be deleted
	 */
	public static void showReallyWantToDeleteChatDlg(final FlippableView v, final MessageData msg) {
		final Context ctx = DataModule.getInstance().getMainActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.reallywanttodeletetitlee);
		String text = ctx.getText(R.string.reallywanttodeletechat).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.ic_delete));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The task receives the main activity rather than ctx, though both are the same
				// object here.
				new DeleteChatAT(DataModule.getInstance().getMainActivity(), v, msg).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * shows a dialog which asks the user if he/she is sure that he really wants to delete the current selected item
	 *
	 * @param v    view which will be refreshed after deletion
	 * @param msg  current selected item that is to be deleted
	 */
	public static void showReallyWantToDeleteDlg(final FlippableView v, final MessageData msg) {
		final Context ctx = DataModule.getInstance().getMainActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.reallywanttodeletetitlee);
		String text = ctx.getText(R.string.reallywanttodelete).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.ic_delete));
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteMessageAT(DataModule.getInstance().getMainActivity(), v, msg).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * For users who are neither logged in nor in the middle of logging in, shows after one second
	 * a prompt to create an account, as a snackbar whose action opens VeryNewLoginActivity, or as
	 * an alert if that fails.
	 */
	public static void showNoValidUserDlg(final Context act) {
		// The isLoggingIn check keeps the prompt from appearing while a login is already running.
		if (!DataModule.getInstance().getUser().isLoggedIn() && !DataModule.getInstance().isLoggingIn()) {
			Handler handler = new Handler();
			// Delay in milliseconds; the state is checked before posting, not again when the
			// Runnable runs.
			long delay = 1000L;
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						CoordinatorLayout lay = (CoordinatorLayout)DataModule.getInstance().getMainActivity().findViewById(R.id.back);
						Snackbar toast = Toast.makeSnackAdvanced(lay, "", TU.acc().text(R.string.notavaliduseroshort), Snackbar.LENGTH_INDEFINITE, DataModule.getInstance().getMainActivity(),  (View)DataModule.getInstance().getMainActivity().getCurrentView(), act.getResources().getColor(R.color.orange));
						toast.setAction(TU.acc().text(R.string.accerstellen), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent myIntent = new Intent((MainActivity)DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
								// Started for a result with request code 102 so the main activity
								// can react in onActivityResult when the login screen returns.
								DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
							}
						});
					} catch(Exception ez) {
						AlertDialog.Builder builder = new AlertDialog.Builder(act);
						builder.setTitle(R.string.willkommen);
						String text = act.getText(R.string.notavalidusero).toString();
						builder.setMessage(text);
						builder.setIcon(ContextCompat.getDrawable(act, R.drawable.icon));
						builder.setPositiveButton(R.string.bt_einrichten, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent myIntent = new Intent((MainActivity)DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
								DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.bt_spaeter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.setCancelable(false);
						builder.show();
					}
				}
			}, delay);
		}
	}

	/**
	 * shows the options menu as a single choice dialog
	 *
	 * @param activity current activity
	 */
	public static void showOptionsMenu(final MainActivity activity) {

		// Both "_user_" and "_USER_" are replaced, so either spelling of the placeholder works;
		// the finished label is kept in accItem because the tap handler compares against it.
		final String accItem = TU.acc().text(R.string.listacc).replace("_user_",DataModule.getInstance().getUser().getName()).replace("_USER_", DataModule.getInstance().getUser().getName());
		ArrayList<Item> items = new ArrayList<>();
		items.add(new SelectionData(accItem, R.drawable.user_small));
		SelectionData listaddfriend = new SelectionData(TU.acc().text(R.string.friendlist), R.drawable.friend);
		items.add(listaddfriend);
		items.add(new SelectionData(TU.acc().text(R.string.listbann), R.drawable.delfav));
		items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));

		items.add(new SelectionData(TU.acc().text(R.string.nachrichten), R.drawable.msgsmall));
		// The rainbow entry is hidden only when the browser market URL contains the substring
		// tested here and DataModule.version is not 1.
		boolean amazon = DataModule.getInstance().getMainActivity().getMarketURLBrowser().contains("amazon");
		boolean gold = (DataModule.version == 1);
		if(!amazon || gold)
			items.add(new SelectionData(TU.acc().text(R.string.rainbow), R.drawable.rainbow));

		items.add(new SelectionData(TU.acc().text(R.string.settings), R.drawable.settingssmall));

		items.add(new SelectionData(TU.acc().text(R.string.listhome), R.drawable.ic_menu_home_old));
		items.add(new SelectionData(TU.acc().text(R.string.emergencybutton), R.drawable.abemegerncy));

		final SelectionAdapter adapter = new SelectionAdapter(activity, items);
		final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(activity, adapter, TU.acc().text(R.string.accsettings));

		// Matching is by label text, not by position, so two entries with identical text would
		// both go to the first matching branch.
		dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
			                        int pos, long arg3) {
				SelectionData item = (SelectionData) dia.getList().getItemAtPosition(pos);
				// Logged-in users switch to view 15; others open the login screen with request
				// code 102.
				if (item.getDistance().equals(accItem)) {
					if (DataModule.getInstance().getUser().isLoggedIn()) {
						activity.switchToView(15);
					} else {
						Intent myIntent = new Intent((MainActivity) DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
						DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);
					}
				} else if (item.getDistance().equals(TU.acc().text(R.string.listhome))) {
					activity.switchToView(0);
				} else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
					activity.switchToView(6);
				} else if (item.getDistance().equals(TU.acc().text(R.string.listbann))) {

					// Builds a second list from the ignore list and shows it only if the list has
					// entries; otherwise an empty-list message is passed to Toast.makeText.
					final Collection<Item> ignores = DataModule.getInstance().getIgnoreList();
					if (ignores.size() > 0) {
						ArrayList<Item> items = new ArrayList<>();
						for (Item i : ignores) {
							if (i instanceof IgnoreItem) {
								IgnoreItem ign = (IgnoreItem) i;
								// Entries with userid -1 or not of type IgnoreItem are left out of
								// the dialog.
								if (ign.userid != -1) {
									SelectionData d = new SelectionData(ign.text, R.drawable.userban);
									d.setId(ign.userid);
									items.add(d);
								}
							}
						}
						SelectionAdapter adapter = new SelectionAdapter(activity, items);
						final CDSingleChoiceDialog dia1 = DialogMaker.createSingleChoiceDialog(activity, adapter, TU.acc().text(R.string.listbann));
						dia1.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
							                        int pos, long arg3) {
								SelectionData item = (SelectionData) dia1.getList().getItemAtPosition(pos);
								int id = item.getId();
								// Tapping a user removes that user from the ignore list through
								// RemoveIgnoreAT and closes the list.
								new RemoveIgnoreAT(activity, null, id, -1, "").execute();
								dia1.close();
							}
						});

						dia1.show();
						dia1.setCancelable(true);
					} else {
						// The third argument of 1 is passed through to this Toast class as given.
						Toast.makeText(activity, TU.acc().text(R.string.emptyignorelist), 1);
					}
				} else if (item.getDistance().equals(TU.acc().text(R.string.nachrichten))) {
					activity.switchToView(13);
				} else if (item.getDistance().equals(TU.acc().text(R.string.settings))) {
					Intent myIntent = new Intent(activity, NewPreferences.class);
					activity.startActivity(myIntent);
				} else if (item.getDistance().equals(TU.acc().text(R.string.rainbow))) {
					// the rainbow item has no action here
				} else if (item.getDistance().equals(TU.acc().text(R.string.emergencybutton))) {
					new NotfallAsyncTask(activity).execute("");
				} else if (item.getDistance().equals(TU.acc().text(R.string.friendlist))) {

					// Same list-building rules as the ignore list (IgnoreItem only, userid not
					// -1), but read from the friend list and shown with the friend icon.
					final Collection<Item> ignores = DataModule.getInstance().getFriendList();
					if (ignores.size() > 0) {
						ArrayList<Item> items = new ArrayList<>();
						for (Item i : ignores) {
							if (i instanceof IgnoreItem) {
								IgnoreItem ign = (IgnoreItem) i;
								if (ign.userid != -1) {
									SelectionData d = new SelectionData(ign.text, R.drawable.friend);
									d.setId(ign.userid);
									d.setId(ign.userid);
									items.add(d);
								}
							}
						}
						SelectionAdapter adapter = new SelectionAdapter(activity, items);
						final CDSingleChoiceDialog dia1 = DialogMaker.createSingleChoiceDialog(activity, adapter, TU.acc().text(R.string.friendlist));
						dia1.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
							                        int pos, long arg3) {
								SelectionData item = (SelectionData) dia1.getList().getItemAtPosition(pos);
								item.getId();
								dia1.close();
							}
						});

						dia1.show();
						dia1.setCancelable(true);
					} else {
						Toast.makeText(activity, TU.acc().text(R.string.emptyfriendlist), 1);
					}
				}
				// The menu closes after every tap, including when a second list dialog was just
				// opened.
				dia.close();
			}
		});

		dia.show();
		dia.setCancelable(true);
	}

	public static void createPopupForSettingsButton(View home, final MainActivity activity) {
	}

	public static void createNewTip(CreateTipConfiguration cfg, BottomBarSendControl ctrl) {

	}

	/**
	 * Sends the text held in cfg for an allowed user, choosing the task by the type of cfg.view:
	 * comment for NewDetail, challenge comment for NewChallengeDetail, private message for
	 * Conversation, new tip for anything else. Users who fail a check get the dialog for the first
	 * failing reason.
	 */
	public static void createNewTipOld(CreateTipConfiguration cfg, BottomBarSendControl ctrl, Bundle data) {
		SharedPreferences settings = cfg.act.getSharedPreferences("WutPreferences", 0);
		cfg.user = DataModule.getInstance().getUser().getName();

		// The send button is disabled before any checks, including for users who are then
		// rejected; this method does not enable it again.
		ctrl.setSendButtonEnabled(false);
		// All four conditions must hold; the order of the else branches below decides which dialog
		// a failing user sees.
		if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isActivated() && DataModule.getInstance().getUser().hasAcceptedAgb() && !DataModule.getInstance().getUser().getBannedData().banned) {
			cfg.user = DataModule.getInstance().getUser().getName();
			if (cfg.view instanceof NewDetail) {
				new CreateCommentOldAT(cfg.act, cfg.view, cfg, data).execute();
			} else if (cfg.view instanceof NewChallengeDetail) {
				CreateChallengeCommentAT t = new CreateChallengeCommentAT(cfg.act, cfg.view, cfg.data);
				t.setBottomBarSendCtrl(ctrl);
				t.execute();
			} else if (cfg.view instanceof Conversation) {
				MessageData message = new MessageData();
				message.body = TU.acc().text(R.string.nobody);
				message.message = cfg.textStr;
				// Recipient name and id come from the bottom bar's data bundle, so that bundle
				// must contain "name" and "userid".
				message.recipient = ctrl.getData().getString("name");
				message.recipientId = ctrl.getData().getString("userid");
				new SendMessageAT(cfg.act, cfg.view, message, data).execute();
			} else {
				new CreateTipOldAT(cfg.act, cfg.view, cfg, data).execute();
			}
		} else if (!DataModule.getInstance().getUser().isLoggedIn()) {
			// Logged-out users get the account prompt first; banned users get the banned dialog;
			// anyone left can get both the terms dialog and the activation dialog at once.
			showNoValidUserDlg(cfg.act);
		} else if (DataModule.getInstance().getUser().getBannedData().banned) {
			showBannedDlg(cfg.act);
		} else {
			// The two checks are independent, so a user who is both inactive and has not accepted
			// the terms sees two dialogs stacked.
			if (!DataModule.getInstance().getUser().hasAcceptedAgb()) {
				showAgbDlg(cfg.act);
			}
			if (!DataModule.getInstance().getUser().isActivated()) {
				showNotActivatedDlg(cfg.act);
			}
		}
	}

	/**
	 * Sends an edit for a tip, comment or challenge comment, chosen by the first of the bundle
	 * flags "tip", "com", "challenge" that is true; a bundle with none of them does nothing. Users
	 * who fail the checks get the same dialogs as in createNewTipOld.
	 */
	public static void editMessage(Bundle b, FlippableView v) {

		final Activity act = DataModule.getInstance().getMainActivity();
		int mode = b.getInt("mode");
		if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isActivated() && DataModule.getInstance().getUser().hasAcceptedAgb() && !DataModule.getInstance().getUser().getBannedData().banned) {

				// Flags are tested in this order, so a bundle with both "tip" and "com" set is
				// treated as a tip edit.
				if (b.getBoolean("tip")) {
					new UpdateTipAT(act, v, b).execute();
				} else if (b.getBoolean("com")) {
					new UpdateCommentAT(act, v, b).execute();
				} else if (b.getBoolean("challenge")) {
					new UpdateCommentChallengeAT(act, v, b).execute();
				}
			} else if (!DataModule.getInstance().getUser().isLoggedIn()) {
				showNoValidUserDlg(act);
			} else if (DataModule.getInstance().getUser().getBannedData().banned) {
				showBannedDlg(act);
			} else {
				if (!DataModule.getInstance().getUser().hasAcceptedAgb()) {
					showAgbDlg(act);
				}
				if (!DataModule.getInstance().getUser().isActivated()) {
					showNotActivatedDlg(act);
				}
			}
	}

	/**
	 * Creates new content chosen by the bundle's "mode": 1 tip, 2 comment, 3 private message built
	 * from "msg", "name" and "userid", 10 challenge comment. Any other mode does nothing; a
	 * missing "mode" reads as 0 and also does nothing.
	 */
	public static void createNewMessage(Bundle b, FlippableView v) {

		final Activity act = DataModule.getInstance().getMainActivity();
		int mode = b.getInt("mode");
		if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isActivated() && DataModule.getInstance().getUser().hasAcceptedAgb() && !DataModule.getInstance().getUser().getBannedData().banned) {
			// The same user checks as editMessage apply before mode is examined, so a rejected
			// user never reaches this dispatch.
			if (mode == 1) {
				new CreateTipAT(act, v, b).execute();
			} else if (mode == 2) {
				new CreateCommentAT(act, v, b).execute();
			} else if (mode == 3) {
				MessageData message = new MessageData();
				message.body = TU.acc().text(R.string.nobody);
				message.message = b.getString("msg");
				message.recipient = b.getString("name");
				message.recipientId = b.getString("userid");
				new SendMessageAT(act, v, message, b).execute();
			} else if (mode == 10) {
				new CreateChallengeCommentAT(act, v, b).execute();
			}
		} else if (!DataModule.getInstance().getUser().isLoggedIn()) {
			showNoValidUserDlg(act);
		} else if (DataModule.getInstance().getUser().getBannedData().banned) {
			showBannedDlg(act);
		} else {
			if (!DataModule.getInstance().getUser().hasAcceptedAgb()) {
				showAgbDlg(act);
			}
			if (!DataModule.getInstance().getUser().isActivated()) {
				showNotActivatedDlg(act);
			}
		}
	}

	/**
	 * Shows a yes/no dialog with the given text; yes opens the store page for the pro package from
	 * the market URL, no just closes.
	 */
	public static void showBuyProDlg(final Activity act1, String text) {
		final CDDialog dia = DialogMaker.createYesNoDialog(act1, text, TU.acc().text(R.string.buyprotitle));
		final Activity act = act1;
		dia.getButton1().setText(TU.acc().text(R.string.buyprook));
		dia.getButton2().setText(TU.acc().text(R.string.buyproabort));
		dia.getButton1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(DataModule.getInstance().getMainActivity().getMarketURL() + "org.selrador.breathe.pro"));
				act.startActivity(intent);
				dia.close();
			}
		});
		dia.getButton2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.close();
			}
		});
		dia.show();
	}

	/**
	 * Shared formatter for trophy percentages: at least one integer digit and exactly two
	 * decimals, so 0.5 becomes "0.50" and 7 becomes "7.00".
	 */
	private static DecimalFormat moneyFormat = new DecimalFormat("#0.00");

	/**
	 * Share on facebook
	 *
	 * @param act current activity
	 */
	public static void showFacebook(final Activity act) {
		CigData cd = DataModule.getInstance().getCigData();
		String time = "";
		if (cd.getDate() != null) {
			time = "" + Evaluator.df().format(cd.getDate());
		}
		String ntime = "";
		if (cd.getDate() != null) {
			// Elapsed time since the quit date, formatted by TimeUtils.millisToShortDHMS; with no
			// date both this and the date text stay empty.
			ntime = "" + TimeUtils.millisToShortDHMS(new Date().getTime() - cd.getDate().getTime());
		}

		// Fills both lower- and upper-case placeholders: the date slot becomes "<date>
		// (<elapsed>)" and the money slot the saved money followed by the currency text.
		String msg = TU.acc().text(R.string.frei_durch_msg).replace("_date_", time + " (" + ntime + ")").replace("_geld_", cd.calcSavedMoneyWidget(act) + cd.waehrung).replace("_DATE_", time + " (" + ntime + ")").replace("_GELD_", cd.calcSavedMoneyWidget(act) + cd.waehrung);
		if (cd.fbToken != null) {
			Notification no = new Notification();
			no.msg = msg;
		} else {
			// Without a stored token the user is offered the settings screen to set up the
			// connection; "later" only closes the dialog.
			final CDDialog dia = DialogMaker.createYesNoDialog(act, TU.acc().text(R.string.fb_noreg), TU.acc().text(R.string.fb_reg));
			dia.getButton1().setText(TU.acc().text(R.string.bt_einrichten));
			dia.getButton1().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dia.close();
					Intent myIntent = new Intent(act, NewPreferences.class);
					act.startActivity(myIntent);

				}
			});
			dia.getButton2().setText(TU.acc().text(R.string.bt_spaeter));
			dia.getButton2().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dia.close();
				}
			});
			dia.setIcon(R.drawable.fb);
			dia.show();

		}
	}

	/**
	 * creates a status string which contains the time and made money
	 *
	 * @param act current activity context needed to compute saved money
	 * @return status string which contains the time and made money
	 */
	public static String createStatusString(Activity act) {
		CigData cd = DataModule.getInstance().getCigData();
		String time = "";
		if (cd.getDate() != null) {
			time = "" + Evaluator.df().format(cd.getDate());
		}
		String ntime = "";
		if (cd.getDate() != null) {
			ntime = "" + TimeUtils.millisToShortDHMS(new Date().getTime() - cd.getDate().getTime());
		}

		String msg = TU.acc().text(R.string.frei_durch_msg).replace("_date_", time + " (" + ntime + ")").replace("_geld_", cd.calcSavedMoneyWidget(act) + cd.waehrung).replace("_DATE_", time + " (" + ntime + ")").replace("_GELD_", cd.calcSavedMoneyWidget(act) + cd.waehrung);
		// The signature is three newlines, "--", the promotional text and the browser market URL
		// joined directly with the package name, so the market URL must end in a form that accepts
		// the package appended.
		return msg + "\n\n\n--\n" + TU.acc().text(R.string.werbung_teilen) + "\n" + DataModule.getInstance().getMainActivity().getMarketURLBrowser() + DataModule.getInstance().getMainActivity().getPackageName();
	}

	/**
	 * creates a status string which contains a trophy message
	 *
	 * @param ms data of trophy (see also MsData)
	 * @return status string which contains the a trophy message
	 */
	public static String createTrophyString(MsData ms, Activity activity) {
		String msg = "";
		String url = DataModule.getInstance().getMainActivity().getMarketURLBrowser() + activity.getApplicationContext().getPackageName();
		// Same signature block as the status string, placed after the trophy message from
		// buildErfolgsmeldung.
		msg += buildErfolgsmeldung(ms) + "\n\n\n--\n" + TU.acc().text(R.string.werbung_teilen) + "\n" + url;
		return msg;
	}

	/**
	 * creates a status string which contains a tip content
	 *
	 * @param t data of a tip
	 * @return status string which contains the an excerpt of a tip content
	 */

	public static String createStatusString(TipData t) {
		// The tip is rendered as "<user name>:" followed by a blank line and the content, the same
		// shape as buildTippMeldung.
		String msg = t.getUserName() +  ":\n\n" + t.getContent();

		return msg + "\n\n\n--\n" + TU.acc().text(R.string.werbung_teilen) + "\n" + DataModule.getInstance().getMainActivity().getMarketURLBrowser() + DataModule.getInstance().getMainActivity().getPackageName();
	}

	/**
	 * Share the status string
	 *
	 * @param text which is to be share (ok?)
	 * @param act  current activity
	 */
	public static void showShareOther(String text, Activity act) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Utils.setClipboardText(text, act);
		act.startActivity(Intent.createChooser(intent, TU.acc().text(R.string.teilen_mit)));
	}

	/**
	 * Share on other sources: Show an info before if user share on facebook
	 *
	 * @param text default share string
	 * @param act  current activity
	 */
	public static void showShareOtherButFacebookInfoBefore(final String text, final Activity act) {
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
		// The "ifb" flag is set only through the Ok button; closing the dialog otherwise does not
		// set it, so the info comes back on the next share.
		boolean shown = settings.getBoolean("ifb", false);
		if (!shown) {
			final CDDialog dia = DialogMaker.createYesNoDialog(act, TU.acc().text(R.string.facebooktitletext), TU.acc().text(R.string.facebookinfotitle));
			final SharedPreferences finalSettings = settings;
			dia.getButton1().setText("Ok");
			dia.getButton2().setVisibility(View.GONE);
			dia.getButton1().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finalSettings.edit().putBoolean("ifb", true).commit();
					Utils.showShareOther(text, act);
					dia.close();
				}
			});
			dia.show();
		} else {
			Utils.showShareOther(text, act);
		}
	}

	/**
	 * copy a text (e.g. a share string) to the clipboard
	 *
	 * @param text to be copied
	 * @param act  current activity
	 */
	private static void setClipboardText(String text, Activity act) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("text label", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Stores msg as the pending share text and opens either fragment 40 or the message composer in
	 * mode 1, depending on the "sendmode" preference. act must be a MainActivity or the cast
	 * fails.
	 */
	public static void showShareCommunity(Activity act, String msg) {
		final MainActivity activity = (MainActivity) act;
		final String message = msg;
		DataModule.getInstance().setShareString(message);
		Bundle data = new Bundle();
		data.putInt("mode", 1);
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
		// When the preference was never set, DataModule's default send mode decides the route.
		int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
		// Only 0 selects fragment 40; every other stored value opens the message composer.
		if (mode == 0) {
			DataModule.getInstance().getMainActivity().switchToFragment(40);
		} else {
			((MainActivity) act).switchToFragmentMessage(data, null);
		}
	}

	/**
	 * Same routing as the overload that takes a message, but the text is built here from the quit
	 * date, elapsed time and saved money.
	 */
	public static void showShareCommunity(Activity act) {
		final MainActivity activity = (MainActivity) act;
		CigData cd = DataModule.getInstance().getCigData();
		String time = "";
		if (cd.getDate() != null) {
			time = "" + Evaluator.df().format(cd.getDate());
		}
		String ntime = "";
		if (cd.getDate() != null) {
			ntime = "" + TimeUtils.millisToShortDHMS(new Date().getTime() - cd.getDate().getTime());
		}

		String msg = TU.acc().text(R.string.frei_durch_msg).replace("_date_", time + " (" + ntime + ")").replace("_geld_", cd.calcSavedMoneyWidget(act) + cd.waehrung).replace("_DATE_", time + " (" + ntime + ")").replace("_GELD_", cd.calcSavedMoneyWidget(act) + cd.waehrung);
		final String message = msg;
		DataModule.getInstance().setShareString(message);
		Bundle data = new Bundle();
		data.putInt("mode", 1);
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
		int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
		if (mode == 0) {
			DataModule.getInstance().getMainActivity().switchToFragment(40);
		} else {
			((MainActivity) act).switchToFragmentMessage(data, null);
		}
	}

	/**
	 * Same routing rule as showShareCommunity for a calendar share text, without needing an
	 * activity argument.
	 */
	public static void showShareCalendarCommunity(String msg) {
		DataModule.getInstance().setShareString(msg);
		Bundle data = new Bundle();
		data.putInt("mode", 1);
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
		int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
		if (mode == 0) {
			DataModule.getInstance().getMainActivity().switchToFragment(40);
		} else {
			DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, null);
		}
	}

	/**
	 * Share on twitter
	 *
	 * @param act current activity
	 */
	public static void showTwitter(final Activity act) {
		CigData cd = DataModule.getInstance().getCigData();
		String time = "";
		if (cd.getDate() != null) {
			time = "" + Evaluator.df().format(cd.getDate());
		}
		String ntime = "";
		if (cd.getDate() != null) {
			ntime = "" + TimeUtils.millisToShortDHMS(new Date().getTime() - cd.getDate().getTime());
		}

		String msg = TU.acc().text(R.string.frei_durch_msg).replace("_date_", time + " (" + ntime + ")").replace("_geld_", cd.calcSavedMoneyWidget(act) + cd.waehrung).replace("_DATE_", time + " (" + ntime + ")").replace("_GELD_", cd.calcSavedMoneyWidget(act) + cd.waehrung);
		// The "twitterstatus" preference decides the branch; when it is false or unset, the user
		// is offered the settings screen to set up the connection.
		if (act.getSharedPreferences("WutPreferences", 0).getBoolean("twitterstatus", false)) {
			Notification no = new Notification();
			no.msg = msg;
		} else {
			final CDDialog dia = DialogMaker.createYesNoDialog(act, TU.acc().text(R.string.tw_noreg), TU.acc().text(R.string.tw_reg));
			dia.getButton1().setText(TU.acc().text(R.string.bt_einrichten));
			dia.getButton1().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dia.close();
					Intent myIntent = new Intent(act, NewPreferences.class);
					act.startActivity(myIntent);

				}
			});
			dia.getButton2().setText(TU.acc().text(R.string.bt_spaeter));
			dia.getButton2().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dia.close();
				}
			});
			dia.setIcon(R.drawable.twitter);
			dia.show();

		}
	}

	/**
	 * shows a dialog in which the user can enter a number of relapses
	 *
	 * @param m current activity
	 */
	public static void showRelapses(final MainActivity m) {
		try {
			final CDDialog dialog = DialogMaker.createCustomDialog(m, TU.acc().text(R.string.relapse), R.layout.relapsedlgnew);
			final NumberPicker n = (NumberPicker) dialog.findViewById(R.id.numbercomp);
			n.setCurrent(1);
			dialog.getButton1().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Relapses are only recorded once a quit date exists; without one OK just
					// closes the dialog and stores nothing.
					if (DataModule.getInstance().getCigData().getDate() != null) {
						int sub = n.getCurrent();
						SharedPreferences settings = m.getSharedPreferences("WutPreferences", 0);
						int relapses = settings.getInt("relapses", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("relapses", relapses + sub);
						// The relapse date is updated only for a positive count. Example: stored 2
						// and picker 3 gives 5 with a new date; picker 0 leaves the count at 2 and
						// the date unchanged.
						if (sub > 0) {
							editor.putLong("relapsedate", new Date().getTime());
						}
						dialog.dismiss();
						editor.commit();
					}
					dialog.close();
				}
			});
			dialog.getButton2().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.close();
				}
			});
			dialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * builds the text for a reached trophy
	 *
	 * @param ms data of trophy
	 * @return trophy text
	 */
	public static String buildErfolgsmeldung(MsData ms) {
		CigData cd = DataModule.getInstance().getCigData();
		String msg;
		switch (ms.type) {
			// For type 1 the name goes through DataModule.convertName and the percentage through
			// moneyFormat.
			case 1:
				msg = TU.acc().text(R.string.msgerfolg)
						.replace("_name_", DataModule.convertName(ms.getName()))
						.replace("_perc_", moneyFormat.format(ms.getPerc()))
						.replace("_NAME_", DataModule.convertName(ms.getName()))
						.replace("_PERC_", moneyFormat.format(ms.getPerc()));
				break;
			case 2:
				// The price is the trimmed text after the last "="; for val "item = 12.50" it is
				// "12.50". Without "=", lastIndexOf returns -1, so the whole val is used.
				String price = ms.val.substring(ms.val.lastIndexOf("=") + 1).trim();
				msg = TU.acc().text(R.string.msgartikel)
						.replace("_name_", DataModule.convertName(ms.getName()))
						.replace("_price_", price + cd.waehrung)
						.replace("_perc_", moneyFormat.format(ms.getPerc()))
						.replace("_NAME_", DataModule.convertName(ms.getName()))
						.replace("_PRICE_", price + cd.waehrung)
						.replace("_PERC_", moneyFormat.format(ms.getPerc()));
				break;
			default:
				msg = TU.acc().text(R.string.erfolg_zu);
				// The default case wraps the raw name in quotes with a leading space and does not
				// call convertName.
				msg = msg.replace("_name_", " \"" + ms.getName() + "\"")
						.replace("_perc_", moneyFormat.format(ms.getPerc()))
						.replace("_NAME_", " \"" + ms.getName() + "\"")
						.replace("_PERC_", moneyFormat.format(ms.getPerc()));
				break;
		}
		return msg;
	}

	/**
	 * Renders a tip as the author's name, a colon, a blank line and the content.
	 */
	public static String buildTippMeldung(TipData t) {
		return t.getUserName() + ":\n\n" + t.getContent();
	}

	/**
	 * With a stored token a Notification object is built with the trophy text; without one,
	 * control passes to showFacebook, which offers the set-up dialog.
	 */
	public static void shareFacebook(MsData ms, Activity activity) {
		if (DataModule.getInstance().getCigData().fbToken != null) {
			Notification no = new Notification();
			no.msg = buildErfolgsmeldung(ms);
		} else {
			Utils.showFacebook(activity);
		}
	}

	/**
	 * Routing depends on the "twitterstatus" preference in the same way as in showTwitter.
	 */
	public static void shareTwitter(MsData ms, Activity activity) {
		if (activity.getSharedPreferences("WutPreferences", 0).getBoolean("twitterstatus", false)) {
			Notification no = new Notification();
			no.msg = buildErfolgsmeldung(ms);
		} else {
			Utils.showTwitter(activity);
		}
	}

	/**
	 * Shares the trophy text plus the store link through the system chooser; unlike showShareOther
	 * it does not copy anything to the clipboard.
	 */
	public static void shareOther(MsData ms, Activity activity) {
		String url = DataModule.getInstance().getMainActivity().getMarketURLBrowser() + activity.getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, buildErfolgsmeldung(ms) + "\n\n\n--\n" + TU.acc().text(R.string.werbung_teilen) + "\n" + url);
		activity.startActivity(Intent.createChooser(intent, TU.acc().text(R.string.teilen_mit)));
	}

	/**
	 * Always opens the message composer in mode 1 with the trophy text as the pending share
	 * string, ignoring the "sendmode" preference; activity must be a MainActivity.
	 */
	public static void shareOtherCommunity(MsData ms, Activity activity, FlippableView view) {
		String msg = buildErfolgsmeldung(ms);
		final MainActivity activity1 = (MainActivity) activity;
		String message = msg;
		DataModule.getInstance().setShareString(message);
		Bundle data = new Bundle();
		data.putInt("mode", 1);
		((MainActivity) activity).switchToFragmentMessage(data, view);
	}

	/**
	 * Tip variant of shareFacebook with the same token check and fallback.
	 */
	public static void shareFacebookTipp(TipData t, Activity activity) {
		if (DataModule.getInstance().getCigData().fbToken != null) {
			Notification no = new Notification();
			no.msg = buildTippMeldung(t);
		} else {
			Utils.showFacebook(activity);
		}
	}

	/**
	 * Tip variant of shareTwitter with the same preference check and fallback.
	 */
	public static void shareTwitterTipp(TipData t, Activity activity) {
		if (activity.getSharedPreferences("WutPreferences", 0).getBoolean("twitterstatus", false)) {
			Notification no = new Notification();
			no.msg = buildTippMeldung(t);
		} else {
			Utils.showTwitter(activity);
		}
	}

	/**
	 * Shares the tip text plus the store link through the system chooser without touching the
	 * clipboard.
	 */
	public static void shareOtherTipp(TipData t, Activity activity) {
		String url = DataModule.getInstance().getMainActivity().getMarketURLBrowser() + activity.getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, buildTippMeldung(t) + "\n\n\n--\n" + TU.acc().text(R.string.werbung_teilen) + "\n" + url);
		activity.startActivity(Intent.createChooser(intent, TU.acc().text(R.string.teilen_mit)));
	}

	/**
	 * Shares a tip to the community as a short message naming its author, with a metadata string
	 * that identifies the tip; routing follows the "sendmode" preference as in showShareCommunity.
	 */
	public static void shareOtherCommunityTipp(TipData t, Activity activity) {

		String msg = buildTippMeldung(t);
		final MainActivity activity1 = (MainActivity) activity;
		String message = TU.acc().text(R.string.msgtippshare);
		message = message.replace("_user_", t.getUserName());
		DataModule.getInstance().setShareString(message);
		Bundle data = new Bundle();
		// The metadata format is "tipp=<index>_<userid>_<username>"; for index 12, user id 7 and
		// name "sam" it is "tipp=12_7_sam". An underscore inside the name makes the parts
		// ambiguous to a reader that splits on "_".
		DataModule.getInstance().setCurrentMetadata("tipp=" + t.index + "_" + t.userid + "_" + t.getUserName());

		data.putInt("mode", 1);
		SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
		// 0 routes to fragment 40; any other value opens the composer with the mode 1 bundle.
		int mode = settings.getInt("sendmode", DataModule.getInstance().getDefaultSendMode());
		if (mode == 0) {
			DataModule.getInstance().getMainActivity().switchToFragment(40);
		} else {
			DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, null);
		}
	}

	/**
	 * show the options for accepting amazon wishlist visibility and sending the link
	 *
	 * @param act current activity
	 */
	public static void showAmazonDlg(Activity act, final FlippableView view) {
		showAmazonDlg(act, false, view);
	}

	/**
	 * show the options for accepting amazon wishlist visibility and sending the link
	 *
	 * @param act1 current activity
	 */
	public static void showAmazonDlg(Activity act1, final boolean showFollowDlg, final FlippableView view) {
		final Activity act = act1;
		final SharedPreferences settings = act.getSharedPreferences("WutPreferences", 0);
		// When no "amazonmail" is stored, the fixed default address given here is used.
		final String mail = settings.getString("amazonmail", "contact@mail.example");
		boolean showed = settings.getBoolean("amazondlgshown", false);
		final CDDialog amazonInfo = DialogMaker.createYesDialog(act, TU.acc().text(R.string.wunschzetteloeffent), TU.acc().text(R.string.title_wunschzettelladen));
		amazonInfo.getButton1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written whenever the button is pressed; this method shows the dialog
				// regardless of the flag's value.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("amazondlgshown", true);
				editor.commit();
				amazonInfo.close();
				if (showFollowDlg) {
					// The address is read again from preferences so the follow-up dialog shows the
					// current value in both "_email_" spellings.
					final String mail1 = act.getSharedPreferences("WutPreferences", 0).getString("amazonmail", "contact@mail.example");
					final CDDialog infoDlg = DialogMaker.createYesNoDialog(act, TU.acc().text(R.string.wunschzettelinfo).replace("_email_", mail1).replace("_EMAIL_", mail1), TU.acc().text(R.string.title_wunschzettelladen));
					infoDlg.getButton1().setText(TU.acc().text(R.string.wunschladen));
					infoDlg.getButton2().setText(TU.acc().text(R.string.wunschsettings));
					infoDlg.getButton1().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							infoDlg.close();
							new WishlistAsyncTask(mail1, act, view).execute();
						}
					});
					infoDlg.getButton2().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							infoDlg.close();
							Intent myIntent = new Intent(act, NewPreferences.class);
							act.startActivity(myIntent);

						}
					});
					infoDlg.show();
				} else {
					// Without the follow-up dialog, the address read when the method started is
					// used.
					new WishlistAsyncTask(mail, act, view).execute();
				}
			}
		});
		amazonInfo.setCancelable(true);
		amazonInfo.setCanceledOnTouchOutside(true);
		amazonInfo.show();
	}

	public static void loadMsData()
	{
	}

	/**
	 * shows the rate tip dialog which allows the user to vote for the best tip
	 *
	 * @param tip tip which is to be voted for
	 */
	public static void showRateTipDlg(final MainActivity act, final TipData tip, final FlippableView v) {
		final CDDialog dia = DialogMaker.createCustomDialog(act, TU.acc().text(R.string.bewerten), R.layout.ratetipdlg);
		final Button okButton = dia.getButton1();
		final Button abort = dia.getButton2();
		final RatingBar bar = (RatingBar) dia.findViewById(R.id.ratingBar);
		final TextView rating = (TextView) dia.findViewById(R.id.bewertungscount);
		// A stored 0.0 is treated as "not rated yet", so it shows as the mid value of 2.5.
		if(tip.dd != 0.0) {
			float tipRating = (float)tip.dd;
			bar.setRating(tipRating);
		}   else {
			bar.setRating(2.5f);
		}

		rating.setText(tip.strRating);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RateTipAT task = new RateTipAT(act, bar, tip, v);
				// Thread pool execution from Honeycomb on keeps the rating request from waiting
				// behind other AsyncTasks.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
				} else {
					task.execute((Void) null);
				}
				dia.close();
			}
		});
		abort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dia.close();
			}
		});
		dia.show();
	}

	/**
	 * disable the detail button
	 */
	public static void disableDetailButton(Context context) {
		try {
			// The cast can throw for contexts that are not MainActivity; the empty catch makes the
			// call a no-op in that case.
			MainActivity act = (MainActivity) context;
			View v = (View) act.getMyActionBar().getFlipper().getCurrentView();
			if (v instanceof ActionBarTipDetailControl) {
				((ActionBarTipDetailControl) v).disableButton();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * enables the detail button
	 */
	public static void enableDetailButton(Context context) {
		try {
			MainActivity act = (MainActivity) context;
			View v = (View) act.getMyActionBar().getFlipper().getCurrentView();
			if (v instanceof ActionBarTipDetailControl) {
				((ActionBarTipDetailControl) v).enableButton();
			}
		} catch (Exception ex) {

		}
	}


	/**
	 * Check if the user id is valid
	 */
	public static boolean isValidUserId(String loggedInUserId) {
		// Null and "" are invalid; any non-empty string, including whitespace only, counts as
		// valid.
		return loggedInUserId != null && loggedInUserId.length() > 0;
	}

	 /**
	  * Cuts the name at the first occurrence of the text for R.string.schrieb and trims it; names
	  * without that text come back unchanged. user must not be null.
	  */
	 public static String checkUserForFirlefanz(String user) {
		if (user.contains(TU.acc().text(R.string.schrieb))) {
			// Example: if that text were " wrote", "user42 wrote: hi" becomes "user42".
			user = user.substring(0, user.indexOf(TU.acc().text(R.string.schrieb))).trim();
		}
		return user;
	}


	/**
	 * Shows a tip's content in a yes/no dialog titled with the author name, with the author's
	 * picture loaded into the icon; button 2 is shown only when showButton2 is true. Both buttons
	 * just close the dialog.
	 */
	public static void showTipDlg(final Context context, final TipData tip, boolean showButton2, final TipAdapter adapter, View cw) {
		// Looks up the author's user data from the tip's user id turned into a string.
		final UserData d = DataModule.getInstance().getUserHelperUser(context, tip.userid  + "");
		final CDDialog dia = DialogMaker.createYesNoDialog(context, tip.getContent(), tip.userName);
		ImageView iv = (ImageView)dia.findViewById(R.id.icon);
		iv.setImageDrawable(context.getResources().getDrawable(R.drawable.tip));
		// The tip icon set above stays visible until loadBitmap fills the 50×50 image for that
		// user.
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, d, 50, 50, iv);
		dia.getButton1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dia.close();
			}
		});
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		dia.getButton2().setVisibility(showButton2 ? View.VISIBLE : View.GONE);
		dia.getButton2().setText(TU.acc().text(R.string.detailans));
		dia.getButton2().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dia.close();
			}
		});
		dia.show();
	}

	/**
	 * Opens the store page for the pro package; it is an instance method, unlike every other
	 * member here.
	 */
	public void showGold(MainActivity act) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(DataModule.getInstance().getMainActivity().getMarketURL() + "org.selrador.breathe.pro"));
		act.startActivity(intent);
	}

	/**
	 * Tells the user the account is not activated, showing their mail address in place of
	 * "_email_"; the neutral button resends the activation through SendActivationAT.
	 */
	public static void showNotActivatedDlg(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.accnichtaktivierttitle);
		// Only the lower-case "_email_" placeholder is replaced here.
		String text = ctx.getText(R.string.accnichtaktiviert).toString().replace("_email_", DataModule.getInstance().getUser().getMail());
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.user));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(R.string.erneutsenden, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SendActivationAT(ctx).execute();
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Info dialog with the challenge rules; it is also opened by the neutral "rules" button of the
	 * challenge dialogs below.
	 */
	public static void showChallengesInfoDlg(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenges);
		String text = ctx.getText(R.string.challengesinfotxt).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Promotes another app in two dialogs, at most once and at least a week after the last
	 * "later". Confirming the second dialog sets "newappshown" and opens its store page; "later"
	 * in either dialog stores the current time.
	 */
	public static void showNewAppDlg(final Context ctx) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean newappshown = settings.getBoolean("newappshown", false);
		long time = new Date().getTime();
		// With no stored time the counter is 0, so dif equals the current epoch time, far more
		// than a week, and the first call shows the dialog.
		long counter = settings.getLong("appshowncounter", 0L);
		long dif = time - counter;

		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week, plus 16 gives 604,800,016, which
		// still fits in an int.
		int waitcnt = 7/*tage*/*24/*h*/*60/*minuten*/*60/*sekunden*/*1000/*millisekunden*/ + 16;

		// Both conditions are needed: once "newappshown" is true the dialog never appears again,
		// whatever the elapsed time.
		if (!newappshown && dif >= waitcnt) {
			new MaterialStyledDialog.Builder(ctx)
					.setTitle(R.string.newapp)
					.setCancelable(false)
					.setPositiveText(R.string.yes)
					.setScrollable(true, 100)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


							// The first dialog's positive button opens a longer second dialog
							// instead of going to the store directly.
							new MaterialStyledDialog.Builder(ctx)
									.setTitle(R.string.newapp)
									.setCancelable(false)
									.setScrollable(true, 100)
									.setPositiveText(R.string.yes)
									.onPositive(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
											// The flag is committed before the store page is
											// opened, so leaving the app there still counts as
											// shown.
											settings.edit().putBoolean("newappshown", true).commit();
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id=org.selrador.breathe.unite"));
											ctx.startActivity(intent);
											dialog1.dismiss();
										}
									})
									.setNegativeText(R.string.ratelater)
									.onNegative(new MaterialDialog.SingleButtonCallback() {
										@Override
										public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
											// Resets the one-week wait from now, so the next
											// appearance is at least seven days later.
											settings.edit().putLong("appshowncounter", new Date().getTime()).commit();
											dialog.dismiss();
										}
									})
									.setDescription(R.string.newapptextlong)
									.setHeaderDrawable(R.drawable.freelifeimg)
									.withDarkerOverlay(true)
									.show();


							dialog.dismiss();
						}
					})
					.setNegativeText(R.string.ratelater)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							settings.edit().putLong("appshowncounter", new Date().getTime()).commit();
							dialog.dismiss();
						}
					})
					.setDescription(R.string.newapptextshort)
					.setHeaderDrawable(R.drawable.freelifeimg)
					.withDarkerOverlay(true)
					.show();

		}

	}

	/**
	 * Info dialog about the smokypedia section; not cancelable, so it closes only through its
	 * button.
	 */
	public static void showSmokypediaInfo(Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.smokypedia);
		String text = ctx.getText(R.string.smokypediainfo).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.smokypedia));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}


	/**
	 * Asks whether to join a challenge; "join" for an allowed user leads to the acceptance dialog,
	 * and for others shows the banned dialog or the terms and activation dialogs. "Rules" opens
	 * showChallengesInfoDlg.
	 */
	public static void showContributeChallengeDlg(final Context ctx, final FlippableView view, final Challenge challenge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenges);
		String text = ctx.getText(R.string.challengeteilnahme).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.teilnehmen_black));
		builder.setPositiveButton(R.string.teilnehmen, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				// Same four user conditions as for posting content.
				if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isActivated() && DataModule.getInstance().getUser().hasAcceptedAgb() && !DataModule.getInstance().getUser().getBannedData().banned) {
					showAcceptChallengeDlg(ctx, view, challenge);
				} else {
					if (DataModule.getInstance().getUser().getBannedData().banned) {
						Utils.showBannedDlg(ctx);
						// Banned users see only the banned dialog; the return skips the dismiss
						// call, while AlertDialog already closes itself after a button click.
						return;
					}
					if (!DataModule.getInstance().getUser().hasAcceptedAgb()) {
						showAgbDlg(ctx);
					}
					if (!DataModule.getInstance().getUser().isActivated()) {
						showNotActivatedDlg(ctx);
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.nichtteilnehmen, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The rules dialog is shown after closing this one, so the user returns to the challenge
		// screen, not to this dialog.
		builder.setNeutralButton(R.string.rules, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showChallengesInfoDlg(ctx);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Final confirmation to join; for an allowed user it adds the challenge by id through
	 * AddChallengeAT, otherwise it shows the same dialogs as showContributeChallengeDlg.
	 */
	public static void showAcceptChallengeDlg(final Context ctx, final FlippableView view, final Challenge challenge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challengeannehmen);
		String text = ctx.getText(R.string.challengejetztaktzeptieren).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.teilnehmen_black));
		builder.setPositiveButton(R.string.teilnehmen, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isActivated() && DataModule.getInstance().getUser().hasAcceptedAgb() && !DataModule.getInstance().getUser().getBannedData().banned) {
					// The user checks run again at this step, so a state change between the two
					// dialogs is still caught.
					new AddChallengeAT(ctx, view, challenge.id).execute();
				} else {
					if (DataModule.getInstance().getUser().getBannedData().banned) {
						Utils.showBannedDlg(ctx);
						return;
					}
					if (!DataModule.getInstance().getUser().hasAcceptedAgb()) {
						showAgbDlg(ctx);
					}
					if (!DataModule.getInstance().getUser().isActivated()) {
						showNotActivatedDlg(ctx);
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.nichtteilnehmen, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNeutralButton(R.string.rules, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showChallengesInfoDlg(ctx);
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Asks before aborting a challenge; the positive button keeps the challenge running and only
	 * the negative button sends the abort status.
	 */
	public static void showAbortChallengeDlg(final Context ctx, final FlippableView view, final Challenge challenge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenge);
		String text = ctx.getText(R.string.challengeabbrechen).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		// Button roles are swapped compared with the other dialogs: positive means continue,
		// negative means abort.
		builder.setPositiveButton(R.string.challengenabbrechenweiter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.challengenabbrechenabbrechenbutton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// status 3: aborted
				new UpdateChallengeStatusAT(ctx, view, challenge, 3).execute();
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Offered when a challenge has ended; "yes" records it as aborted.
	 */
	public static void showChallengeAbortAfterEndDlg(final Context ctx, final FlippableView vw, final Challenge challenge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenge);
		String text = ctx.getText(R.string.challengeabbrechennachende).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// status 3: aborted
				new UpdateChallengeStatusAT(ctx, vw, challenge, 3).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Confirms a fulfilled challenge after its end; OK records the fulfilled status, "abort"
	 * closes without any change.
	 */
	public static void showChallengeFulfilledAfterEndDlg(final Context ctx, final FlippableView vw, final Challenge challenge) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenge);
		String text = ctx.getText(R.string.challengefulfilled).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// status 2: fulfilled
				new UpdateChallengeStatusAT(ctx, vw, challenge, 2).execute();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.abort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Plain info that the challenge has already expired; nothing is sent and the view and
	 * challenge arguments are not used.
	 */
	public static void showChallengeExpiredDlg(final Context ctx, final FlippableView view, Challenge base) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenge);
		String text = ctx.getText(R.string.challengealreadyexpired).toString();
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Tells the user a challenge has not started yet, with its start date formatted by
	 * Evaluator.df() in place of "_date_".
	 */
	public static void showChallengeisFutureDlg(final Context ctx, final FlippableView flippableView, final Challenge c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.challenge);
		// c.dts must be set; a null start date throws before the dialog is shown.
		String text = ctx.getText(R.string.challengeisfuture).toString().replace("_date_", Evaluator.df().format(c.dts.toDate()));
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(ctx, R.drawable.target));
		builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}


	/**
	 * a notification which is being shown if a user commented on a Challenge the receiver contributed to
	 *
	 * @param payload notification text
	 * @param title   notification title
	 * @param challengeId current challengeid
	 */
	public static void showSomeoneCommentedOnChallengeDlg(final String payload, final String title, final String challengeId, View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle(R.string.challenge);
		// The single-argument URLDecoder.decode turns "+" into a space and decodes %xx sequences,
		// so "hi+there%21" becomes "hi there!"; a malformed escape throws
		// IllegalArgumentException.
		builder.setMessage(title + "\n\n" + URLDecoder.decode(payload));
		builder.setIcon(ContextCompat.getDrawable(v.getContext(), R.drawable.target));
		builder.setPositiveButton(R.string.bt_gotodetail, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle b = new Bundle();
				b.putString("challengeid", challengeId);
				DataModule.getInstance().getMainActivity().switchToFragmentChallengeDetail(b, null);
				dialog.dismiss();

			}
		});
		builder.setNegativeButton(R.string.spaeaeter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


		builder.setCancelable(true);
		// This later call overrides the earlier true, so the dialog cannot be cancelled with back
		// or an outside tap.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Tags Crashlytics crash reports with the current user's id, mail address and name; any
	 * exception while doing so is swallowed so start-up is never stopped by it.
	 */
	public static void setCrashlyticsUser() {
		try {
			Crashlytics.setUserIdentifier(DataModule.getInstance().getUser().getId());
			Crashlytics.setUserEmail(DataModule.getInstance().getUser().getMail());
			Crashlytics.setUserName(DataModule.getInstance().getUser().getName());
		} catch(Exception ex) {

		}

	}

	/**
	 * Tells a banned user the reason and the expiry date of the ban; the user's banned data must
	 * provide both, or building the text throws before the dialog appears.
	 */
	public static void showBannedDlg(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.accbannedtitle);

		String text = context.getText(R.string.accbannedtext).toString();
		// Only lower-case placeholders are replaced, and the expiry date goes through
		// Evaluator.df() like the other dates shown in these dialogs.
		text = text.replace("_reason_", DataModule.getInstance().getUser().getBannedData().bannReason);
		text = text.replace("_date_", Evaluator.df().format(DataModule.getInstance().getUser().getBannedData().expireDate));
		builder.setMessage(text);
		builder.setIcon(ContextCompat.getDrawable(context, R.drawable.theerror));
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			                    int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
}
