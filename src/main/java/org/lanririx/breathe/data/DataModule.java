/*
 * Holds the app's shared in-memory state in one lazily created instance from getInstance: tips,
 * archive, comments, challenges, user lists, messages, friend and ignore lists, trophy rows and
 * the smoking profile. Server text is split into records on "\n" and into fields on ";". Each
 * loader clears its targets, parses fields by position, skips lines that throw, and filters
 * against the ignore map, the guest setting and the friends-only setting. Local rows come from
 * SQLite tables through DatabaseConnector, and images come from a disk cache opened by initCache.
 * Most methods read preferences through the MainActivity passed to setMainActivity, so that call
 * must come first.
 */
package org.lanririx.breathe.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MsNotification;
import org.lanririx.breathe.NavigationAction;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadArchiveAT;
import org.lanririx.breathe.at.LoadChallengeParticipantsAT;
import org.lanririx.breathe.at.LoadChallengesAT;
import org.lanririx.breathe.at.LoadNewUsersAT;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.at.LoadUsersOnlineAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.layout.Archive;
import org.lanririx.breathe.layout.DashboardArrayList;
import org.lanririx.breathe.layout.Detail;
import org.lanririx.breathe.layout.Overview;
import org.lanririx.breathe.layout.TipBest;
import org.lanririx.breathe.layout.TipFavs;
import org.lanririx.breathe.layout.TipNewest;
import org.lanririx.breathe.layout.Trophy;
import org.lanririx.breathe.setup.CustomizeActivity;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.SimpleDiskCache;
import org.lanririx.breathe.setup.SnackbarItem;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

public class DataModule {
	/**
	 * Read by getTipLimit. A value of 0 makes the default tip count "50"; the initial -1 and every
	 * other value make it "100".
	 */
	public static int version = -1;

	private static final String SERVER_URL_NEW_CDD = "http://server-b.example/breathe/php/tip.php";
	private static final String SERVER_URL_CONFIG_CDD = "http://server-b.example/breathe/cfg/";

    /**
     * Default tip endpoint. getServerUrl returns it when no "serverbase" preference is set, and
     * also whenever resolving the preference throws.
     */
    private static final String SERVER_URL_NEW = "http://server-a.example/breathe/php/tip.php";
    private static final String SERVER_URL_CONFIG = "http://server-a.example/breathe/cfg/";

	/**
	 * Resolves the tip endpoint. A non-empty "serverbase" preference wins and gets "php/tip.php"
	 * appended with no separator added. A stored base "x/" yields "x/php/tip.php", but a base "x"
	 * would yield "xphp/tip.php", so the stored base has to end in a slash. Without the preference
	 * the built-in default is returned.
	 */
	public String getServerUrl(Context ctx) {
		try {
			String base = getServerBase(ctx);
			if (base != null)
				return base + "php/tip.php";
			String server = SERVER_URL_NEW;
			if (isNewAvailable())
				server = SERVER_URL_NEW_CDD;
			else
				server = SERVER_URL_NEW;

			return server;
		} catch (Exception ex) {

		}
		// Reached only when the try block throws, for example when getSharedPreferences fails, so
		// callers still get a usable endpoint instead of an exception.
		return SERVER_URL_NEW;
	}


	/**
	 * Resolves the configuration folder the same way getServerUrl resolves the tip endpoint. A
	 * stored base "x/" gives "x/cfg/"; otherwise the built-in configuration URL is returned,
	 * including on any exception.
	 */
	public String getConfigUrl(Context ct) {
		try {
			String base = getServerBase(ct);
			if (base != null)
				return base + "cfg/";
			String server = SERVER_URL_CONFIG;
			if (isNewAvailable())
				server = SERVER_URL_CONFIG_CDD;
			else
				server = SERVER_URL_CONFIG;

			return server;
		} catch (Exception ex) {

		}
		return SERVER_URL_CONFIG;
	}

	/** The setting "serverbase" (a replacement server's base URL), or null when not set. */
	private String getServerBase(Context ctx) {
		// A null context falls back to the registered MainActivity, so callers without a context
		// still get the override. If neither exists, no override applies and the defaults are
		// used.
		if (ctx == null)
			ctx = getMainActivity();
		if (ctx == null)
			return null;
		String base = ctx.getSharedPreferences("WutPreferences", 0).getString("serverbase", "");
		// An empty value is treated like a missing one, so saving "" under "serverbase" switches
		// back to the built-in endpoints.
		return base.length() > 0 ? base : null;
	}

	boolean isNewAvailable() {

		return false;
	}

    /**
     * Inner (non-static) helper that returns the shared UserData for an id from getAllUserData. On
     * first request it creates and registers a placeholder, so callers get one object per id.
     */
    public class UserHelper {
        public UserData getUser(Context ctx, String id) {
            // A null id is only printed here; the parseInt call below then throws
            // NumberFormatException to the caller.
            if (id == null)
                System.out.println("ouch");

            UserData ud = getInstance().getAllUserData().get(
                    Integer.parseInt(id));
            // On a miss, a placeholder holding only the id is stored under the parsed integer key.
            // Later loaders that update existing entries, such as createSingleUserData and
            // loadUserList, then fill in this same object.
            if (ud == null) {
                UserData nud = new UserData();
                nud.setId(id);
                getInstance().getAllUserData().put(Integer.parseInt(id), nud);
                // The recursive call re-reads the entry just inserted and so returns the stored
                // object. It recurses at most once, because the key now exists.
                ud = getUser(ctx, id);
            }
            return ud;
        }

    }

    /**
     * Private, so the only instance comes from getInstance. It creates the user-list containers
     * that are not initialized where they are declared. The participant list, adapter and map are
     * final and are only cleared and refilled.
     */
    private DataModule() {

        setNewUsers(new ArrayList<Item>());

        challengeParticipants = new ArrayList<Item>();

        usersOnline = new ArrayList<Item>();

        usersOnlineAdapter = new ArrayList<UserData>();

        setNewUsersAdapter(new ArrayList<UserData>());
        challengeParticipantsAdapter =  new ArrayList<UserData>();


        usersOnlineMap = new TreeMap<String, UserData>();


        challengeParticipantsMap = new TreeMap<String, UserData>();
        friends = new ArrayList<Item>();
        ignores = new ArrayList<Item>();
    }

    public static Context context;
    /**
     * The single instance, created on the first call to getInstance.
     */
    private static DataModule dm;

    /**
     * Cap handed to other code; its field initializer sets it to 3 and nothing in this class
     * changes it.
     */
    public int getMaxOwnErfolgeLite() {
        return maxOwnErfolgeLite;
    }

    public int getMaxLoadAmazonErfolgeLite() {
        return maxLoadAmazonErfolgeLite;
    }

    /**
     * Fixed gallery size of 5 entries.
     */
    public int getGalerySize() {
        return 5;
    }

    public int getDefaultSendMode() {
        return 1;
    }

    /**
     * Returns the pixel height of the default display of the registered MainActivity. From API
     * level 13 getSize is used; older releases read the deprecated getWidth and getHeight. Throws
     * NullPointerException if setMainActivity has not been called.
     */
    public int getDiplayHeight() {
        Display display = getInstance().getMainActivity()
                .getWindowManager().getDefaultDisplay();

        Point size = new Point();
        if (android.os.Build.VERSION.SDK_INT >= 13)
            display.getSize(size);
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size.y;
    }

    /**
     * Disk-backed image cache, null until initCache succeeds. addBitmapToMemoryCache and
     * getBitmapFromMemCache use it directly, so initCache has to run before them.
     */
    private SimpleDiskCache cache;

    public void collectDaysDataFromDB() {

    }

    /**
     * Builds the app's databases directory from the package name; for example, package "a.b" gives
     * "/data/data/a.b/databases/". The result ends in a slash, and the loaders below pass it to
     * DatabaseConnector.getInstance as the database argument. The package name is read through the
     * registered MainActivity.
     */
    public String getDbName() {
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 7) {
            try {
                return "/data/data/"
                        + getInstance().getMainActivity()
                        .getApplicationContext().getPackageName()
                        + "/databases/";
            } catch (Exception ex) {
                return "/data/data/" + mainActivity.getPackageName()
                        + "/databases/";
            }
        } else {
            // On API levels below 7 the fixed name "smoke" is returned instead of a path.
            return "smoke";
        }
    }

    /**
     * Builds the same path as getDbName(), but from the given context, so it works before
     * setMainActivity has been called.
     */
    public String getDbName(Context ctx) {
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 7) {
            return "/data/data/"
                    + ctx.getApplicationContext().getPackageName()
                    + "/databases/";
        } else {
            return "smoke";
        }
    }

    /**
     * Rebuilds the diary from lines "userid;fuehle;about;day". Fields 1 and 2 are URL-decoded as
     * UTF-8, and field 3 becomes the long map key. A later line with the same day replaces the
     * earlier entry. Lines with too few fields or a non-numeric day are skipped without logging.
     * Synchronized together with getDiary, so a caller of getDiary waits until the rebuild has
     * finished.
     */
    public synchronized void createDiary(String data) {
        diary.clear();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                String userid = str[0];

                // Field 2 goes to about and field 1 to fuehle, the reverse of the order in which
                // they are read.
                String about = URLDecoder.decode(str[2], "UTF-8");
                String fuehle = URLDecoder.decode(str[1], "UTF-8");

                Long julianDay = Long.parseLong(str[3]);
                DayData d;

                d = new DayData();
                d.userId = userid;
                d.about = about;
                d.fuehle = fuehle;
                d.julianDay = julianDay;
                // Keyed by julianDay, so the TreeMap iterates days in ascending order.
                diary.put(julianDay, d);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Returned unchanged by getCurrentMetadata; starts as "" rather than null.
     */
    private String currentMetadata = "";

    public synchronized TreeMap<Long, DayData> getDiary() {
        return diary;
    }

    /**
     * Day entries keyed by julianDay, rebuilt wholesale by createDiary.
     */
    private TreeMap<Long, DayData> diary = new TreeMap<Long, DayData>();

    private TreeMap<Integer, UserData> mapSingleUserData = new TreeMap<Integer, UserData>();

    /**
     * Merges user lines into getAllUserData: field 0 is the id, 1 the name, 4 the lang, 7 epoch
     * millis for both last login and creation date, and 8 an email flag that is true only for "1"
     * after trimming. Existing entries are updated in place, so references already handed out see
     * the new values. Unknown ids get a new UserData. Each bad line is logged and skipped without
     * aborting the call.
     */
    public synchronized void createSingleUserData(String data, Object filter) throws Exception {
        mapSingleUserData.clear();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                String id = str[0];
                String name = str[1];
                String lang = str[4];

                UserData userdata = new UserData();
                userdata.setId(id);
                userdata.setName(name);
                userdata.setLang(lang);
                // The same timestamp feeds setLastLogin and setErstellDatum; for example, "0" sets
                // both to the epoch.
                Date erstellDatum = new Date(Long.parseLong(str[7]));
                userdata.setLastLogin(erstellDatum);
                userdata.setErstellDatum(erstellDatum);
                userdata.setEmailAutoBenachrichtigung(Integer.parseInt(str[8].trim()) == 1);

                // Keys are the parsed integer id, so "0042" and "42" land on the same entry. A
                // non-numeric id throws, and the catch skips the line.
                if (!getAllUserData().containsKey(Integer.parseInt(id))) {
                    getAllUserData().put(Integer.parseInt(id), userdata);
                } else {
                    // Updating instead of replacing keeps the object identity that UserHelper and
                    // list adapters may already hold.
                    UserData uddd = getAllUserData().get(Integer.parseInt(id));
                    uddd.setId(id);
                    uddd.setName(name);
                    uddd.setLang(lang);
                    Date erstellDatumm = new Date(Long.parseLong(str[7]));
                    uddd.setLastLogin(erstellDatumm);
                    uddd.setErstellDatum(erstellDatumm);
                    uddd.setEmailAutoBenachrichtigung(Integer.parseInt(str[8].trim()) == 1);
                }
            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load user data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
    }

    // loads the image from the disk cache in the background, falls back to the given resource
    public void loadBitmap(Context ctx, FlippableView view, UserData ud, int width, int height,
                           ImageView imageView, int fallbackImage) {
        // The size passed on is fixed at 200 by 200, whatever width and height are; the cache
        // lookup inside requests 400 by 400 in any case.
        loadBitmap(ctx, view, ud.getId(), 200, 200, imageView, fallbackImage);
    }

    public void loadBitmap(Context ctx, FlippableView view, UserData ud, int width, int height,
                           ImageView imageView) {
        // Uses R.drawable.nousergross as the fallback when the cache holds no image for this
        // user's id.
        loadBitmap(ctx, view, ud.getId(), width, height, imageView, R.drawable.nousergross);
    }

    /**
     * Reads the cached bitmap for imageKey on a worker thread, then applies it, or the fallback
     * resource, to imageView on the UI thread. Exactly one listener is notified afterwards: the
     * FlippableView if given, otherwise a CustomizeActivity or VeryNewLoginActivity context. A
     * fallback of -1 leaves the view unchanged on a miss. Needs initCache to have run.
     */
    public void loadBitmap(final Context ctx, final FlippableView view, final String imageKey, int width,
                           int height, ImageView imageView, final int fallbackImage) {
        AsyncTask<ImageView, Void, Bitmap> loadImg = new AsyncTask<ImageView, Void, Bitmap>() {
            // Captured from the execute argument, so onPostExecute updates the same view that was
            // passed in.
            private ImageView v;
            // Set only when the fallback resource is applied, and passed on to CustomizeActivity
            // so it can tell a real image from the placeholder.
            private boolean fallBackUsed = false;

            @Override
            protected Bitmap doInBackground(ImageView... params) {
                v = params[0];
                // The lookup asks for 400 by 400 regardless of width and height.
                // getBitmapFromMemCache is synchronized on the singleton, so parallel loads read
                // the cache one at a time.
                return getBitmapFromMemCache(imageKey, 400, 400);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // A null result means either a cache miss or an IOException while reading; both
                // take the fallback path.
                if (result != null) {
                    v.setImageBitmap(result);
                } else if (fallbackImage != -1) {
                    v.setImageResource(fallbackImage);
                    fallBackUsed = true;
                }

                // The listener is notified on a miss too. Because of the else-if chain, a
                // FlippableView suppresses the activity callbacks.
                if (view != null) {
                    view.asyncCallback(new ImageLoaded(imageKey));
                } else if (ctx != null && ctx instanceof CustomizeActivity) {
                    ((CustomizeActivity) ctx).onImageLoaded(new ImageLoaded(imageKey), fallBackUsed);
                } else if (ctx != null && ctx instanceof VeryNewLoginActivity) {
                    ((VeryNewLoginActivity) ctx).asyncCallback(new ImageLoaded(imageKey));
                }

                // the palette of the logged in user's own image is kept on the user
                if (getInstance().getUser() != null && getInstance().getUser().isLoggedIn()
                        && imageKey.equals(getInstance().getUser().getId()) && result != null) {
                    // The listener runs once generation finishes asynchronously, and stores the
                    // palette on whatever user is current at that moment.
                    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            getInstance().getUser().setPalette(palette);
                        }
                    };
                    // The result is already known to be non-null here; the recycle check stops
                    // palette generation from a bitmap released after it was set on the view.
                    if (result != null && !result.isRecycled()) {
                        Palette.from(result).generate(paletteListener);
                    }
                }
            }
        };
        // executeOnExecutor exists only from API level 11. On the thread pool, many image loads
        // can run at the same time instead of queuing behind each other.
        if (Build.VERSION.SDK_INT >= 11) {
            loadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
        } else {
            loadImg.execute(imageView);
        }
    }

    /**
     * Variant of loadBitmap for RecyclerView rows. When the holder is a
     * NewUsersAdapter.UsersViewHolder, it also starts palette generation with the holder itself as
     * listener, at most once per holder as tracked by its paletteBeingGenerated flag. Listener
     * notification and the current user's palette work as in loadBitmap.
     */
    public void loadBitmapAdapter(final Context ctx, final FlippableView view, final String imageKey, int width,
                                  int height, ImageView imageView, final int fallbackImage,
                                  final RecyclerView.ViewHolder holder) {
        AsyncTask<ImageView, Void, Bitmap> loadImg = new AsyncTask<ImageView, Void, Bitmap>() {
            private ImageView v;
            private boolean fallBackUsed = false;
            public String mImageKey = "";

            @Override
            protected Bitmap doInBackground(ImageView... params) {
                v = params[0];
                // Same fixed 400 by 400 lookup as loadBitmap; width and height do not reach the
                // cache.
                return getBitmapFromMemCache(imageKey, 400, 400);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Only holders of this type take part in palette generation; other holders
                    // just receive the image.
                    if (holder != null && holder instanceof NewUsersAdapter.UsersViewHolder) {
                        NewUsersAdapter.UsersViewHolder userHolder = (NewUsersAdapter.UsersViewHolder) holder;
                        if (!userHolder.isPaletteBeingGenerated()) {
                            // The holder is cast to Palette.PaletteAsyncListener, so a
                            // UsersViewHolder has to implement that interface or the cast throws
                            // on the UI thread.
                            Palette.from(result).generate((Palette.PaletteAsyncListener) holder);
                            // Set right after starting, so rebinding the same holder before the
                            // palette arrives does not start a second generation. Resetting the
                            // flag is left to the holder.
                            userHolder.setPaletteBeingGenerated(true);
                        }
                    }
                    v.setImageBitmap(result);
                } else if (fallbackImage != -1) {
                    v.setImageResource(fallbackImage);
                    fallBackUsed = true;
                }

                if (view != null) {
                    view.asyncCallback(new ImageLoaded(imageKey));
                } else if (ctx != null && ctx instanceof CustomizeActivity) {
                    ((CustomizeActivity) ctx).onImageLoaded(new ImageLoaded(imageKey), fallBackUsed);
                } else if (ctx != null && ctx instanceof VeryNewLoginActivity) {
                    ((VeryNewLoginActivity) ctx).asyncCallback(new ImageLoaded(imageKey));
                }

                // As in loadBitmap, loading the logged-in user's own image also refreshes the
                // palette stored on that user.
                if (getInstance().getUser() != null && getInstance().getUser().isLoggedIn()
                        && imageKey.equals(getInstance().getUser().getId()) && result != null) {
                    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            getInstance().getUser().setPalette(palette);
                        }
                    };
                    if (result != null && !result.isRecycled()) {
                        Palette.from(result).generate(paletteListener);
                    }
                }
            }
        };
        // API level 11 and later run on the shared thread pool; older releases fall back to
        // execute.
        if (Build.VERSION.SDK_INT >= 11) {
            loadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
        } else {
            loadImg.execute(imageView);
        }
    }

    /**
     * Runs synchronously on the calling thread. It reads the bitmap at the requested size, scales
     * it to 50 by 50, and sets it as the view's background drawable rather than its image. On a
     * cache miss nothing changes.
     */
    public void loadBitmapToView(Context ctx, Overview view, UserData ud, int width, int height,
                                 ImageView imageView) {
        String imageKey = ud.getId();
        Bitmap bitmap = getBitmapFromMemCache(imageKey, width, height);
        if (bitmap != null) {
            BitmapDrawable b = new BitmapDrawable(ctx.getResources(),
                    Bitmap.createScaledBitmap(bitmap, 50, 50, true));
            // Sets the background, so any image already set on the ImageView draws on top of this
            // drawable.
            imageView.setBackgroundDrawable(b);
        }
    }

    /**
     * Parses the logged-in user's own record. Fields 0 to 6 are id, name, mail, pwd, street, zip
     * and city; 9 is lang; 10 the creation date in epoch millis; 11 an email flag, true for "1"
     * after trimming; 12 an optional cig date; 13 to 16 pack size, pack price, cigarettes per day
     * and time per cigarette. Each valid line replaces the current user and stores its id under
     * "userid", so with several lines the last valid one wins.
     */
    public void createUserData(String data, Context context) {
        String[] lines = data.split("\n");
        for (String response : lines) {
            try {
                String[] str = response.split(";");
                String id = str[0];
                String name = str[1];
                String mail = str[2];
                String pwd = str[3];
                String street = str[4];
                String zip = str[5];
                String city = str[6];
                String lang = str[9];
                // Fields 7 and 8 are not read. A non-numeric creation date discards the whole line
                // before any setter runs.
                Date erstellDatum = new Date(Long.parseLong(str[10]));

                UserData userdata = new UserData();
                userdata.setId(id);
                userdata.setName(name);
                userdata.setMail(mail);
                userdata.setPwd(pwd);
                userdata.setStreet(street);
                userdata.setZip(zip);
                userdata.setCity(city);
                userdata.setLang(lang);
                userdata.setErstellDatum(erstellDatum);
                userdata.setEmailAutoBenachrichtigung(Integer.parseInt(str[11].trim()) == 1);

                Date cigDate = null;
                // An empty or unparsable field 12 leaves cigDate null without failing the line. A
                // bad value in fields 13 to 16 skips the line, and the current user stays as it
                // was.
                if (str[12] != null && str[12].length() > 0) {
                    try {
                        cigDate = new Date(Long.parseLong(str[12]));
                    } catch (Exception ex) {
                    }
                }

                userdata.setCigDate(cigDate);
                userdata.setCigsperschachtel(Integer.parseInt(str[13]));
                userdata.setPriceperschachtel(Float.parseFloat(str[14]));
                userdata.setCigsperday(Integer.parseInt(str[15]));
                userdata.setTimepercig(Integer.parseInt(str[16]));

                // The user object is replaced rather than updated, so references taken earlier
                // from getUser keep the previous data.
                setUser(userdata);

                SharedPreferences settings = context.getSharedPreferences("WutPreferences", 0);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("userid", userdata.getId());
                // commit writes synchronously, so the id is stored before the next line is parsed.
                edit.commit();
            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load user data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
    }

    /**
     * Scans ownTipData linearly for a TipData whose key equals the given key, passing over entries
     * of other Item types. Returns false for an empty list.
     */
    public boolean isInOwnList(String key) {
        for (int i = 0; i < ownTipData.size(); i++) {
            if (ownTipData.get(i) instanceof TipData) {
                TipData t = (TipData) ownTipData.get(i);
                if (t.key.equals(key))
                    return true;
            }
        }
        return false;
    }

    /**
     * Only devices whose default language is German read the "ad" preference, which defaults to 0.
     * Every other locale returns 0 without touching preferences. The German path needs
     * setMainActivity.
     */
    public int determineAdd() {
        Locale l = Locale.getDefault();
        if (l.getLanguage().equals("de")) {
            SharedPreferences settings = DataModule.getInstance()
                    .getMainActivity()
                    .getSharedPreferences("WutPreferences", 0);
            int ad = settings.getInt("ad", 0);
            return ad;
        }
        return 0;
    }

    /**
     * Opens the disk cache once under filesDir + "/images/cache/", with app version 0 and a limit
     * of 1024 * 1024 * 100 = 104,857,600 bytes. Later calls return at once. An IOException is
     * printed and leaves cache null, so the next call tries again.
     */
    public void initCache() {
        try {
            if (cache == null) {
                // mkdirs creates the whole path and its result is not checked; a directory that
                // already exists is fine.
                File dir = new File(mainActivity.getFilesDir()
                        + "/images/cache/");
                dir.mkdirs();
                cache = SimpleDiskCache.open(dir, 0, 1024 * 1024 * 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the encoded image bytes under key in the disk cache, not in memory. Synchronized with
     * getBitmapFromMemCache on the singleton, so a write and a read do not overlap. An IOException
     * is printed, and the image is simply not cached.
     */
    public synchronized void addBitmapToMemoryCache(String key, byte[] bitmap) {
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmap);
        try {

            cache.put(key, bs);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads and decodes the cached image for key from the disk cache at the requested size.
     * Returns null on a miss or an IOException. A null cache throws NullPointerException, because
     * only IOException is caught.
     */
    public synchronized Bitmap getBitmapFromMemCache(String key, int width,
                                                     int height) {
        Bitmap bitmap = null;
        try {
            SimpleDiskCache.BitmapEntry cached = cache.getBitmap(key, width, height);

            if (cached != null) {
                bitmap = cached.getBitmap();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Creates the instance lazily on the first call; the rest of the app reaches this class's
     * state through the returned object.
     */
    public static DataModule getInstance() {
        if (dm == null)
            dm = new DataModule();
        return dm;
    }

    /**
     * Compares exact strings against three fixed ids, so an id with leading zeros or surrounding
     * spaces does not match. A null id throws NullPointerException.
     */
    public boolean isSuperUser(String id) {
        return id.equals("22268") || id.equals("20865") || id.equals("999999");
    }

    /**
     * Current smoking profile. loadCigData(Context, String) and loadCigData(Context) fill this
     * same object in place; loadCigData(Context, DatabaseConnector) returns a separate one and
     * leaves this untouched.
     */
    private CigData cigData = new CigData();

    public void setCigData(CigData cigData) {
        this.cigData = cigData;
    }

    public CigData getCigData() {
        return cigData;
    }

    /**
     * Filled by loadMsData() from the ms table and shared through getMsdata.
     */
    private Vector<MsData> msData = new Vector<MsData>();

    public Vector<MsData> getMsdata() {
        return msData;
    }

    /**
     * Rows with mstype 3, filled by loadHealthData() and exposed by getHeData and getHeDataItem.
     */
    private Vector<MsData> heData = new Vector<MsData>();

    /**
     * Parses one tip line and registers the tip in mapUserTips and userTips when its key is new.
     * Layout: 0 user name, 1 URL-encoded content, 2 average rating, 3 rating count, 4 count, 5
     * guid, 7 index, 8 key, 9 date millis, 10 comment count, 11 newguid, 12 version marker, 13
     * user id, 14 metadata. Unlike loadUserList, metadata sits in field 14 here. The tip is
     * returned even when parsing stops early, filled only up to the failing field.
     */
    public TipData loadReallySingle(String reponse) {
        TipData tip = new TipData();
        String username = "";
        try {
            String[] str = reponse.split(";");
            username = str[0];
            String version = "free";
            // Lines of 11 or fewer fields keep "free". Longer lines count as "pro" when field 12
            // is empty or contains "pro".
            if (str.length > 11) {
                if (str[12].length() == 0 || str[12].contains("pro")) {
                    version = "pro";
                } else {
                    version = "free";
                }
            }

            tip.version = version;

            // Encodes with the platform default charset and decodes as UTF-8. On Android, whose
            // default charset is UTF-8, the text comes back unchanged.
            String strn = new String(str[0].toString().getBytes(), "UTF8");

            String strcont = new String(str[1].toString().getBytes(), "UTF8");
            tip.singleName = strn;
            tip.setContent(URLDecoder.decode(strcont, "UTF-8"));

            tip.count = Integer.parseInt(str[4]);
            tip.dd = Double.parseDouble(str[2]);
            tip.bewcnt = Integer.parseInt(str[3]);
            // An average of exactly 0 shows the no-rating text. Otherwise the rating template's
            // _bewcount_ and _schnitt_ placeholders are filled; for example, field 3 "7" and
            // average 3.5 give "7" and "3.50" with pattern "#0.00". DecimalFormat uses the default
            // locale, so a German device shows "3,50".
            if (tip.dd == 0) {
                tip.strRating = TU.acc().text(
                        R.string.noch_keine_bewertung);
            } else {
                DecimalFormat d = new DecimalFormat("#0.00");
                tip.strRating = TU.acc().text(R.string.rating)
                        .replace("_bewcount_", str[3])
                        .replace("_schnitt_", d.format(tip.dd));
            }

            tip.guid = str[5];
            tip.index = str[7];
            // Strips newlines and the "UserTip(" wrapper; for example, "UserTip(123)\n" becomes
            // "123". Every ")" is removed, not only the closing one.
            tip.key = str[8].replace("\n", "").replace("UserTip(", "")
                    .replace(")", "");
            tip.date = new Date(Long.parseLong(str[9]));
            tip.commentcount = Integer.parseInt(str[10]);

            // Guarded by length, so short lines get an empty newguid instead of failing.
            tip.newguid = str.length > 11 ? str[11] : "";

            // Metadata is optional; a missing or undecodable field keeps the tip's default
            // metadata.
            try {
                String metadata = URLDecoder.decode(str[14], "UTF-8").replace(
                        "\n", "");
                tip.setMetadata(metadata);
            } catch (Exception ex) {
            }

            tip.setUserName(strn);
            // Parsed after the rest of the tip. A bad user id keeps the tip out of the maps, but
            // the caller still receives it.
            tip.userid = Integer.parseInt(str[13].replace("\n", ""));
            // Only the first tip with a given key is registered, so parsing the same line twice
            // does not duplicate it in userTips.
            if (!mapUserTips.containsKey(tip.key)) {
                mapUserTips.put(tip.key, tip);
                userTips.add(tip);
            }
        } catch (Exception ex) {
            Log.e("loadtips", "exception for user: " + username);
        }
        return tip;
    }

    /**
     * Rebuilds the challenge comment list: first a header Challenge built from the Bundle extras,
     * then one Challenge per comment line, marked isComment. Comment layout: 1 user name, 2
     * URL-encoded text, 3 position, 4 date millis, 7 user id, 8 user type, 9 edit date, 10
     * metadata, 11 status, 12 start, 13 end, 14 pro marker. Needs setMainActivity and a current
     * user.
     */
    public void loadChallengeCommentsList(String text, Bundle data) {

        getListedChallengesCommentsAdapter().clear();

        Challenge bc = new Challenge();
        bc.year = data.getInt("challengeyear");
        bc.week = data.getInt("challengeweek");
        bc.title = data.getString("challengetitle");
        bc.text = data.getString("challengetext");
        // String concatenation turns a missing "challengeid" into the text "null" instead of a
        // null id; the comment rows below use the raw value.
        bc.id = ""+data.getString("challengeid");
        bc.commentCount = data.getInt("challengecomments");
        bc.participantCount = data.getInt("challengeparticipants");
        bc.doIParticipate = data.getBoolean("challengedoiparticipate");
        bc.participateStatus = data.getInt("challengeparticipatestatus");
        // Missing start and end extras default to 0, which is the epoch.
        bc.participateStartDate = new Date(data.getLong(
                "challengeparticipatestartdate", 0));
        bc.participateEndDate = new Date(data.getLong(
                "challengeparticipateenddate", 0));

        bc.calcDates();

        // The header is the first adapter entry, added before any comment line is parsed.
        getListedChallengesCommentsAdapter().add(bc);
        String[] lines = text.split("\n");
        SharedPreferences settings = DataModule
                .getInstance()
                .getMainActivity()
                .getSharedPreferences("WutPreferences", 0);

        // Per-challenge preference, default true; when it is false, comments that carry metadata
        // are hidden below. For example, challenge id "12" reads "challenge_statusmeldungen_12".
        boolean showStatusmeldungen = settings.getBoolean("challenge_statusmeldungen_" + data.getString("challengeid"), true);

        for (String s : lines) {
            try {
                Challenge cd;
                cd = new Challenge();
                String[] str = s.split(";");
                cd.isComment = true;
                cd.commentUsername = str[1];
                cd.commentText = URLDecoder.decode(str[2], "UTF-8");
                cd.commentDate = new Date(Long.parseLong(str[4]));
                cd.commentUserid = Integer.parseInt(str[7]);
                cd.commentUsertype = Integer.parseInt(str[8]);

                cd.commentPos = Integer.parseInt(str[3]);

                // Comments copy year, week and the header's computed dts and dte before calcDates,
                // so every comment shares the header's date range.
                cd.year = bc.year;
                cd.week = bc.week;
                cd.dts = bc.dts;
                cd.dte = bc.dte;

                cd.calcDates();

                cd.id = data.getString("challengeid");

                // A missing field 14 throws inside this try and leaves proUser false.
                boolean proUser = false;
                try {
                    if (str[14].replace("\n", "").contains("pro")) {
                        proUser = true;
                    } else
                    {
                        proUser = false;
                    }
                } catch (Exception ex) {

                }

                cd.commentIsPro = proUser;

                // Fields 9, 11, 12 and 13 share one try, so the first missing or bad one stops the
                // rest; earlier ones keep their parsed values.
                try {
                    if (str[9].length() > 0) {
                        cd.commentEditDate = new Date(Long.parseLong(str[9]));
                    }

                    if (str[11].length() > 0)
                        cd.participateStatus = Integer.parseInt(str[11].replace("\n", ""));

                    if (str[12].length() > 0) {
                        cd.participateStartDate = new Date(Long.parseLong(str[12].replace("\n", "")));
                    }

                    if (str[13].length() > 0) {
                        cd.participateEndDate = new Date(Long.parseLong(str[13].replace("\n", "")));
                    }
                } catch (Exception ex) {

                }

                try {
                    cd.commentMetadata = str[10];
                } catch (Exception ex) {

                }

                // Ignore entries are keyed by integer user id, matching the parsed field 7.
                boolean onIgnore = getInstance().getIngoreMap().containsKey(
                        cd.commentUserid);

                // status messages carry metadata and can be hidden per challenge
                if (!onIgnore && cd.commentMetadata.length() > 0 && !showStatusmeldungen)
                {
                    onIgnore = true;
                }

                boolean hideMeBecauseImAGuest = false;

                // Entries whose user type is 2 are hidden unless the current user isGuest() or has
                // showGuests() enabled.
                if (cd.commentUsertype == 2
                        && !getInstance().getUser().isGuest()
                        && !getInstance().getUser().showGuests()) {
                    hideMeBecauseImAGuest = true;
                }
                // A comment is added only when neither filter hides it; a line that throws is
                // dropped silently.
                if (!onIgnore && !hideMeBecauseImAGuest)

                    getListedChallengesCommentsAdapter().add(cd);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Rebuilds the tip comment list. A header CommentData for the tip itself, made from tipText,
     * tipRating, metadata and the Bundle extras, comes first, followed by one entry per comment
     * line. The adapter list gets the header plus comments; listedComments gets only the comments.
     * Comment layout: 1 name, 2 URL-encoded text, 3 position, 4 date, 5 guid, 6 version, 7 user
     * id, 8 user type, 9 edit date, 10 metadata.
     */
    public synchronized void loadCommentsList(String text, String tipText,
                                              float tipRating, String metadata, Bundle data) {
        listedComments.clear();
        getListedCommentsAdapter().clear();
        CommentData d = new CommentData();
        d.name = "user";
        d.rating = tipRating;
        d.text = tipText;
        d.userid = 1;
        // A non-numeric "userid" extra leaves userid at 1 and also skips the tipid parse, because
        // both share the try.
        try {
            d.userid = Integer.parseInt(data.getString("userid", "1"));
            d.tipid = Integer.parseInt(data.getString("id", "0"));
        } catch (Exception ex) {
        }

        d.metadata = metadata;
        d.header = true;
        // Date and bewcnt are copied only when present; otherwise the header keeps its defaults.
        if (data.containsKey("date")) {
            long ldate = data.getLong("date");
            Date date = new Date(ldate);
            d.date = date;
        }

        if (data.containsKey("bewcnt")) {
            int bewcnt = data.getInt("bewcnt");
            d.bewcnt = bewcnt;
        }

        getListedCommentsAdapter().add(d);
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                CommentData cd;
                cd = new CommentData();
                String[] str = s.split(";");
                // Version and guid are set only on lines passing this length check. An empty field
                // 6, or one containing "pro", means "pro".
                if (str.length >= 6) {
                    String version = "free";
                    if (str[6].length() == 0 || str[6].contains("pro")) {
                        version = "pro";
                    } else {
                        version = "free";
                    }

                    cd.version = version;
                    cd.guid = str[5];
                }
                cd.name = str[1];
                cd.text = URLDecoder.decode(str[2], "UTF-8");
                cd.date = new Date(Long.parseLong(str[4]));
                cd.userid = Integer.parseInt(str[7]);
                cd.usertype = Integer.parseInt(str[8]);

                cd.pos = Integer.parseInt(str[3]);
                // Every comment takes the tip id from the Bundle. A missing or non-numeric "id"
                // makes parseInt throw, which drops every comment line.
                cd.tipid = Integer.parseInt(data.getString("id"));

                // Edit date and metadata are optional; a missing field leaves the default on the
                // comment.
                try {
                    cd.editDate = new Date(Long.parseLong(str[9]));
                } catch (Exception ex) {

                }

                try {
                    cd.metadata = URLDecoder.decode(str[10], "UTF-8");
                } catch (Exception ex) {

                }

                boolean onIgnore = getInstance().getIngoreMap().containsKey(
                        cd.userid);
                boolean hideMeBecauseImAGuest = false;

                // Same guest rule as in loadChallengeCommentsList: user type 2 is hidden unless
                // the current user is a guest or shows guests.
                if (cd.usertype == 2
                        && !getInstance().getUser().isGuest()
                        && !getInstance().getUser().showGuests()) {
                    hideMeBecauseImAGuest = true;
                }

                if (!onIgnore && !hideMeBecauseImAGuest) {

                    getListedCommentsAdapter().add(cd);
                    listedComments.add(cd);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Empties the userComments vector in place, so every holder of the same reference sees it
     * empty.
     */
    public synchronized void clearComments() {
        this.userComments.removeAllElements();
    }

    /**
     * Each user list is kept as an Item list, a UserData adapter list and, for some, a map keyed
     * by user id string. Loaders clear and refill them together.
     */
    private ArrayList<Item> newUsers, usersOnline;
    private final ArrayList<Item> challengeParticipants;
    private ArrayList<UserData> usersOnlineAdapter;
    private final ArrayList<UserData> challengeParticipantsAdapter;
    private TreeMap<String, UserData> usersOnlineMap;
    private final TreeMap<String, UserData> challengeParticipantsMap;

    /**
     * Screens register themselves in these public fields. insertFavourite and removeFavourite call
     * updateList on newTipInfo when it is non-null.
     */
    public TipNewest newTipInfo;
    public TipBest bestTipInfo;
    public TipFavs ownTipInfo;
    public Trophy trophyInfo;

    /**
     * Rebuilds the participant list, adapter and map from lines
     * "id;name;age;gender;about;lang;imgmillis;pro", with name and about URL-decoded. Ignored
     * users are dropped entirely. The current user stays in the map but is left out of both lists,
     * so a lookup by id still finds them. Needs a current user with an id.
     */
    public synchronized void loadChallengeParticipants(String text,
                                                            final LoadChallengeParticipantsAT at) {
        getChallengeParticipants().clear();
        getChallengeParticipantsAdapter().clear();
        getChallengeParticipantsMap().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[2]));
                user.setGender(str[3]);
                user.setAboutText(URLDecoder.decode(str[4], "UTF-8"));
                user.setLang(str[5]);
                // A bad value in field 2 or 6 skips the line; field 7 is optional and decides only
                // the pro flag.
                user.setImgTime(new Date(Long.parseLong(str[6])));

                boolean proUser = false;
                try {
                    if (str[7].replace("\n", "").contains("pro")) {
                        proUser = true;
                    } else
                    {
                        proUser = false;
                    }
                } catch (Exception ex) {

                }

                user.setPro(proUser);

                // A non-numeric id makes parseInt throw here, and the line is logged and skipped.
                if (!getIngoreMap().containsKey(
                        Integer.parseInt(user.getId()))) {

                    if (!user.getId().equals(getUser().getId())) {
                        getChallengeParticipants().add(user);
                        getChallengeParticipantsAdapter().add(user);
                    }
                    // The map is keyed by the id string, so it sorts lexicographically: "10" comes
                    // before "9".
                    getChallengeParticipantsMap().put(user.getId(), user);
                }

            } catch (Exception ex) {
                Log.e("loadusersonline",
                        "error loading online users");
            }

        }

    }

    /**
     * Uses the same line format and filters as loadChallengeParticipants, but fills only the
     * new-users adapter. The Item list from getNewUsers is left untouched, and no map is kept.
     */
    public synchronized void loadNewUsers(String text,
                                                            final LoadNewUsersAT at) {
        getNewUsersAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[2]));
                user.setGender(str[3]);
                user.setAboutText(URLDecoder.decode(str[4], "UTF-8"));
                user.setLang(str[5]);
                user.setImgTime(new Date(Long.parseLong(str[6])));

                boolean proUser = false;
                try {
                    if (str[7].replace("\n", "").contains("pro")) {
                        proUser = true;
                    } else
                    {
                        proUser = false;
                    }
                } catch (Exception ex) {

                }

                user.setPro(proUser);

                if (!getIngoreMap().containsKey(
                        Integer.parseInt(user.getId()))) {

                    if (!user.getId().equals(getUser().getId())) {
                        getNewUsersAdapter().add(user);

                    }

                }

            } catch (Exception ex) {
                Log.e("loadusersonline",
                        "error loading online users");
            }

        }

    }

    /**
     * Uses the same line format and filters as loadChallengeParticipants to rebuild the online
     * list, its adapter and the online map. The current user is kept in the map only.
     */
    public synchronized void loadUsersOnlineList(String text,
                                                            final LoadUsersOnlineAT at) {
        getUsersOnline().clear();
        getUsersOnlineAdapter().clear();
        getUsersOnlineMap().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[2]));
                user.setGender(str[3]);
                user.setAboutText(URLDecoder.decode(str[4], "UTF-8"));
                user.setLang(str[5]);
                user.setImgTime(new Date(Long.parseLong(str[6])));

                boolean proUser = false;
                try {
                    if (str[7].replace("\n", "").contains("pro")) {
                        proUser = true;
                    } else
                    {
                        proUser = false;
                    }
                } catch (Exception ex) {

                }

                user.setPro(proUser);

                if (!getIngoreMap().containsKey(
                        Integer.parseInt(user.getId()))) {

                    if (!user.getId().equals(getUser().getId())) {
                        getUsersOnline().add(user);
                        getUsersOnlineAdapter().add(user);
                    }
                    getUsersOnlineMap().put(user.getId(), user);
                }

            } catch (Exception ex) {
                Log.e("loadusersonline",
                        "error loading online users");
            }

        }

    }

    /**
     * Replaces tips and all cached user data with 1000 generated entries keyed "0" to "999", all
     * rated 2.5 and with a favourite date of now, then rebuilds the tab lists. The generated
     * UserData entries get a name but no id.
     */
    public void loadTipDemo() {
        mapUserTips.clear();
        userTips.removeAllElements();
        getAllUserData().clear();
        // Keys are strings, so mapUserTips orders them lexicographically ("0", "1", "10", "100",
        // ...). userTips keeps insertion order until loadTipDataForList sorts it.
        for (int i = 0; i < 1000; i++) {
            TipData tip = new TipData();
            tip.index = "" + i;
            tip.key = "" + i;
            tip.setUserName("Test" + i);
            tip.setContent("fdifjsdklfsdflkasdjklfajklsjklasdlkfjklasdjklfajkldadjklsfjkladkljfjklasdjklfjklasfajkldjkladjklfjkladsfjklakldfjkladjklfjkladklfasdkl");
            tip.setDate(new Date());
            tip.dd = 2.5d;
            tip.setFavDate(new Date());
            mapUserTips.put(tip.key, tip);
            userTips.add(tip);

            UserData u = new UserData();
            u.setName("Test" + i);
            getAllUserData().put(i, u);
        }
        loadTipDataForList();
    }

    private boolean welcomeSeen = false;

    private ArrayList<TipData> archiveAdapter = new ArrayList<TipData>();

    private ArrayList<Challenge> challengesAdapter = new ArrayList<Challenge>();

    /**
     * Rebuilds the challenge list from lines with 0 id, 1 year, 2 week, 3 title, 4 text, 5 comment
     * count, 6 participant count, 7 participation flag ("1" is true), 8 status, and 9 start and 10
     * end in epoch millis. Lines that throw are dropped silently.
     */
    public synchronized void loadChallenges(String text,
                                                       final LoadChallengesAT at) {
        this.getChallengesAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");

                Challenge challenge = new Challenge();
                challenge.id = str[0];
                challenge.year = Integer.parseInt(str[1]);
                challenge.week = Integer.parseInt(str[2]);
                // The one-argument URLDecoder.decode uses the platform default charset, which is
                // UTF-8 on Android.
                challenge.title = URLDecoder.decode(str[3]);
                challenge.text = URLDecoder.decode(str[4].replace("\n", ""));
                challenge.commentCount = Integer.parseInt(str[5].replace("\n", ""));
                challenge.participantCount = Integer.parseInt(str[6].replace("\n", ""));
                challenge.doIParticipate = Integer.parseInt(str[7].replace("\n", "")) == 1;
                challenge.participateStatus = Integer.parseInt(str[8].replace("\n", ""));
                // Start and end share one try. A missing end keeps the parsed start; a missing
                // start leaves both at their defaults.
                try {
                    challenge.participateStartDate = new Date(Long.parseLong(str[9].replace("\n", "")));
                    challenge.participateEndDate = new Date(Long.parseLong(str[10].replace("\n", "")));
                } catch (Exception ex) {

                }
                // calcDates runs before the check below, which reads future and dts.
                challenge.calcDates();

                // future challenges are only listed when they start within three days
                if (challenge.future)
                {
                    // The gap is in milliseconds, compared against 1000 * 60 * 60 * 24 * 3 =
                    // 259,200,000, which fits in an int. A challenge starting in 2 days
                    // (172,800,000 ms) is listed; one starting in 4 days (345,600,000 ms) is not.
                    if (challenge.dts.toDate().getTime() - new Date().getTime() <= 1000 * 60 * 60 * 24 * 3)
                    {
                        this.getChallengesAdapter().add(challenge);
                    }
                } else {
                    this.getChallengesAdapter().add(challenge);
                }

            } catch (Exception ex) {

            }
        }

    }

    /**
     * creates a challenge from server response string
     * @param text
     * @return
     */
    public Challenge loadSingleChallenge(String text)
    {
        String[] lines = text.split("\n");

        Challenge challenge = new Challenge();

        // Every line writes into the same Challenge, so the last line wins, and fields set before
        // a failure on a line stay set. An empty text yields a Challenge with an empty id and
        // nothing else parsed.
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                challenge.id = str[0];
                challenge.year = Integer.parseInt(str[1]);
                challenge.week = Integer.parseInt(str[2]);
                challenge.title = URLDecoder.decode(str[3]);
                challenge.text = URLDecoder.decode(str[4].replace("\n", ""));
                challenge.commentCount = Integer.parseInt(str[5].replace("\n", ""));
                challenge.participantCount = Integer.parseInt(str[6].replace("\n", ""));
                challenge.doIParticipate = Integer.parseInt(str[7].replace("\n", "")) == 1;
                challenge.participateStatus = Integer.parseInt(str[8].replace("\n", ""));
                try {
                    challenge.participateStartDate = new Date(Long.parseLong(str[9].replace("\n", "")));
                    challenge.participateEndDate = new Date(Long.parseLong(str[10].replace("\n", "")));
                } catch (Exception ex) {

                }
                challenge.calcDates();
            } catch (Exception ex) {

            }
        }
        // Never null; callers have to check the fields to tell whether anything parsed.
        return challenge;
    }

    /**
     * Rebuilds the archive from tip lines in the extended layout. Fields 0 to 12 are as in
     * loadReallySingle, then 13 user id, 14 user type, 15 image millis, 16 favourite flag, 17
     * favourite millis, 18 to 22 the author's smoking profile, and 23 metadata. Tips are filtered
     * by ignores, the guest rule and the friends-only setting. The author's UserData is created or
     * refreshed even when the tip itself is hidden. When a task is given, the method finishes by
     * sorting into the archive adapter.
     */
    public synchronized void loadArchiveList(String text,
                                                         final LoadArchiveAT at) {
        getMapArchiveTips().clear();
        getArchvieTips().removeAllElements();

        String[] lines = text.split("\n");
        String username = "";
        for (String response : lines) {
            try {
                String[] str = response.split(";");
                TipData tip = new TipData();

                // Kept outside the try, so the catch can log which user's line failed.
                username = str[0];

                String version = "free";
                if (str.length > 11) {
                    if (str[12].length() == 0 || str[12].contains("pro")) {
                        version = "pro";
                    } else {
                        version = "free";
                    }
                }

                tip.version = version;

                String strn = new String(str[0].toString().getBytes(), "UTF8");

                // Here the content is URL-decoded directly, without the charset round trip used
                // for the name.
                String strcont = URLDecoder.decode(str[1], "UTF-8");
                tip.singleName = strn;
                tip.setContent(strcont);

                tip.count = Integer.parseInt(str[4]);
                tip.dd = Double.parseDouble(str[2]);
                tip.bewcnt = Integer.parseInt(str[3]);
                if (tip.dd == 0) {
                    tip.strRating = TU
                            .acc()
                            .text(R.string.noch_keine_bewertung);
                } else {
                    DecimalFormat d = new DecimalFormat("#0.00");
                    tip.strRating = TU
                            .acc()
                            .text(R.string.rating)
                            .replace("_bewcount_", str[3])
                            .replace("_schnitt_", d.format(tip.dd));
                }

                tip.guid = str[5];
                tip.index = str[7];

                tip.key = str[8].replace("\n", "")
                        .replace("UserTip(", "")
                        .replace(")", "");

                tip.date = new Date(Long.parseLong(str[9]));
                tip.commentcount = Integer.parseInt(str[10]);

                tip.newguid = str.length > 11 ? str[11] : "";

                tip.userid = Integer.parseInt(str[13]);
                tip.usertype = Integer.parseInt(str[14]);

                tip.userImageTime = new Date(Long.parseLong(str[15]));
                // Any value other than exactly "false" counts as favourite, including an empty
                // field.
                tip.setFav(!str[16].equals("false"));
                tip.setFavDate(new Date(Long.parseLong(str[17])));

                tip.setIsArchiveTip(true);

                try {
                    String metadata = URLDecoder.decode(str[23], "UTF-8");
                    tip.setMetadata(metadata);
                } catch (Exception ex) {
                }

                tip.setUserName(strn);

                // Ignore entries are keyed by integer user id, so this matches field 13.
                boolean onIgnore = getInstance().getIngoreMap().containsKey(
                        tip.userid);
                boolean hideMeBecauseImAGuest = false;

                if (tip.usertype == 2
                        && !getInstance().getUser().isGuest()
                        && !getInstance().getUser().showGuests()) {
                    hideMeBecauseImAGuest = true;
                }

                // With showOnlyFriends on, only tips by users in friendMap pass, so
                // createFriendList has to have run for anything to show.
                boolean showonlyfriends = getInstance().getUser()
                        .showOnlyFriends();
                if (!showonlyfriends) {
                    // Duplicate keys are dropped; the first line with a key wins.
                    if (!getMapArchiveTips().containsKey(tip.key)) {
                        if (!onIgnore && !hideMeBecauseImAGuest) {
                            getMapArchiveTips().put(tip.key, tip);
                            getArchvieTips().add(tip);
                        } else {

                            Log.i("LoadUsers", "user is ignored");
                        }
                    }
                } else {
                    if (showonlyfriends && !getMapArchiveTips().containsKey(tip.key)
                            && friendMap.containsKey(tip.userid)) {
                        if (!onIgnore && !hideMeBecauseImAGuest) {
                            getMapArchiveTips().put(tip.key, tip);
                            getArchvieTips().add(tip);
                        } else {
                            Log.i("LoadUsers", "user is ignored");
                        }
                    }
                }
                // An author seen for the first time gets a new UserData with name, id, image time
                // and smoking profile. A known author keeps the existing object; only the smoking
                // fields and image time are refreshed, not the name.
                if (!getAllUserData().containsKey(tip.userid)) {
                    UserData user;
                    user = new UserData();
                    user.setName(tip.userName + "");
                    user.setId(tip.userid + "");
                    user.setImgTime(tip.userImageTime);
                    user.setContext(getMainActivity());

                    Date cigDate = null;

                    // An empty or unparsable field 18 leaves cigDate null. A bad value in fields
                    // 19 to 22 ends the line after the tip was already added above.
                    if (str[18] != null && str[18].length() > 0) {
                        try {
                            cigDate = new Date(Long.parseLong(str[18]));
                        } catch (Exception ex) {
                        }
                    }

                    user.setCigDate(cigDate);
                    user.setCigsperschachtel(Integer.parseInt(str[19]));
                    user.setPriceperschachtel(Float.parseFloat(str[20]));
                    user.setCigsperday(Integer.parseInt(str[21]));
                    user.setTimepercig(Integer.parseInt(str[22]));

                    getAllUserData().put(tip.userid, user);
                } else {
                    UserData uddd = getAllUserData().get(tip.userid);

                    Date cigDate = null;

                    if (str[18] != null && str[18].length() > 0) {
                        try {
                            cigDate = new Date(Long.parseLong(str[18]));
                        } catch (Exception ex) {
                        }
                    }

                    uddd.setCigDate(cigDate);
                    uddd.setCigsperschachtel(Integer
                            .parseInt(str[19]));
                    uddd.setPriceperschachtel(Float
                            .parseFloat(str[20]));
                    uddd.setCigsperday(Integer.parseInt(str[21]));
                    uddd.setTimepercig(Integer.parseInt(str[22]));

                    uddd.setImgTime(tip.userImageTime);

                }
                // Reports the author id once per parsed line, so the same id can be published
                // several times.
                if (at != null)
                    at.publish(tip.userid);
            } catch (Exception ex) {
                Log.e("loadtips", "exception for user: " + username);
            }
        }
        // Sorting happens only when a task supplies the mode and the archive screen to repaint.
        if (at != null)
            sortArchiveTips(at.mode, at.archive);

    }

    /**
     * Current archive mode, stored by sortArchiveTips. Modes 0 and 1 sort all archive tips into
     * the adapter; 2 keeps only the current user's tips in their existing order; any other value
     * leaves the adapter empty.
     */
    public int archiveSort = 0;

    /**
     * Clears the adapter on the calling thread, fills it on a worker thread, and calls
     * archive.repaintList on the UI thread. Collections.sort orders the archive vector itself by
     * TipData's compareTo.
     */
    public void sortArchiveTips(final int mode, final Archive archive) {
        archiveSort = mode;
        getArchiveAdapter().clear();
        AsyncTask<Void, Void, Integer> loadImg = new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... params) {

                if (archiveSort == 0) {
                    Collections.sort(getArchvieTips());
                    for (int i = 0; i < getArchvieTips().size(); i++) {
                        if (i <= getArchvieTips().size()) {
                            getArchiveAdapter().add(
                                    getArchvieTips().get(i));
                        }
                    }
                } else if (archiveSort == 1) {
                    Collections.sort(getArchvieTips());
                    for (int i = 0; i < getArchvieTips().size(); i++) {
                        if (i <= getArchvieTips().size()) {
                            getArchiveAdapter().add(
                                    getArchvieTips().get(i));
                        }
                    }
                } else if (archiveSort == 2) {

                    // only the tips of the logged in user
                    for (int i = 0; i < getArchvieTips().size(); i++) {
                        if (i <= getArchvieTips().size()) {
                            // Compares with the current user's id parsed as an int; a non-numeric
                            // id makes parseInt throw inside the task.
                            if (getArchvieTips().get(i).userid == Integer
                                    .parseInt(DataModule
                                            .getInstance().getUser()
                                            .getId())) {
                                getArchiveAdapter().add(
                                        getArchvieTips().get(i));
                            }
                        }

                    }
                }

                return 0;
            };

            @Override
            public void onPostExecute(Integer result) {
                // Runs on the UI thread after the fill, so the archive screen redraws from the
                // finished adapter.
                archive.repaintList();

            };

        };
        if (Build.VERSION.SDK_INT >= 11) {
            loadImg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            loadImg.execute((Void) null);
        }
    }

    /**
     * Uses the same layout, filters and author bookkeeping as loadArchiveList, plus an optional
     * edit date in field 24. It fills mapUserTips and userTips instead and ends with
     * loadTipDataForList, which rebuilds the newest, best and favourite lists. Tips here are not
     * marked as archive tips.
     */
    public synchronized void loadUserList(String text,
                                                         final LoadTipsAT at) {
        getMapUserTips().clear();
        getUserTips().removeAllElements();



        String[] lines = text.split("\n");
        String username = "";
        for (String response : lines) {
            try {
                String[] str = response.split(";");
                TipData tip = new TipData();

                username = str[0];

                String version = "free";
                if (str.length > 11) {
                    if (str[12].length() == 0 || str[12].contains("pro")) {
                        version = "pro";
                    } else {
                        version = "free";
                    }
                }


                tip.version = version;

                String strn = new String(str[0].toString().getBytes(), "UTF8");

                String strcont = URLDecoder.decode(str[1], "UTF-8");
                tip.singleName = strn;
                tip.setContent(strcont);

                tip.count = Integer.parseInt(str[4]);
                tip.dd = Double.parseDouble(str[2]);
                tip.bewcnt = Integer.parseInt(str[3]);
                if (tip.dd == 0) {
                    tip.strRating = TU
                            .acc()
                            .text(R.string.noch_keine_bewertung);
                } else {
                    DecimalFormat d = new DecimalFormat("#0.00");
                    tip.strRating = TU
                            .acc()
                            .text(R.string.rating)
                            .replace("_bewcount_", str[3])
                            .replace("_schnitt_", d.format(tip.dd));
                }

                tip.guid = str[5];
                tip.index = str[7];

                tip.key = str[8].replace("\n", "")
                        .replace("UserTip(", "")
                        .replace(")", "");

                tip.date = new Date(Long.parseLong(str[9]));
                tip.commentcount = Integer.parseInt(str[10]);

                tip.newguid = str.length > 11 ? str[11] : "";

                // Fields 13 to 17 are required here; a bad value skips the line before any filter
                // runs.
                tip.userid = Integer.parseInt(str[13]);
                tip.usertype = Integer.parseInt(str[14]);

                tip.userImageTime = new Date(Long.parseLong(str[15]));
                tip.setFav(!str[16].equals("false"));
                tip.setFavDate(new Date(Long.parseLong(str[17])));

                try {
                    String metadata = URLDecoder.decode(str[23], "UTF-8");
                    tip.setMetadata(metadata);
                } catch (Exception ex) {
                }

                tip.setUserName(strn);

                // Optional edit date; a missing field 24 leaves it unset without affecting the
                // tip.
                try {
                    tip.setEditDate(new Date(Long.parseLong(str[24])));
                } catch(Exception ex) {

                }

                boolean onIgnore = getInstance().getIngoreMap().containsKey(
                        tip.userid);
                boolean hideMeBecauseImAGuest = false;

                if (tip.usertype == 2
                        && !getInstance().getUser().isGuest()
                        && !getInstance().getUser().showGuests()) {
                    hideMeBecauseImAGuest = true;
                }

                boolean showonlyfriends = getInstance().getUser()
                        .showOnlyFriends();
                // Ignored or guest-hidden tips are logged at info level and dropped. Duplicates of
                // an existing key are dropped without logging.
                if (!showonlyfriends) {
                    if (!getMapUserTips().containsKey(tip.key)) {
                        if (!onIgnore && !hideMeBecauseImAGuest) {
                            getMapUserTips().put(tip.key, tip);
                            getUserTips().add(tip);
                        } else {

                            Log.i("LoadUsers", "user is ignored");
                        }
                    }
                } else {
                    if (showonlyfriends && !getMapUserTips().containsKey(tip.key)
                            && friendMap.containsKey(tip.userid)) {
                        if (!onIgnore && !hideMeBecauseImAGuest) {
                            getMapUserTips().put(tip.key, tip);
                            getUserTips().add(tip);
                        } else {
                            Log.i("LoadUsers", "user is ignored");
                        }
                    }
                }
                if (!getAllUserData().containsKey(tip.userid)) {
                    UserData user;
                    user = new UserData();
                    user.setName(tip.userName + "");
                    user.setId(tip.userid + "");
                    user.setImgTime(tip.userImageTime);
                    user.setContext(getMainActivity());

                    Date cigDate = null;

                    if (str[18] != null && str[18].length() > 0) {
                        try {
                            cigDate = new Date(Long.parseLong(str[18]));
                        } catch (Exception ex) {
                        }
                    }

                    user.setCigDate(cigDate);
                    user.setCigsperschachtel(Integer.parseInt(str[19]));
                    user.setPriceperschachtel(Float.parseFloat(str[20]));
                    user.setCigsperday(Integer.parseInt(str[21]));
                    user.setTimepercig(Integer.parseInt(str[22]));

                    getAllUserData().put(tip.userid, user);
                } else {
                    UserData uddd = getAllUserData().get(tip.userid);

                    Date cigDate = null;

                    if (str[18] != null && str[18].length() > 0) {
                        try {
                            cigDate = new Date(Long.parseLong(str[18]));
                        } catch (Exception ex) {
                        }
                    }

                    uddd.setCigDate(cigDate);
                    uddd.setCigsperschachtel(Integer
                            .parseInt(str[19]));
                    uddd.setPriceperschachtel(Float
                            .parseFloat(str[20]));
                    uddd.setCigsperday(Integer.parseInt(str[21]));
                    uddd.setTimepercig(Integer.parseInt(str[22]));

                    uddd.setImgTime(tip.userImageTime);

                }
                // Progress is reported per line, even for tips hidden by the filters.
                if (at != null)
                    at.publish(tip.userid);
            } catch (Exception ex) {
                Log.e("loadtips", "exception for user: " + username);
            }

        }
        // Rebuilds the tab lists even when no line parsed, which leaves them empty.
        loadTipDataForList();
    }

    /**
     * Parses tip lines in the extended layout and stores each as ud's latest tip, so with several
     * lines the last valid one wins. Nothing is added to the shared tip lists, and no filters
     * apply.
     */
    public synchronized void loadTipDataForUser(String text, UserData ud) {

        String[] lines = text.split("\n");
        String username = "";
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                TipData tip = new TipData();

                username = str[0];

                String version = "free";
                if (str.length > 11) {
                    if (str[12].length() == 0 || str[12].contains("pro")) {
                        version = "pro";
                    } else {
                        version = "free";
                    }
                }

                tip.version = version;

                String strn = new String(str[0].toString().getBytes(), "UTF8");

                String strcont = URLDecoder.decode(str[1], "UTF-8");
                tip.singleName = strn;
                tip.setContent(strcont);

                tip.count = Integer.parseInt(str[4]);
                tip.dd = Double.parseDouble(str[2]);
                tip.bewcnt = Integer.parseInt(str[3]);
                if (tip.dd == 0) {
                    tip.strRating = TU
                            .acc()
                            .text(R.string.noch_keine_bewertung);
                } else {
                    DecimalFormat d = new DecimalFormat("#0.00");
                    tip.strRating = TU
                            .acc()
                            .text(R.string.rating)
                            .replace("_bewcount_", str[3])
                            .replace("_schnitt_", d.format(tip.dd));
                }

                tip.guid = str[5];
                tip.index = str[7];

                tip.key = str[8].replace("\n", "")
                        .replace("UserTip(", "")
                        .replace(")", "");

                tip.date = new Date(Long.parseLong(str[9]));
                tip.commentcount = Integer.parseInt(str[10]);

                tip.newguid = str.length > 11 ? str[11] : "";

                tip.userid = Integer.parseInt(str[13]);
                tip.usertype = Integer.parseInt(str[14]);

                tip.userImageTime = new Date(Long.parseLong(str[15]));
                tip.setFav(!str[16].equals("false"));
                tip.setFavDate(new Date(Long.parseLong(str[17])));

                try {
                    String metadata = URLDecoder.decode(str[23], "UTF-8");
                    tip.setMetadata(metadata);
                } catch (Exception ex) {
                }

                tip.setUserName(strn);

                // Set only after all required fields parsed, so a broken line leaves the previous
                // latest tip in place.
                ud.setLatestTip(tip);


            } catch (Exception ex) {
                Log.e("loadtips", "exception for user: " + username);
            }
        }
    }

    public void bindTrophyService(Context ctx) {
        try {
            // Sends an explicit broadcast to the class whose fully qualified name is the package
            // name followed by ".TrophyScheduleReceiver", resolved with Class.forName. Any
            // failure, including a missing MainActivity, is swallowed after printing "e".
            Intent i = new Intent(ctx, Class.forName(DataModule
                    .getInstance().getMainActivity()
                    .getApplicationContext().getPackageName()
                    + ".TrophyScheduleReceiver"));
            ctx.sendBroadcast(i);

        } catch (Exception ex) {
            System.out.println("e");
        }
    }

    /**
     * Running flags keyed by fully qualified task class name, read and written by
     * isAsyncTaskRunning and setAsyncTaskRunning.
     */
    private TreeMap<String, Boolean> asyncTaskStatusMap = new TreeMap<String, Boolean>();

    /**
     * Top tip and top comment users as Item lists, refilled by createTopTipList and
     * createTopCommentList.
     */
    private ArrayList<Item> topTip = new ArrayList<Item>(), topComments = new ArrayList<Item>();

    /**
     * The top lists indexed by integer user id, kept in step with the Item and adapter lists.
     */
    private TreeMap<Integer, Item> topCommentMap = new TreeMap<Integer, Item>();
    private TreeMap<Integer, Item> topTipMap = new TreeMap<Integer, Item>();

    /**
     * Pending snackbar items; the getter hands out the live stack, so callers push and pop on it
     * directly.
     */
    private Stack<SnackbarItem> snackStack = new Stack<SnackbarItem>();

    public Stack<SnackbarItem> getSnackStack() {
        return snackStack;
    }

    public void setSnackStack(Stack<SnackbarItem> snackStack) {
        this.snackStack = snackStack;
    }

    public TreeMap<Integer, Item> getTopCommentsMap() {
        return topCommentMap;
    }

    public void setTopCommentsMap(TreeMap<Integer, Item> topCommentMap) {
        this.topCommentMap = topCommentMap;
    }

    public TreeMap<Integer, Item> getTopTipMap() {
        return topTipMap;
    }

    public void setTopTipMap(TreeMap<Integer, Item> topTipMap) {
        this.topTipMap = topTipMap;
    }

    public ArrayList<Item> getTopTip() {
        return topTip;
    }

    public void setTopTip(ArrayList<Item> topTip) {
        this.topTip = topTip;
    }

    public ArrayList<UserData> getTopTipAdapter() {
        return topTipAdapter;
    }

    public void setTopTipAdapter(ArrayList<UserData> topTipAdapter) {
        this.topTipAdapter = topTipAdapter;
    }

    public ArrayList<Item> getTopComments() {
        return topComments;
    }

    public void setTopComments(ArrayList<Item> topComments) {
        this.topComments = topComments;
    }

    public ArrayList<UserData> getTopCommentsAdapter() {
        return topCommentsAdapter;
    }

    public void setTopCommentsAdapter(ArrayList<UserData> topCommentsAdapter) {
        this.topCommentsAdapter = topCommentsAdapter;
    }

    private ArrayList<UserData> topTipAdapter = new ArrayList<UserData>();
    private ArrayList<UserData> topCommentsAdapter = new ArrayList<UserData>();

    /**
     * Unknown task classes count as not running. Keys are fully qualified names, so two classes
     * with the same simple name do not collide.
     */
    public synchronized boolean isAsyncTaskRunning(Class atname) {
        if (asyncTaskStatusMap.containsKey(atname.getName())) {
            return asyncTaskStatusMap.get(atname.getName());
        }
        return false;
    }

    /**
     * Overwrites any earlier flag for the same class.
     */
    public void setAsyncTaskRunning(Class atname, boolean running) {
        asyncTaskStatusMap.put(atname.getName(), running);
    }

    public TreeMap<String, Boolean> getAsyncTaskStatusMap() {
        return asyncTaskStatusMap;
    }

    public void setAsyncTaskStatusMap(TreeMap<String, Boolean> asyncTaskStatusMap) {
        this.asyncTaskStatusMap = asyncTaskStatusMap;
    }

    /**
     * Builds the outbox from the current user's sent messages. Author name and id come from the
     * held user. The line gives 0 recipient name, 1 body, 2 URL-encoded message, 3 time millis, 4
     * recipient id, 5 collection id, 6 message id, and 7 and 8 visibility flags. Messages to
     * ignored recipients are left out of both lists.
     */
    public synchronized void createOutboxData(String data) {
        outboxData.clear();
        getOutboxDataMessage().clear();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                MessageData msg = new MessageData();

                msg.author = user.getName();
                msg.authorId = user.getId();
                msg.recipient = str[0];
                msg.recipientId = str[4];
                msg.body = new String(str[1].toString().getBytes(), "UTF8");
                msg.message = URLDecoder.decode(str[2], "UTF-8");
                msg.time = new Date(Long.parseLong(str[3]));
                msg.collectionId = Integer.parseInt(str[5]);

                // Newlines are stripped from fields that may end the line before they are parsed.
                msg.msgid = Long.parseLong(str[6].replace("\n", ""));
                msg.visibleToAuthor = Integer.parseInt(str[7]);
                msg.visibleToRecipient = Integer.parseInt(str[8].replace("\n",
                        ""));

                getInstance().getUser().getId();

                // A non-numeric recipient id throws here, and the line is logged and skipped.
                if (!getIngoreMap().containsKey(
                        Integer.parseInt(msg.recipientId))) {
                    outboxData.add(msg);
                    getOutboxDataMessage().add(msg);
                }

            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load outbox data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
    }

    /**
     * Returns a new list and leaves shared state alone. Layout: 0 author id, 1 author, 2 recipient
     * id, 3 recipient, 4 body, 5 URL-encoded message, 6 time millis, 8 and 9 visibility flags, 10
     * message id, 11 optional metadata; field 7 is not read. No ignore filter is applied.
     */
    public ArrayList<MessageData> createConversationData2(
            String data) {
        ArrayList<MessageData> ms = new ArrayList<MessageData>();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                MessageData msg = new MessageData();

                msg.author = str[1];
                msg.authorId = str[0];
                msg.recipient = str[3];
                msg.recipientId = str[2];
                msg.body = new String(str[4].toString().getBytes(), "UTF8");
                msg.message = URLDecoder.decode(str[5], "UTF-8");
                msg.time = new Date(Long.parseLong(str[6]));

                msg.visibleToAuthor = Integer.parseInt(str[8]);
                msg.visibleToRecipient = Integer.parseInt(str[9]);

                msg.msgid = Long.parseLong(str[10].replace("\n", ""));

                // Metadata is optional; a missing field 11 leaves the default.
                try {
                    msg.metadata = URLDecoder.decode(str[11]);
                } catch (Exception ex) {

                }

                boolean add = true;

                // hide messages the current user has removed from their side
                String me = getInstance().getUser().getId();
                // For example, with current id "5": a message by 5 with visibleToAuthor 0 is
                // dropped, and a message by 7 with visibleToRecipient 0 is dropped too. Every
                // other combination is kept.
                if (me.equals(msg.authorId)) {
                    if (msg.visibleToAuthor == 0) {
                        add = false;
                    }
                }
                if (!me.equals(msg.authorId)) {
                    if (msg.visibleToRecipient == 0) {
                        add = false;
                    }
                }

                if (add)
                    ms.add(msg);

            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load outbox data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
        return ms;
    }

    /**
     * Uses the same layout and visibility rule as createConversationData2, without metadata, but
     * refills the shared conversation message list in place.
     */
    public synchronized void createConversationData(
            String data) {

        getConversationDataMessage().clear();

        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                MessageData msg = new MessageData();

                msg.author = str[1];
                msg.authorId = str[0];
                msg.recipient = str[3];
                msg.recipientId = str[2];
                msg.body = new String(str[4].toString().getBytes(), "UTF8");
                msg.message = URLDecoder.decode(str[5], "UTF-8");
                msg.time = new Date(Long.parseLong(str[6]));

                msg.visibleToAuthor = Integer.parseInt(str[8]);
                msg.visibleToRecipient = Integer.parseInt(str[9]);

                msg.msgid = Long.parseLong(str[10].replace("\n", ""));

                boolean add = true;

                String me = getInstance().getUser().getId();
                if (me.equals(msg.authorId)) {
                    if (msg.visibleToAuthor == 0) {
                        add = false;
                    }
                }
                if (!me.equals(msg.authorId)) {
                    if (msg.visibleToRecipient == 0) {
                        add = false;
                    }
                }

                if (add)


                    getConversationDataMessage().add(msg);

            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load outbox data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
    }

    /**
     * Builds one inbox entry per conversation partner. Layout: 0 author id, 1 author, 2 recipient,
     * 3 recipient id, 4 body, 5 URL-encoded message, 6 time millis, 7 collection id, 8 message id,
     * 9 and 10 visibility flags. Recipient name and id are in reverse order compared with
     * createConversationData. Messages from or to ignored users are skipped, and the first line
     * for a pair becomes that chat's entry.
     */
    public synchronized void createChat(String data) {
        // Clears the pair index together with the inbox list. createInboxData clears and refills
        // the same inbox list, so whichever of the two runs last decides its content.
        chatData.clear();
        getInboxDataMessage().clear();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {

                String[] str = s.split(";");
                MessageData msg = new MessageData();

                msg.author = str[1];
                msg.authorId = str[0];
                msg.recipient = str[2];
                msg.recipientId = str[3];
                msg.body = new String(str[4].toString().getBytes(), "UTF8");
                msg.message = URLDecoder.decode(str[5], "UTF-8");
                msg.time = new Date(Long.parseLong(str[6]));
                msg.collectionId = Integer.parseInt(str[7]);

                msg.msgid = Long.parseLong(str[8].replace("\n", ""));
                msg.visibleToAuthor = Integer.parseInt(str[9]);
                msg.visibleToRecipient = Integer.parseInt(str[10].replace("\n",
                        ""));

                getInstance().getUser().getId();

                if (!getIngoreMap().containsKey(
                        Integer.parseInt(msg.recipientId))
                        && !getIngoreMap().containsKey(
                        Integer.parseInt(msg.authorId))) {

                    // one entry per conversation, regardless of direction
                    String key = msg.authorId + "_" + msg.recipientId;
                    // For example, "5_7" and "7_5" mean the same chat, so after 5 wrote to 7, a
                    // later line with 7 writing to 5 is skipped.
                    String keyInverse = msg.recipientId + "_" + msg.authorId;

                    if (!chatData.containsKey(key.toString())
                            && !chatData.containsKey(keyInverse)) {


                        // chatName and chatUserid name the other party: the recipient when the
                        // current user wrote the message, otherwise the author.
                        if (msg.authorId.equals(getInstance().getUser().getId())) {
                            msg.chatName = msg.recipient;
                            msg.chatUserid = msg.recipientId;
                        } else {
                            msg.chatName = msg.author;
                            msg.chatUserid = msg.authorId;
                        }

                        // Stored under the first key only; the inverse check above catches the
                        // opposite direction.
                        chatData.put(key, msg);
                        getInboxDataMessage().add(msg);
                    }

                }

            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load outbox data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }

        System.out.println("test");

    }

    /**
     * Builds the inbox from lines in the outbox layout. Author name and id come from the held
     * user; the line gives recipient name, body, message, time, recipient id, collection id,
     * message id and visibility flags. Messages whose recipient is ignored are dropped. Shares the
     * inbox message list with createChat.
     */
    public synchronized void createInboxData(String data) {
        inboxData.clear();
        getInboxDataMessage().clear();
        String[] lines = data.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                MessageData msg = new MessageData();

                msg.author = user.getName();
                msg.authorId = user.getId();
                msg.recipient = str[0];
                msg.recipientId = str[4];
                msg.body = new String(str[1].toString().getBytes(), "UTF8");
                msg.message = URLDecoder.decode(str[2], "UTF-8");
                msg.time = new Date(Long.parseLong(str[3]));
                msg.collectionId = Integer.parseInt(str[5]);

                msg.msgid = Long.parseLong(str[6].replace("\n", ""));
                msg.visibleToAuthor = Integer.parseInt(str[7]);
                msg.visibleToRecipient = Integer.parseInt(str[8].replace("\n",
                        ""));

                getInstance().getUser().getId();

                if (!getIngoreMap().containsKey(
                        Integer.parseInt(msg.recipientId))) {
                    inboxData.add(msg);
                    getInboxDataMessage().add(msg);
                }

            } catch (Exception ex) {
                Log.e("loadUserData",
                        "failed to load outbox data "
                                + (ex.getMessage() != null ? ex
                                .getMessage() : ex.toString()));
            }
        }
    }

    /**
     * Clears userTips, then returns the first tip line that parses fully, or null when none does.
     * The returned tip is not added to any list. Name and content are URL-decoded with the
     * platform charset after the UTF-8 round trip.
     */
    public TipData loadUserSingle(String text) {
        userTips.removeAllElements();
        String[] lines = text.split("\n");
        String username = "";
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                TipData tip = new TipData();

                username = str[0];

                String version = "free";
                if (str.length > 11) {
                    if (str[12].length() == 0 || str[12].contains("pro")) {
                        version = "pro";
                    } else {
                        version = "free";
                    }
                }

                tip.version = version;

                String strn = URLDecoder.decode(new String(str[0].toString().getBytes(), "UTF8"));

                String strcont = URLDecoder.decode(new String(str[1].toString().getBytes(), "UTF8"));
                tip.setContent(strcont);

                tip.count = Integer.parseInt(str[4]);
                tip.dd = Double.parseDouble(str[2]);
                tip.bewcnt = Integer.parseInt(str[3]);
                if (tip.dd == 0) {
                    tip.strRating = TU
                            .acc()
                            .text(R.string.noch_keine_bewertung);
                } else {
                    DecimalFormat d = new DecimalFormat("#0.00");
                    tip.strRating = TU
                            .acc()
                            .text(R.string.rating)
                            .replace("_bewcount_", str[3])
                            .replace("_schnitt_", d.format(tip.dd));
                }

                tip.guid = str[5];
                tip.index = str[7];

                tip.key = str[8].replace("\n", "")
                        .replace("UserTip(", "")
                        .replace(")", "");

                tip.date = new Date(Long.parseLong(str[9]));
                tip.commentcount = Integer.parseInt(str[10]);

                tip.newguid = str.length > 11 ? str[11] : "";

                tip.setUserName(strn);

                // Returns on the first success, so later lines are ignored.
                return tip;

            } catch (Exception ex) {
                Log.e("loadtips", "exception for user: " + username);
            }
        }
        return null;
    }

    /**
     * Shows the "communityuser" preference, or "" when unset. Any failure, such as a missing
     * MainActivity, is printed and leaves the view unchanged.
     */
    public void fillUser(TextView textView) {
        try {
            SharedPreferences settings = DataModule
                    .getInstance()
                    .getMainActivity()
                    .getSharedPreferences("WutPreferences", 0);
            String text = "";
            text = settings.getString("communityuser", "");
            textView.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the view's text under "communityuser" with a synchronous commit; failures are printed
     * and ignored.
     */
    public void saveUser(TextView textView) {
        try {
            SharedPreferences settings = DataModule
                    .getInstance()
                    .getMainActivity()
                    .getSharedPreferences("WutPreferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("communityuser", textView.getText().toString());
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set before each sort in loadTipDataForList (1, then 0, then 3), so it holds 3 once that
     * method returns.
     */
    public int sortMode = 0;

    /**
     * Rebuilds three tab adapters from userTips, re-sorting with a different sortMode before each.
     * Best gets every non-favourite; newest gets non-favourites plus favourites dated within the
     * last 24 hours; favourites gets only favourites. The sorts reorder the shared vector itself,
     * leaving it in mode-3 order.
     */
    public synchronized void loadTipDataForList() {

        getNewTipDataAdapter().clear();
        getBestTipDataAdapter().clear();
        getOwnTipDataAdapter().clear();

        // best tips
        {

            sortMode = 1;
            Collections.sort(userTips);
            int i = 0;
            for (i = 0; i < userTips.size(); i++) {
                if (i <= userTips.size()) {
                    if (!userTips.get(i).isFav()) {
                        getBestTipDataAdapter().add(
                                userTips.get(i));
                    }
                }
            }
        }

        // latest tips, favourites only within the last day

        {
            sortMode = 0;
            Collections.sort(userTips);
            int i = 0;
            Date now = new Date();
            for (i = 0; i < userTips.size(); i++) {
                if (i <= userTips.size()) {
                    // The window is 1000 * 60 * 60 * 24 = 86,400,000 ms. A favourite dated 23
                    // hours ago (82,800,000 ms) is listed; one dated 25 hours ago is not.
                    // Non-favourites are listed regardless of date.
                    if (!userTips.get(i).isFav()
                            || now.getTime()
                            - userTips.get(i).getDate()
                            .getTime() <= 1000 * 60 * 60 * 24) {
                        getNewTipDataAdapter().add(
                                userTips.get(i));
                    }
                }
            }
        }

        // favourite tips
        {
            sortMode = 3;
            Collections.sort(userTips);
            for (int i = 0; i < userTips.size(); i++) {
                if (userTips.get(i).isFav()) {
                    getOwnTipDataAdapter().add(
                            userTips.get(i));
                }
            }
        }
    }

    /**
     * Returned live, not copied, by getDashBoardItemsAufEinenBlick.
     */
    private List<Item> dashBoardItemsAufEinenBlick = new ArrayList<Item>();

    /**
     * Rebuilds the listed trophy rows by running several queries through loadMsDataWhere, in a
     * fixed display order: CIGSNOTSMOKED, MONEYSAVED and TIMESAVED values, then mstype 2, 6, 7 and
     * 8. A row matching several groups appears more than once. Finishes by asking the trophy
     * screen to refresh when one is registered.
     */
    public void loadMsDataForList() {

        getListedMsData().clear();

        // The like patterns match anywhere in msval, and SQLite's LIKE ignores case for ASCII
        // letters by default.
        Vector<MsData> cigsnotsmoked = loadMsDataWhere("where mstype != 3 and mstype != 4 and msval like '%CIGSNOTSMOKED%'");
        for (MsData d : cigsnotsmoked) {
            getListedMsData().add(d);
        }

        // Unlike the other value groups, money rows are restricted to mstype 1.
        Vector<MsData> moneySaved = loadMsDataWhere("where mstype == 1 and msval like '%MONEYSAVED%'");
        for (MsData d : moneySaved) {
            getListedMsData().add(d);
        }

        Vector<MsData> timesaved = loadMsDataWhere("where mstype != 3 and mstype != 4 and msval like '%TIMESAVED%'");
        for (MsData d : timesaved) {
            getListedMsData().add(d);
        }

        // This exact string is the one loadMsDataWhere leaves without a language filter.
        Vector<MsData> amazonms = loadMsDataWhere("where mstype == 2");
        for (MsData d : amazonms) {
            getListedMsData().add(d);
        }

        Vector<MsData> tippsrated = loadMsDataWhere("where mstype == 6");
        for (MsData d : tippsrated) {
            getListedMsData().add(d);
        }

        Vector<MsData> tippscommented = loadMsDataWhere("where mstype == 7");
        for (MsData d : tippscommented) {
            getListedMsData().add(d);
        }

        Vector<MsData> tippscreated = loadMsDataWhere("where mstype == 8");
        for (MsData d : tippscreated) {
            getListedMsData().add(d);
        }

        if (Evaluator.getEvaluator().getTrophyInfo() != null)
            Evaluator.getEvaluator().getTrophyInfo().updateList();
    }

    /**
     * Help history, newest first, rebuilt by loadHelpHistoryData.
     */
    private ArrayList<HelpHistoryData> helpHistory = new ArrayList<HelpHistoryData>();
    /**
     * Unseen notifications come from loadNotificationDataNew and all notifications from
     * loadNotificationDataAll; the getters hand out the live lists.
     */
    private ArrayList<NotificationData> notificationData = new ArrayList<NotificationData>();
    private ArrayList<NotificationData> notificationDataAll = new ArrayList<NotificationData>();

    public synchronized ArrayList<HelpHistoryData> getHelpHistory() {
        return helpHistory;
    }

    public synchronized ArrayList<NotificationData> getNotificationData() {
        return notificationData;
    }

    public synchronized ArrayList<NotificationData> getNotificationDataAll() {
        return notificationDataAll;
    }

    /**
     * Reads the 20 newest help queries, newest first. Each row is read before moving on, so the
     * loop relies on DatabaseConnector.get returning a cursor already on its first row. Any
     * failure ends the loop and keeps the rows read so far.
     */
    public void loadHelpHistoryData() {
        getHelpHistory().clear();

        Cursor cur = DatabaseConnector.getInstance(null, getDbName()).get(
                "select * from helphistory order by time desc limit 20");
        try {
            while (!cur.isAfterLast()) {

                HelpHistoryData data = new HelpHistoryData();

                data.query = cur.getString(cur.getColumnIndex("query"));
                data.time = new Date(cur.getLong(cur.getColumnIndex("time")));

                getHelpHistory().add(data);
                cur.moveToNext();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds dashboard items in ascending pos order, one per row, through DashboardItemFactory. A
     * failure stops the loop, and the items built so far are still returned.
     */
    public synchronized DashboardArrayList<BaseDashboardItem> loadDashboardItems(Context ctx) {
        DashboardArrayList<BaseDashboardItem> items = new DashboardArrayList<BaseDashboardItem>();
        Cursor cur = DatabaseConnector.getInstance(null,
                getDbName()).get("select * from dashboardorder order by pos asc");
        try {
            while (!cur.isAfterLast()) {
                items.add(DashboardItemFactory.createDashboardItem(ctx, cur));
                cur.moveToNext();
            }
        } catch (Exception ex) {

        }
        return items;
    }

    /**
     * Groups notifications by kind: messages per author, comments per tip, and challenge comments
     * per challenge. Each row carries its group size as "anz". The three groups are appended in
     * that order and then sorted by NotificationData's ordering. In SQLite, the non-aggregated
     * columns of a grouped row come from one of the group's rows, not necessarily the newest.
     */
    public void loadNotificationDataAll() {
        getNotificationDataAll().clear();
        Log.d("notification_db", "---------------------------START (NEW)--------------------");
        Cursor cur = DatabaseConnector.getInstance(null, getDbName()).get(
                "select count(*) as anz, notificationid, title, type, seen, tipuser, challengename, content, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'msg' group by authorid");

        addNotificationData(cur, getNotificationDataAll());

        cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select count(*) as anz, notificationid, title, type, seen, tipuser, challengename, content, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'comment' group by tipid");

        addNotificationData(cur, getNotificationDataAll());

        cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select count(*) as anz, notificationid, title, type, seen, content, tipuser, challengename, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'challengecomment' group by challengeid");

        addNotificationData(cur, getNotificationDataAll());

        Collections.sort(getNotificationDataAll());

        Log.d("notification_db", "---------------------------END (NEW)--------------------");
    }

    /**
     * Runs the same three grouped queries as loadNotificationDataAll, limited to rows with seen =
     * 0, so the counts cover unseen notifications only.
     */
    public void loadNotificationDataNew() {
        getNotificationData().clear();
        Log.d("notification_db", "---------------------------START (NEW)--------------------");
        Cursor cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select count(*) as anz, notificationid, title, type, seen, tipuser, challengename, content, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'msg' and seen = 0 group by authorid");

        addNotificationData(cur, getNotificationData());

        cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select count(*) as anz, notificationid, title, type, seen, content, tipuser, challengename, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'comment' and seen = 0 group by tipid");

        addNotificationData(cur, getNotificationData());

        cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select count(*) as anz, notificationid, title, type, seen, content, tipuser, challengename, metadata, time, tipid, authorid, challengeid, username, friendid from notifications where type = 'challengecomment' and seen = 0 group by challengeid");

        addNotificationData(cur, getNotificationData());

        Log.d("notification_db", "---------------------------END (NEW)--------------------");

        Collections.sort(getNotificationData());
    }

    /**
     * Adds one NotificationData per row, locking the target list while adding. The log line runs
     * after moveToNext but uses the row already read. Any exception ends the loop for this cursor
     * and keeps what was added.
     */
    private void addNotificationData( Cursor cur,  ArrayList<NotificationData> notificationData) {
        try {
            while (!cur.isAfterLast()) {

                NotificationData data = createNotificationData(cur);

                synchronized (notificationData) {

                    notificationData.add(data);
                }
                cur.moveToNext();

                Log.d("notification_db", "added notification " + data.title + ", type=" + data.type + ", authorid=" + data.authorid + "->COUNT=" + data.count
                        + " maxTime=" + Evaluator.df().format(data.time));

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Maps the current row by column name. count is read separately because rows without an "anz"
     * column make getColumnIndex return -1; when that read fails, count keeps its default.
     */
    @NonNull
    public NotificationData createNotificationData(Cursor cur) {
        NotificationData data = new NotificationData();

        data.notid = cur.getLong(cur.getColumnIndex("notificationid"));
        data.authorid = cur.getLong(cur.getColumnIndex("authorid"));
        data.username = cur.getString(cur.getColumnIndex("username"));
        data.challengeid = cur.getLong(cur.getColumnIndex("challengeid"));
        data.tipid = cur.getLong(cur.getColumnIndex("tipid"));
        data.friendid = cur.getLong(cur.getColumnIndex("friendid"));
        data.tipuser = cur.getString(cur.getColumnIndex("tipuser"));
        data.challengename = cur.getString(cur.getColumnIndex("challengename"));
        data.title = cur.getString(cur.getColumnIndex("title"));
        data.type = cur.getString(cur.getColumnIndex("type"));
        data.seen = cur.getInt(cur.getColumnIndex("seen"));
        data.content = cur.getString(cur.getColumnIndex("content"));
        data.metadata = cur.getString(cur.getColumnIndex("metadata"));
        data.time = new Date(cur.getLong(cur.getColumnIndex("time")));
        try {
            data.count = cur.getLong(cur.getColumnIndex("anz"));
        } catch(Exception ex) {

        }

        return data;
    }

    /**
     * For each notification, loads its ms row by msid and overrides the stored percentage with the
     * notification's. Rows of type 4 get their start date from the preference "start" + name,
     * where 0 means none. Each cursor is closed in finally, and a bad row ends only that
     * notification's loop.
     */
    public void loadNewTrophyData(Vector<MsNotification> nots) {
        newTrophyData.clear();
        for (MsNotification not : nots) {
            Cursor cur = DatabaseConnector
                    .getInstance(null, getDbName())
                    .get("select * from ms where msid == " + not.id);
            try {
                while (!cur.isAfterLast()) {
                    MsData ms = new MsData();
                    // Numeric columns are read as strings and parsed; a null value throws and ends
                    // this cursor's loop.
                    ms.setId(Integer.parseInt(cur.getString(cur        .getColumnIndex("msid"))));

                    ms.setLang(Integer.parseInt(cur.getString(cur
                            .getColumnIndex("mslang"))));

                    if (cur.getString(cur.getColumnIndex("mswish")) != null
                            && cur.getString(cur.getColumnIndex("mswish"))
                            .length() != 0) {
                        ms.setWish(Integer.parseInt(cur.getString(cur
                                .getColumnIndex("mswish"))));
                    } else {
                        ms.setWish(0);
                    }
                    ms.setPerc(Double.parseDouble(cur        .getString(cur.getColumnIndex("msperc"))));
                    ms.setName(cur.getString(cur
                            .getColumnIndex("msname")));
                    ms.setVal(cur.getString(cur
                            .getColumnIndex("msval")));
                    // Flag columns hold numbers; any nonzero value is true.
                    ms.notify25 = Integer            .parseInt(cur
                            .getString(cur.getColumnIndex("msnotify25"))) != 0;
                    ms.notify50 = Integer            .parseInt(cur
                            .getString(cur.getColumnIndex("msnotify50"))) != 0;
                    ms.notify75 = Integer            .parseInt(cur
                            .getString(cur.getColumnIndex("msnotify75"))) != 0;
                    ms.notify100 = Integer           .parseInt(cur
                            .getString(cur.getColumnIndex("msnotify100"))) != 0;
                    ms.fb50 = Integer.parseInt(cur  .getString(cur.getColumnIndex("msfb50"))) != 0;
                    ms.fb100 = Integer          .parseInt(cur.getString(cur
                            .getColumnIndex("msfb100"))) != 0;
                    ms.gp100 = Integer          .parseInt(cur.getString(cur
                            .getColumnIndex("msgp100"))) != 0;
                    ms.type = Integer               .parseInt(cur.getString(cur
                            .getColumnIndex("mstype")));

                    // The notification's perc replaces the value read from the table.
                    ms.perc = not.perc;

                    if (ms.type == 4) {
                        if (this.getMainActivity() != null) {
                            SharedPreferences settings = this              .getMainActivity()
                                    .getSharedPreferences(
                                            "WutPreferences", 0);
                            // For example, a row named "X" reads "startX"; a stored 0 or a missing
                            // key gives a null start.
                            long ld = settings.getLong("start"
                                    + ms.name, 0L);
                            ms.start = ld == 0L ? null                    : new Date(ld);
                        } else {
                            ms.start = null;
                        }
                    }

                    // The image bytes are kept as stored; decoding is left to whoever reads
                    // imgData.
                    byte[] blob = cur     .getBlob(cur.getColumnIndex("msimg"));
                    ms.imgData = blob;

                    newTrophyData.add(ms);
                    Log.i("loadMsData", "added: " + ms.name + "("  + ms.id + ")");
                    cur.moveToNext();
                }
            } catch (Exception ex) {
                Log.e("loadMsData", ex.getMessage());
            } finally {
                cur.close();
            }

        }
    }



    /**
     * Trophy rows for the latest notifications, rebuilt by loadNewTrophyData.
     */
    private ArrayList<Item> newTrophyData = new ArrayList<Item>();

    public ArrayList<Item> getNewTrophyData() {
        return newTrophyData;
    }

    /**
     * Loads every mstype 4 row, highest msperc first, into customTrophyData and csData. Unlike the
     * other ms loaders, no language filter applies. Start dates come from the "start" + name
     * preference.
     */
    public void loadCustomData() {
        customTrophyData.clear();
        csData.removeAllElements();
        Cursor cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select * from ms where mstype == 4 order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setId(Integer.parseInt(cur   .getString(cur.getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur.getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish")).length() != 0) {
                    ms.setWish(Integer.parseInt(cur.getString(cur
                            .getColumnIndex("mswish"))));
                } else {
                    ms.setWish(0);
                }
                ms.setPerc(Double.parseDouble(cur        .getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur
                        .getColumnIndex("msname")));
                ms.setVal(cur.getString(cur
                        .getColumnIndex("msval")));
                ms.notify25 = Integer.parseInt(cur       .getString(cur
                        .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer.parseInt(cur        .getString(cur
                        .getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer.parseInt(cur        .getString(cur
                        .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer        .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur
                        .getString(cur.getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msgp100"))) != 0;
                ms.type = Integer       .parseInt(cur.getString(cur.getColumnIndex("mstype")));

                if (ms.type == 4) {
                    if (this.getMainActivity() != null) {
                        SharedPreferences settings = this       .getMainActivity()
                                .getSharedPreferences( "WutPreferences", 0);
                        long ld = settings.getLong("start"  + ms.name, 0L);
                        ms.start = ld == 0L ? null : new Date(ld);
                    } else {
                        ms.start = null;
                    }

                }

                byte[] blob = cur  .getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                // Both collections hold the same objects, one as an Item list and one as a Vector,
                // read by getListedCustom and getCustomData.
                customTrophyData.add(ms);
                csData.add(ms);
                Log.i("loadMsData", "added: " + ms.name + "(" + ms.id + ")");
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("loadMsData", ex.getMessage());
        } finally {
            cur.close();
        }
    }

    private ArrayList<Item> customTrophyData = new ArrayList<Item>();


    public ArrayList<Item> getListedCustom() {
        return customTrophyData;
    }

    public static class Version {
        public static final int FREE = 0;
        public static final int PAID = 1;
    }

    /**
     * Runs "select * from ms <where> order by msperc desc" and maps each row. A German default
     * locale appends " and mslang == 49", any other locale " and mslang == 1"; for example, "where
     * mstype == 6" becomes "where mstype == 6 and mslang == 1" on an English device. Only the
     * exact string "where mstype == 2" is left unfiltered. Type 2 rows get a start date from
     * preferences.
     */
    public Vector<MsData> loadMsDataWhere(String where) {

        Vector<MsData> data = new Vector<MsData>();
        Locale l = Locale.getDefault();
        String lang = "";

        if (l.getLanguage().equals("de")) {
            lang = " and mslang == 49";
        } else {
            lang = " and mslang == 1";
        }
        // The comparison is exact, so "where mstype == 2 " with a trailing space would still get
        // the language clause.
        if (!where.equals("where mstype == 2"))
            where = where + lang;
        Cursor cur = DatabaseConnector
                .getInstance(null, getDbName())
                .get("select * from ms " + where
                        + " order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setId(Integer.parseInt(cur.getString(cur.getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur
                        .getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish"))
                        .length() != 0) { ms.setWish(Integer.parseInt(cur.getString(cur
                        .getColumnIndex("mswish")))); } else {
                    ms.setWish(0);
                }
                ms.setPerc(Double.parseDouble(cur
                        .getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur .getColumnIndex("msname")));
                ms.setVal(cur.getString(cur.getColumnIndex("msval")));
                ms.notify25 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer  .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer     .parseInt(cur.getString(cur
                        .getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer   .parseInt(cur.getString(cur
                        .getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer   .parseInt(cur.getString(cur
                        .getColumnIndex("msgp100"))) != 0;
                ms.type = Integer .parseInt(cur.getString(cur     .getColumnIndex("mstype")));

                // Only type 2 rows get a start date here, read from "start" + name, with 0 meaning
                // none.
                if (ms.type == 2) {
                    if (this.getMainActivity() != null) {
                        SharedPreferences settings       = this.getMainActivity().getSharedPreferences("WutPreferences", 0);
                        long ld = settings.getLong("start" + ms.name, 0L);
                        ms.start = ld == 0L ? null : new Date(ld);
                    } else {
                        ms.start = null;
                    }
                }
                byte[] blob = cur.getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                data.add(ms);
                Log.i("loadMsData", "added: " + ms.name + "(" + ms.id + ")");
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("loadMsData", ex.getMessage());
        } finally {
            cur.close();
        }
        return data;
    }

    /**
     * Loads trophy rows that are neither type 3 nor type 4, for the device language, into a new
     * vector with ctx set on each. The language clause is not parenthesized, so SQL precedence
     * reads it as "(mstype != 3 and mstype != 4 and mslang == 49) or mslang == 0", and rows with
     * mslang 0 pass whatever their type. The type check below then removes type 4 rows among them.
     */
    public Vector<MsData> loadMsData(Context ctx,
                                                     DatabaseConnector db) {
        Vector<MsData> data = new Vector<MsData>();

        Locale l = Locale.getDefault();
        String lang = "";

        // German devices select mslang 49 and all others 1, each together with mslang 0.
        if (l.getLanguage().equals("de")) {
            lang = " and mslang == 49 or mslang == 0";
        } else {
            lang = " and mslang == 1 or mslang == 0";
        }

        Cursor cur = db.get("select * from ms where mstype != 3 and mstype != 4"+lang+" order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setCtx(ctx);
                ms.setId(Integer.parseInt(cur.getString(cur     .getColumnIndex("msid"))));


                ms.setLang(Integer.parseInt(cur  .getString(cur .getColumnIndex("mslang"))));


                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish")) .length() != 0) {
                    ms.setWish(Integer.parseInt(cur.getString(cur .getColumnIndex("mswish"))));
                } else {
                    ms.setWish(0);
                }


                ms.setPerc(Double.parseDouble(cur
                        .getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur .getColumnIndex("msname")));
                ms.setVal(cur.getString(cur.getColumnIndex("msval")));
                ms.notify25 = Integer.parseInt(cur .getString(cur
                        .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer                .parseInt(cur
                        .getString(cur.getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer  .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer  .parseInt(cur.getString(cur                            .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur.getString(cur
                        .getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer  .parseInt(cur.getString(cur
                        .getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msgp100"))) != 0;
                ms.type = Integer  .parseInt(cur.getString(cur .getColumnIndex("mstype")));

                if (ms.type == 2) {
                    if (this.getMainActivity() != null) {
                        SharedPreferences settings = this   .getMainActivity() .getSharedPreferences("WutPreferences", 0);
                        long ld = settings.getLong("start" + ms.name, 0L);
                        ms.start = ld == 0L ? null : new Date(ld);
                    } else {
                        ms.start = null;
                    }

                }

                byte[] blob = cur  .getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                // Drops type 4 rows that reached the result through the mslang 0 branch of the
                // query.
                if (ms.type != 4) {
                    data.add(ms);
                    Log.i("loadMsData", "added: " + ms.name + "("  + ms.id + ")");
                }
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("loadMsData", ex.getMessage());
        } finally {
            cur.close();
        }
        return data;
    }

    /**
     * Runs the same query as loadMsData(Context, DatabaseConnector), but fills the shared msData
     * vector through getInstance and then rebuilds the listed rows with loadMsDataForList. No
     * context is set on the rows.
     */
    public void loadMsData() {
        Locale l = Locale.getDefault();
        String lang = "";

        if (l.getLanguage().equals("de")) {
            lang = " and mslang == 49 or mslang == 0";
        } else {
            lang = " and mslang == 1 or mslang == 0";
        }

        for (int i = 0; i < msData.size(); i++) {
            msData.remove(i);
        }

        msData.removeAllElements();

        Cursor cur = DatabaseConnector.getInstance(null, getDbName())
                .get("select * from ms where mstype != 3 and mstype != 4" + lang + " order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setId(Integer.parseInt(cur.getString(cur.getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur.getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish")).length() != 0) {
                    ms.setWish(Integer.parseInt(cur.getString(cur.getColumnIndex("mswish"))));
                } else {
                    ms.setWish(0);
                }
                ms.setPerc(Double.parseDouble(cur.getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur.getColumnIndex("msname")));
                ms.setVal(cur.getString(cur.getColumnIndex("msval")));
                ms.notify25 = Integer.parseInt(cur.getString(cur.getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer.parseInt(cur.getString(cur.getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer.parseInt(cur.getString(cur.getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer.parseInt(cur.getString(cur.getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur.getString(cur.getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer.parseInt(cur.getString(cur.getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer.parseInt(cur.getString(cur.getColumnIndex("msgp100"))) != 0;
                ms.type = Integer.parseInt(cur.getString(cur.getColumnIndex("mstype")));

                if (ms.type == 2) {
                    if (this.getMainActivity() != null) {
                        SharedPreferences settings = this.getMainActivity().getSharedPreferences("WutPreferences", 0);
                        long ld = settings.getLong("start" + ms.name, 0L);
                        ms.start = ld == 0L ? null : new Date(ld);
                    } else {
                        ms.start = null;
                    }
                }

                byte[] blob = cur.getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                if (ms.type != 4) {
                    getInstance().getMsdata().add(ms);
                    Log.i("loadMsData", "added: " + ms.name + "(" + ms.id + ")");
                }
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("loadMsData", ex.getMessage());
        } finally {
            cur.close();
        }
        // Runs after the finally, so the listed rows are rebuilt even when reading failed halfway.
        loadMsDataForList();
    }

    /**
     * Loads rows of mstype 1 or 4 whose language is the device's (49 for German, 1 otherwise) or
     * 0, highest percentage first. Here the language clause is parenthesized, so it applies to
     * both types. Also reads the mstw100 flag, which the other ms loaders skip.
     */
    public Vector<MsData> loadNearestMsData(Context ctx,
                                                     DatabaseConnector db) {
        Vector<MsData> data = new Vector<MsData>();

        Locale l = Locale.getDefault();
        String lang = "";

        if (l.getLanguage().equals("de")) {
            lang = " and (mslang == 49 or mslang == 0)";
        } else {
            lang = " and (mslang == 1 or mslang == 0)";
        }

        Cursor cur = db
                .get("select * from ms where (mstype == 1 or mstype == 4)"+lang+" order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setCtx(ctx);
                ms.setId(Integer.parseInt(cur.getString(cur.getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur   .getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish")) .length() != 0) {
                    ms.setWish(Integer.parseInt(cur.getString(cur.getColumnIndex("mswish"))));
                } else {
                    ms.setWish(0);
                }
                ms.setPerc(Double.parseDouble(cur.getString(cur.getColumnIndex("msperc"))));

                ms.setName(cur.getString(cur.getColumnIndex("msname")));

                ms.setVal(cur.getString(cur.getColumnIndex("msval")));

                ms.notify25 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer .parseInt(cur .getString(cur
                        .getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer .parseInt(cur.getString(cur
                        .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur.getString(cur.getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer   .parseInt(cur.getString(cur .getColumnIndex("msfb100"))) != 0;
                ms.tw100 = Integer   .parseInt(cur.getString(cur .getColumnIndex("mstw100"))) != 0;
                ms.gp100 = Integer  .parseInt(cur.getString(cur  .getColumnIndex("msgp100"))) != 0;
                ms.type = Integer  .parseInt(cur.getString(cur   .getColumnIndex("mstype")));

                if (ms.type == 2) {
                    if (this.getMainActivity() != null) {
                        SharedPreferences settings = this   .getMainActivity()                    .getSharedPreferences( "WutPreferences", 0);
                        long ld = settings.getLong("start" + ms.name, 0L);
                        ms.start = ld == 0L ? null : new Date(ld);
                    } else {
                        ms.start = null;
                    }
                }

                byte[] blob = cur.getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                data.add(ms);

                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("loadMsData", ex.getMessage());
        } finally {
            cur.close();
        }
        return data;
    }

    /**
     * Loads mstype 3 rows for the device language (49 or 1, without mslang 0 rows), highest
     * percentage first, with ctx set on each. No start date is read for these rows.
     */
    public Vector<MsData> loadHealthData(Context ctx,
                                                     DatabaseConnector db) {
        Vector<MsData> data = new Vector<MsData>();

        Locale l = Locale.getDefault();
        String lang = "";

        if (l.getLanguage().equals("de")) {
            lang = " and mslang == 49";
        } else {
            lang = " and mslang == 1";
        }

        Cursor cur = db
                .get("select * from ms where mstype == 3"+lang+" order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setCtx(ctx);
                ms.setId(Integer.parseInt(cur.getString(cur   .getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur.getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish")) .length() != 0) { ms.setWish(Integer.parseInt(cur.getString(cur
                        .getColumnIndex("mswish")))); } else {
                    ms.setWish(0);
                }

                ms.setPerc(Double.parseDouble(cur   .getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur .getColumnIndex("msname")));
                ms.setVal(cur.getString(cur
                        .getColumnIndex("msval")));
                ms.notify25 = Integer.parseInt(cur .getString(cur .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer.parseInt(cur               .getString(cur .getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer .parseInt(cur    .getString(cur  .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer .parseInt(cur               .getString(cur  .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur      .getString(cur .getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer.parseInt(cur          .getString(cur   .getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer     .parseInt(cur  .getString(cur        .getColumnIndex("msgp100")))  != 0;
                ms.type = Integer.parseInt(cur    .getString(cur .getColumnIndex("mstype")));
                byte[] blob = cur    .getBlob(cur   .getColumnIndex("msimg"));
                ms.imgData = blob;

                data.add(ms);

                Log.i("loadMsData", "added: " + ms.name + "("  + ms.id + ")");
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("heData", ex.getMessage());
        } finally {
            cur.close();
        }
        return data;
    }

    /**
     * Logs id, name, language, type and percentage of every ms row under the "erfolge" tag; errors
     * end the loop silently.
     */
    public void printTrophyIds() {
        Cursor cur = DatabaseConnector.getInstance(null,
                getDbName()).get("select * from ms");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setId(Integer.parseInt(cur.getString(cur
                        .getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur.getString(cur .getColumnIndex("mslang"))));
                ms.setName(cur.getString(cur.getColumnIndex("msname")));

                Log.d("erfolge", ms.getId() + " - "
                        + ms.getName() + " - lang="
                        + ms.getLang()
                        + " - type "
                        + Integer               .parseInt(cur.getString(cur               .getColumnIndex("mstype"))) + " perc = " + cur.getString(cur                          .getColumnIndex("msperc")));
                cur.moveToNext();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs the same query as loadHealthData(Context, DatabaseConnector), but fills the shared
     * heData vector used by getHeData and getHeDataItem.
     */
    public void loadHealthData() {

        for (int i = 0; i < heData.size(); i++) {
            heData.remove(i);
        }

        heData.removeAllElements();

        Locale l = Locale.getDefault();
        String lang = "";

        if (l.getLanguage().equals("de")) {
            lang = " and mslang == 49";
        } else {
            lang = " and mslang == 1";
        }

        Cursor cur = DatabaseConnector.getInstance(null,
                getDbName()).get(
                "select * from ms where mstype == 3" + lang
                        + " order by msperc desc");
        try {
            while (!cur.isAfterLast()) {
                MsData ms = new MsData();
                ms.setId(Integer.parseInt(cur.getString(cur.getColumnIndex("msid"))));

                ms.setLang(Integer.parseInt(cur.getString(cur.getColumnIndex("mslang"))));

                if (cur.getString(cur.getColumnIndex("mswish")) != null
                        && cur.getString(cur.getColumnIndex("mswish"))
                        .length() != 0) {
                    ms.setWish(Integer.parseInt(cur   .getString(cur  .getColumnIndex("mswish"))));
                } else {
                    ms.setWish(0);
                }
                ms.setPerc(Double.parseDouble(cur     .getString(cur.getColumnIndex("msperc"))));
                ms.setName(cur.getString(cur.getColumnIndex("msname")));
                ms.setVal(cur.getString(cur.getColumnIndex("msval")));
                ms.notify25 = Integer.parseInt(cur          .getString(cur             .getColumnIndex("msnotify25"))) != 0;
                ms.notify50 = Integer.parseInt(cur           .getString(cur                          .getColumnIndex("msnotify50"))) != 0;
                ms.notify75 = Integer.parseInt(cur               .getString(cur                      .getColumnIndex("msnotify75"))) != 0;
                ms.notify100 = Integer .parseInt(cur              .getString(cur             .getColumnIndex("msnotify100"))) != 0;
                ms.fb50 = Integer.parseInt(cur    .getString(cur     .getColumnIndex("msfb50"))) != 0;
                ms.fb100 = Integer  .parseInt(cur    .getString(cur                     .getColumnIndex("msfb100"))) != 0;
                ms.gp100 = Integer .parseInt(cur      .getString(cur                        .getColumnIndex("msgp100"))) != 0;
                ms.type = Integer.parseInt(cur
                        .getString(cur.getColumnIndex("mstype")));
                byte[] blob = cur.getBlob(cur.getColumnIndex("msimg"));
                ms.imgData = blob;

                heData.add(ms);

                Log.i("loadMsData", "added: " + ms.name + "("                        + ms.id + ")");
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("heData", ex.getMessage());
        } finally {
            cur.close();
        }
    }

    /**
     * Saved list states, stored and returned exactly as given.
     */
    private Parcelable tipNewestState, tipBestState, tipFavState,
            onlineUsersState, friendlistState, ignoreListState;




    /**
     * Set by setMainActivity. Many methods read preferences and the package name through it and
     * throw NullPointerException while it is null.
     */
    private MainActivity mainActivity;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(final MainActivity act) {
        this.mainActivity = act;
    }

    /**
     * Fills the shared CigData in place from the first cigp row; an empty table leaves it
     * unchanged. timepercig defaults to 5 when null, autopostfb is true for 1, pricecreate goes
     * through stringToDate, and automail comes from the "automail" preference, default true.
     * Errors are logged, and the cursor is closed in finally.
     */
    public void loadCigData(Context ctx, String dbName) {

        CigData cd;

        cd = getInstance().getCigData();

        Cursor cur = DatabaseConnector.getInstance(ctx, dbName).get(
                "select * from cigp");
        try {
            // Only the first row is read; the table is treated as a single settings record.
            if (!cur.isAfterLast()) {
                cd.setCigCount(Integer.parseInt(cur.getString(cur.getColumnIndex("cigcount"))));
                cd.setPrice(Double.parseDouble(cur.getString(cur.getColumnIndex("price"))));
                cd.setConsumption(Integer.parseInt(cur.getString(cur
                        .getColumnIndex("cigperday"))));
                cd.fbToken = cur.getString(cur.getColumnIndex("fbtoken"));
                // A null column gives 5; a non-numeric one throws and stops the remaining fields.
                cd.timepercig = cur         .getString(cur.getColumnIndex("timepercig")) != null         ? Integer        .parseInt(cur    .getString(cur.getColumnIndex("timepercig")))         : 5;
                cd.nachkommastellen = Integer           .parseInt(cur.getString(cur          .getColumnIndex("nachkommastellen")));
                cd.webspace = cur.getString(cur.getColumnIndex("webspace"));
                cd.waehrung = cur .getString(cur.getColumnIndex("waehr"));
                cd.amazonFieldName = cur               .getString(cur .getColumnIndex("amazonFieldName"));
                cd.amazonId = cur.getString(cur.getColumnIndex("amazonId"));
                cd.dateFormatString = cur      .getString(cur.getColumnIndex("df"));
                int autopost = Integer               .parseInt(cur       .getString(cur  .getColumnIndex("autopostfb")));
                cd.autopostfb = autopost == 1 ? true : false;
                cd.notfall = cur.getString(cur.getColumnIndex("notfall"));
                String str = "";
                // A null pricecreate becomes "", which skips date parsing and keeps the previous
                // date on the shared object.
                if (cur.getString(cur.getColumnIndex("pricecreate")) != null) {
                    str = cur.getString(cur.getColumnIndex("pricecreate"));
                } else {
                    str = "";
                }
                if (str.length() > 0) {
                    try {
                        // stringToDate returns null for unknown formats, so an unrecognised string
                        // passes null to setDate.
                        cd.setDate(getInstance().stringToDate(str));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Needs setMainActivity; otherwise this line throws and automail is not updated.
                boolean allowed = getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0).getBoolean("automail", true);
                cd.automail = allowed;
            }
        } catch (Exception ex) {
            Log.e("loadData", ex.getMessage());

        } finally {
            cur.close();
        }

    }

    /**
     * Reads the first cigp row into a fresh CigData and returns it, leaving the shared one alone.
     * Errors are swallowed and the fields parsed so far are kept; closing the cursor is guarded as
     * well.
     */
    public CigData loadCigData(Context ctx, DatabaseConnector db) {
        CigData cd = new CigData();
        Cursor cur = db.get("select * from cigp");
        try {
            if (!cur.isAfterLast()) {
                cd.setCigCount(Integer.parseInt(cur.getString(cur         .getColumnIndex("cigcount"))));
                cd.setPrice(Double.parseDouble(cur        .getString(cur  .getColumnIndex("price"))));
                cd.setConsumption(Integer.parseInt(cur        .getString(cur     .getColumnIndex("cigperday"))));
                cd.fbToken = cur.getString(cur.getColumnIndex("fbtoken"));
                cd.timepercig = cur .getString(cur     .getColumnIndex("timepercig")) != null   ? Integer                .parseInt(cur    .getString(cur      .getColumnIndex("timepercig"))) : 5;
                cd.nachkommastellen = Integer                .parseInt(cur            .getString(cur  .getColumnIndex("nachkommastellen")));
                cd.webspace = cur.getString(cur     .getColumnIndex("webspace"));
                cd.waehrung = cur  .getString(cur  .getColumnIndex("waehr"));
                cd.amazonFieldName = cur         .getString(cur .getColumnIndex("amazonFieldName"));
                cd.amazonId = cur.getString(cur.getColumnIndex("amazonId"));
                cd.dateFormatString = cur .getString(cur.getColumnIndex("df"));
                int autopost = Integer           .parseInt(cur   .getString(cur .getColumnIndex("autopostfb")));
                cd.autopostfb = autopost == 1 ? true : false;
                cd.notfall = cur.getString(cur
                        .getColumnIndex("notfall"));
                String str = "";
                if (cur.getString(cur.getColumnIndex("pricecreate")) != null) {
                    str = cur        .getString(cur.getColumnIndex("pricecreate"));
                } else {
                    str = "";
                }
                if (str.length() > 0) {
                    try {
                        cd.setDate(getInstance()       .stringToDate(str));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                boolean allowed = getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0).getBoolean("automail", true);
                cd.automail = allowed;
            }
        } catch (Exception ex) {
        } finally {
            try {
                cur.close();
            } catch (Exception ex2) {
            }
        }
        return cd;
    }

    /**
     * Same as loadCigData(Context, String), using getDbName() as the database argument.
     */
    public void loadCigData(Context ctx) {

        CigData cd;

        cd = getInstance().getCigData();

        Cursor cur = DatabaseConnector.getInstance(ctx, getDbName()).get(
                "select * from cigp");
        try {
            if (!cur.isAfterLast()) {
                cd.setCigCount(Integer.parseInt(cur.getString(cur.getColumnIndex("cigcount"))));
                cd.setPrice(Double.parseDouble(cur.getString(cur.getColumnIndex("price"))));
                cd.setConsumption(Integer.parseInt(cur.getString(cur         .getColumnIndex("cigperday"))));
                cd.fbToken = cur.getString(cur.getColumnIndex("fbtoken"));
                cd.timepercig = cur    .getString(cur .getColumnIndex("timepercig")) != null         ? Integer      .parseInt(cur     .getString(cur        .getColumnIndex("timepercig"))) : 5;
                cd.nachkommastellen = Integer .parseInt(cur      .getString(cur.getColumnIndex("nachkommastellen")));
                cd.webspace = cur.getString(cur.getColumnIndex("webspace"));
                cd.waehrung = cur            .getString(cur.getColumnIndex("waehr"));
                cd.amazonFieldName = cur        .getString(cur       .getColumnIndex("amazonFieldName"));
                cd.amazonId = cur           .getString(cur.getColumnIndex("amazonId"));
                cd.dateFormatString = cur.getString(cur.getColumnIndex("df"));
                int autopost = Integer .parseInt(cur .getString(cur               .getColumnIndex("autopostfb")));
                cd.autopostfb = autopost == 1 ? true : false;
                cd.notfall = cur.getString(cur    .getColumnIndex("notfall"));
                String str = "";
                if (cur      .getString(cur.getColumnIndex("pricecreate")) != null) {
                    str = cur        .getString(cur.getColumnIndex("pricecreate"));
                } else {
                    str = "";
                }
                if (str.length() > 0) {
                    try {
                        cd.setDate(getInstance().stringToDate(str));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                boolean allowed = getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0).getBoolean("automail", true);                cd.automail = allowed;
            }
        } catch (Exception ex) {
            Log.e("loadData", ex.getMessage());
        } finally {
            cur.close();
        }
    }

    // parsing date
    public Date stringToDate(String str) {
        // Picks the parser by separator. Strings containing "-" use Evaluator.dfus; on non-German
        // devices a failure retries with "yyyy-MM-dd hh:mm a" in English. Strings containing "."
        // use Evaluator.df. A string with neither separator returns null. Any failure falls back
        // to the default-locale date instance and returns null if that fails too.
        Locale l = Locale.getDefault();
        String la = l.getLanguage();
        try {
            // A string holding both "-" and "." takes the "-" branch.
            if (la.equals("de") && str.contains("-")) {
                return Evaluator.dfus.parse(str);
            } else if (!la.equals("de") && str.contains("-")) {
                try {
                    return Evaluator.dfus.parse(str);
                } catch (Exception ex) {
                    // 12-hour pattern with an am/pm marker after the time, parsed with English
                    // names.
                    SimpleDateFormat dfus = new SimpleDateFormat(
                            "yyyy-MM-dd hh:mm a", Locale.ENGLISH);
                    str = str.toLowerCase().replace("am", "am")
                            .replace("pm", "pm");
                    return dfus.parse(str);
                }
            } else if (la.equals("de") && str.contains(".")) {
                // Both locale branches for "." use the same format, so the locale does not matter
                // here.
                return Evaluator.df.parse(str);
            } else if (!la.equals("de") && str.contains(".")) {
                return Evaluator.df.parse(str);
            }
        } catch (Exception ex) {
            // getDateInstance uses the default style and default locale, so the fallback accepts
            // only that locale's date form.
            DateFormat format = SimpleDateFormat.getDateInstance();

            try {
                return format.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads the URL line by line with the platform default charset and returns the lines, without
     * terminators, as an Object array. For network URLs this blocks, and Android rejects network
     * access on the main thread.
     */
    public Object[] readFileURL(URL url) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                url.openStream()));
        String inputLine;
        ArrayList<String> list = new ArrayList<String>();
        while ((inputLine = in.readLine()) != null)
        {
            list.add(inputLine);
        }

        in.close();

        // An empty response gives an empty array.
        return list.toArray();
    }


    /**
     * Reads the whole response, prefixing each line with "\n": lines "a" and "b" give "\na\nb",
     * which starts with a newline and has no trailing one. Blocks like readFileURL.
     */
    public String readHtml(URL url) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                url.openStream()));
        String inputLine;
        StringBuffer str = new StringBuffer();
        ArrayList<String> list = new ArrayList<String>();
        while ((inputLine = in.readLine()) != null)
        {
            str.append("\n" + inputLine);
        }
        in.close();
        return str.toString();
    }

    public Vector<MsData> getHeData() {
        return heData;
    }

    /**
     * Returns a new list holding the current heData entries; changes to the list do not affect
     * heData.
     */
    public ArrayList<Item> getHeDataItem() {
        ArrayList<Item> it = new ArrayList<Item>();

        for (int i = 0; i < heData.size(); i++) {
            it.add(heData.get(i));
        }
        return it;
    }

    /**
     * Returns a new list of the current userTips, typed as Item.
     */
    public ArrayList<Item> getUserDataItem() {
        ArrayList<Item> it = new ArrayList<Item>();

        for (int i = 0; i < userTips.size(); i++) {
            it.add(userTips.get(i));
        }
        return it;
    }

    public void setHeData(Vector<MsData> heData) {
        this.heData = heData;
    }

    /**
     * The same mstype 4 rows as customTrophyData, held as a Vector and returned by getCustomData.
     */
    private Vector<MsData> csData = new Vector<MsData>();
    /**
     * Rows collected by loadMsDataForList, in display order.
     */
    private ArrayList<Item> listedMsData = new ArrayList<Item>();

    public ArrayList<Item> getListedMsData() {
        return listedMsData;
    }

    public void setListedMsData(ArrayList<Item> listedMsData) {
        this.listedMsData = listedMsData;
    }

    private ArrayList<Item> newTipData = new ArrayList<Item>();

    private ArrayList<Item> allTipData = new ArrayList<Item>();

    private ArrayList<Item> ownTipData = new ArrayList<Item>();

    private ArrayList<Item> bestTipData = new ArrayList<Item>();



    /**
     * Typed lists shown by the tab screens; loadTipDataForList clears and refills the newest, best
     * and favourite ones.
     */
    private ArrayList<TipData> newTipDataAdapter = new ArrayList<TipData>();

    private ArrayList<TipData> allTipDataAdapter = new ArrayList<TipData>();

    private ArrayList<TipData> ownTipDataAdapter = new ArrayList<TipData>();

    private ArrayList<TipData> bestTipDataAdapter = new ArrayList<TipData>();
    private ArrayList<UserData> ignoresAdapter = new ArrayList<UserData>();
    private ArrayList<UserData> friendsAdapter = new ArrayList<UserData>();

    /**
     * Each vector is paired with a key map (mapUserTips, mapArchiveTips) that rejects duplicate
     * tip keys during loading.
     */
    private Vector<TipData> userTips = new Vector<TipData>(), archiveTips = new Vector<TipData>();

    private TreeMap<String, TipData> mapUserTips = new TreeMap<String, TipData>(),
            mapArchiveTips = new TreeMap<String, TipData>();

    public synchronized Vector<TipData> getUserTips() {
        return userTips;
    }

    public synchronized Vector<TipData> getArchvieTips() {
        return archiveTips;
    }

    public void setUserTips(Vector<TipData> userTips) {
        this.userTips = userTips;
    }

    /**
     * Reached through getUserComments and setUserComments and emptied by clearComments.
     */
    private Vector<CommentData> userComments = new Vector<CommentData>();

    /**
     * Caps returned by the two getters near the top of the class.
     */
    private int maxOwnErfolgeLite = 3;
    private int maxLoadAmazonErfolgeLite = 1;

    public Vector<MsData> getCustomData() {
        return csData;
    }

    public void setTipDetailInfo(Detail info) {
        this.tipDetailInfo = info;
    }

    /**
     * Detail screen registered through setTipDetailInfo; public, so other code can also read it
     * directly.
     */
    public Detail tipDetailInfo;


    /**
     * Replaces "_curr_" with the configured currency. For names containing "format(", it reads the
     * number between the first "(" and the first ")" as minutes. Exactly 60, 480 (8 * 60), 10080
     * (7 * 24 * 60), 40320 (4 * 7 * 24 * 60) or 525600 (365 * 24 * 60) replaces the whole name
     * with a fixed string resource; for example, "format(480)" yields R.string.durchatmen8h. Any
     * other number keeps the name.
     */
    public static String convertName(String name) {
        // String.replace throws NullPointerException when waehrung is null, so loadCigData has to
        // have filled the currency first.
        String convert = name.replace("_curr_",
                getInstance().getCigData().waehrung);
        if (convert.contains("format(")) {
            // A non-numeric value between the brackets throws NumberFormatException to the caller.
            int minutes = Integer.parseInt(convert.substring(convert
                    .indexOf("(") + 1, convert.indexOf(")")));
            if (minutes == 60) {
                convert = TU.acc()
                        .text(R.string.durchatmen1h);
            } else if (minutes == 8 * 60) {
                convert = TU.acc()
                        .text(R.string.durchatmen8h);
            } else if (minutes == 7 * 24 * 60) {
                convert = TU.acc()
                        .text(R.string.durchatmen1w);
            } else if (minutes == 4 * 7 * 24 * 60) {
                convert = TU.acc()
                        .text(R.string.durchatmen1m);
            } else if (minutes == 365 * 24 * 60) {
                convert = TU.acc()
                        .text(R.string.durchatmen1y);
            }
        }
        return convert;
    }

    /**
     * Calendar database handle, reached through getCalendarDB and setCalendarDB.
     */
    private SQLiteDatabase calendarDB;

    /**
     * Needs a stored start date on the shared CigData; without one it shows the no-data dialog.
     * Otherwise it lists the device calendars by name. On a pick, it inserts an event at
     * ms.neededms with start equal to end and an alarm flag, then a reminder 5 minutes ahead. Any
     * exception before the dialog appears is reported through showMessage.
     */
    public void makeCalendarEntry(final Activity act, final MsData ms, View view) {
        try {
            if (DataModule.getInstance().getCigData().getDate() != null) {
                String[] projection = { "_id", "name" };

                Uri calendars = Uri.parse(getCalendarURI());

                // cals maps calendar id to name, sorted by id as text; rev maps name back to id.
                final TreeMap<String,String> cals = new TreeMap<String, String>();
                final TreeMap<String,String> rev = new TreeMap<String, String>();

                Cursor managedCursor = act.managedQuery(calendars, projection,
                        null, null, null);

                if (managedCursor.moveToFirst()) {

                    String calName;
                    String calId;

                    int nameColumn = managedCursor.getColumnIndex("name");
                    int idColumn = managedCursor.getColumnIndex("_id");

                    do {
                        calName = managedCursor.getString(nameColumn);
                        calId = managedCursor.getString(idColumn);
                        cals.put(calId, calName);
                        // Two calendars with the same name both appear in the dialog, but rev
                        // keeps the last id read for that name, so either choice inserts into that
                        // one.
                        rev.put(calName,calId);

                    } while (managedCursor.moveToNext());

                }
                CharSequence[] items = new CharSequence[cals.size()];

                for (int i = 0; i < cals.size(); i++) {

                    // Dialog items follow cals' id order, which the click handler relies on when
                    // it indexes the same values array.
                    items[i] = cals.values().toArray()[i].toString();

                }

                final ContentResolver cr = act.getContentResolver();

                AlertDialog.Builder builder = new AlertDialog.Builder(act);

                builder.setTitle(TU.acc()
                        .text(R.string.calendar));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Maps the tapped position back to an id through the name, so the lookup
                        // depends on names being unique, as described above.
                        String id = rev.get(cals.values().toArray()[item].toString());

                        ContentValues cv = new ContentValues();
                        cv.put("calendar_id", id);
                        cv.put("title", convertName(ms.getName()));
                        cv.put("dtstart",
                                ms.neededms);
                        // dtstart and dtend are both neededms, so the event has no length.
                        cv.put("hasAlarm", 1);
                        cv.put("dtend",
                                ms.neededms);
                        try {
                            // eventTimezone is added only from API level 7; the SDK string is
                            // parsed each time.
                            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 7) {
                                cv.put("eventTimezone", TimeZone.getDefault()
                                        .getID());
                            }
                        } catch (Exception ex) {

                        }

                        Uri newEvent;
                        // API level 7 and below use the legacy calendar provider authority; later
                        // releases use com.android.calendar.
                        if (Integer.parseInt(android.os.Build.VERSION.SDK) <= 7) {
                            newEvent = cr.insert(
                                    Uri.parse("content://calendar/events"), cv);
                        } else {
                            newEvent = cr
                                    .insert(Uri
                                            .parse("content://com.android.calendar/events"),
                                            cv);
                        }
                        // add event alarm
                        if (newEvent != null) {
                            // The new event's id is the last path segment of the returned URI; the
                            // reminder below is attached to it.
                            long lid = Long.parseLong(newEvent
                                    .getLastPathSegment());

                            ContentValues values = new ContentValues();
                            values.put("event_id", lid);
                            values.put("method", 1);
                            // The reminder fires 5 minutes before the event; the method value is
                            // stored as given.
                            values.put("minutes", 5);

                            if (Integer.parseInt(android.os.Build.VERSION.SDK) <= 7) {
                                cr.insert(
                                        Uri.parse("content://calendar/reminders"),
                                        values);
                            } else {
                                cr.insert(Uri
                                        .parse("content://com.android.calendar/reminders"),
                                        values);
                            }
                        }

                        showMessage(act, TU.acc()
                                .text(R.string.calendarok), 3000);

                        // Closes the dialog after the inserts; the confirmation has already been
                        // posted to the UI thread.
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Utils.showNoCigDataDlg(act, view);
            }
        } catch (Exception ex) {
            showMessage(act, "Error: " + ex.getMessage(), 3000);
        }
    }

    /**
     * Posts the message to the UI thread with the app's own setup.Toast class, so it can be called
     * from worker threads; i is passed through as the duration argument.
     */
    public void showMessage(final Activity act, final String string,
                            final int i) {
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(act, string, i);

            }
        });
    }

    /**
     * API level 7 and below use the legacy calendar provider URI, later releases the
     * com.android.calendar one; makeCalendarEntry makes the same split for events and reminders.
     */
    String getCalendarURI() {
        if (android.os.Build.VERSION.SDK_INT <= 7) {

            return "content://calendar/calendars";
        } else {

            return "content://com.android.calendar/calendars";
        }
    }



    /**
     * Tip tab view registered through setTipTab; public, so it is also reachable directly.
     */
    public View tiptab;

    public void setTipTab(View view) {
        tiptab = view;
    }

    public View getTipTab() {
        return tiptab;
    }

    public ArrayList<Item> getNewTipData() {
        return newTipData;
    }

    public void setNewTipData(ArrayList<Item> newTipData) {
        this.newTipData = newTipData;
    }

    public synchronized ArrayList<Item> getAllTipData() {
        return allTipData;
    }

    public synchronized ArrayList<Item> getOwnTipData() {
        return ownTipData;
    }

    public synchronized ArrayList<Item> getBestTipData() {
        return bestTipData;
    }

    // insert favourite tip
    public void insertFavourite(String key, long time, final Activity act) {
        // The key must be numeric because it is stored as an integer tipid; a non-numeric key
        // throws NumberFormatException before the insert.
        ContentValues iv = new ContentValues();
        iv.put("tipid", Integer.parseInt(key));
        iv.put("time", time);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; either way the value is
        // only logged.
        long l = DatabaseConnector
                .getInstance(null, getDbName()).getDb()
                .insert("favtips", null, iv);

        Log.e("insertFavourite", "inserting " + key + " with result: " + l);

        // Refreshes the newest tab when that screen is registered.
        if (getInstance().newTipInfo != null) {
            getInstance().newTipInfo.updateList();
        }
        // The confirmation is posted through runOnUiThread, so the method can be called from a
        // worker thread.
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(act, TU.acc()
                        .text(R.string.favadded), 0);
            }
        });

    }

    /**
     * Deletes every favtips row whose tipid equals key, passed as a bound argument. Then it
     * refreshes the newest tab if registered and confirms with a toast on the UI thread. The
     * number of removed rows is not checked.
     */
    public void removeFavourite(String key, final Activity act) {
        DatabaseConnector.getInstance(null, getInstance().getDbName())
                .getDb().delete("favtips", "tipid=?", new String[] { key });
        if (getInstance().newTipInfo != null) {
            getInstance().newTipInfo.updateList();
        }
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(act, TU.acc()
                                .text(R.string.favremoved),
                        0);
            }
        });

    }

    /**
     * Bundle stored and returned exactly as given.
     */
    private Bundle customTrophyBundle;

    public Bundle getCustomTrophyBundle() {
        return customTrophyBundle;
    }

    public void setCustomTrophyBundle(Bundle customTrophyBundle) {
        this.customTrophyBundle = customTrophyBundle;

    }

    /**
     * Firebase Storage instance set from outside; null until setFirebaseStorage is called.
     */
    FirebaseStorage firebaseStorage;

    public FirebaseStorage getFirebaseStorage() {
        return firebaseStorage;
    }

    public void setFirebaseStorage(FirebaseStorage storage) {
        this.firebaseStorage = storage;
    }

    /**
     * Returns the "tiplang" preference, or the device-derived default from getDefaultLang when
     * unset. Needs setMainActivity; the overload below takes an explicit context instead.
     */
    public String getCurrentLang() {
        String pl = "en";

        SharedPreferences settings = getInstance()
                .getMainActivity().getSharedPreferences("WutPreferences", 0);

        pl = settings.getString("tiplang", getInstance().getDefaultLang());
        return pl;

    }

    /**
     * Same lookup with the given context, so it works before setMainActivity.
     */
    public String getCurrentLang(Context context) {
        String pl = "en";

        SharedPreferences settings = context.getSharedPreferences("WutPreferences", 0);

        pl = settings.getString("tiplang", getInstance().getDefaultLang());
        return pl;

    }

    /**
     * Maps the device language to a supported tip language code; any other language, such as "sv",
     * falls back to "en".
     */
    public String getDefaultLang() {
        String pl = "en";
        String la = Locale.getDefault().getLanguage();
        if (la.equals("de")) {
            pl = "de";
        } else if (la.equals("ar")) {
            pl = "ar";
        } else if (la.equals("da")) {
            pl = "da";
        } else if (la.equals("es")) {
            pl = "es";
        } else if (la.equals("fr")) {
            pl = "fr";
        } else if (la.equals("it")) {
            pl = "it";
        } else if (la.equals("ja")) {
            pl = "ja";
        } else if (la.equals("nl")) {
            pl = "nl";
        } else if (la.equals("pl")) {
            pl = "pl";
        } else if (la.equals("pt")) {
            pl = "pt";
        } else if (la.equals("ru")) {
            pl = "ru";
        } else if (la.equals("zh")) {
            pl = "zh";
        } else if (la.equals("hi")) {
            pl = "hi";
        } else if (la.equals("tr")) {
            pl = "tr";
        } else if (la.equals("ko")) {
            pl = "ko";
        }
        return pl;

    }

    /**
     * Flag set and read through setReloadTips and isReloadTips.
     */
    private boolean reloadtips;
    /**
     * Bundle of the current tip, stored and returned as given.
     */
    private Bundle currentTipBundle;

    public Bundle getCurrentTipBundle() {
        return currentTipBundle;
    }

    public void setCurrentTipBundle(Bundle b) {
        this.currentTipBundle = b;
    }

    public void setReloadTips(boolean b) {
        this.reloadtips = b;
    }

    public boolean isReloadTips() {
        return reloadtips;
    }

    /**
     * Index of the selected tip tab as set by callers; starts at 0.
     */
    private int currentTipTab;

    public int getCurrentTipTab() {
        return currentTipTab;
    }

    public void setCurrentTipTab(int currentTipTab) {
        this.currentTipTab = currentTipTab;
    }

    /**
     * Text to share; starts as "" rather than null.
     */
    private String shareString = "";

    public String getShareString() {
        return shareString;
    }

    public void setShareString(String shareString) {
        this.shareString = shareString;
    }

    /**
     * Stored and returned as given; null until setAppKey is called.
     */
    private String appKey;

    public boolean isBackgroundTasksExecuted() {
        return backgroundTasksExecuted;
    }

    public void setBackgroundTasksExecuted(boolean backgroundTasksExecuted) {
        this.backgroundTasksExecuted = backgroundTasksExecuted;
    }

    /**
     * Starts false; callers set it through setBackgroundTasksExecuted.
     */
    private boolean backgroundTasksExecuted = false;

    /**
     * Starts as an empty UserData, so getUser does not return null before login; setUser and
     * createUserData replace the object.
     */
    private UserData user = new UserData();

    public synchronized UserData getUser() {
        return user;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    /**
     * Ignored users keyed by integer user id, rebuilt by createIgnoreList and consulted by almost
     * every list loader here.
     */
    private TreeMap<Integer, Item> ingoreMap = new TreeMap<Integer, Item>();

    /**
     * Rebuilds the top tip users from lines "id;name;age;gender;about;lang;imgmillis;count",
     * keeping field 7 as text. Ignored users are skipped; unlike the online list, the current user
     * is kept. Bad lines are dropped silently.
     */
    public void createTopTipList(String text) {
        getTopTip().clear();
        getTopTipMap().clear();
        getTopTipAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[2]));
                user.setGender(str[3]);
                user.setAboutText(URLDecoder.decode(str[4], "UTF-8"));
                user.setLang(str[5]);
                user.setImgTime(new Date(Long.parseLong(str[6])));
                user.setStipCount(str[7]);

                if (!getIngoreMap().containsKey(
                        Integer.parseInt(user.getId()))) {

                    // The map is keyed by integer id, so a repeated id replaces the map entry
                    // while both lists get both lines.
                    getTopTipMap().put(Integer.parseInt(user.getId()),user);
                    getTopTip().add(user);
                    getTopTipAdapter().add(user);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Works like createTopTipList, with field 7 stored as the comment count.
     */
    public void createTopCommentList(String text) {
        getTopComments().clear();
        getTopCommentsMap().clear();
        getTopCommentsAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[2]));
                user.setGender(str[3]);
                user.setAboutText(URLDecoder.decode(str[4], "UTF-8"));
                user.setLang(str[5]);
                user.setImgTime(new Date(Long.parseLong(str[6])));
                user.setScommentCount(str[7]);


                if (!getIngoreMap().containsKey(
                        Integer.parseInt(user.getId()))) {

                    getTopCommentsMap().put(Integer.parseInt(user.getId()),user);
                    getTopComments().add(user);
                    getTopCommentsAdapter().add(user);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Rebuilds the ignore list, its adapter and the ignore map from lines with 0 id, 1 name, 3
     * age, 4 gender, 5 about, 6 lang and 7 image millis; field 2 is not read. A line whose id is
     * -1 is skipped. Later loaders filter against the map as rebuilt here.
     */
    public void createIgnoreList(String text) {
        getIgnores().clear();
        getIngoreMap().clear();
        getIgnoresAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                if (Integer.parseInt(str[0]) == -1)
                    continue;

                user.setId(""+Integer.parseInt(str[0]));
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[3]));
                user.setGender(str[4]);
                user.setAboutText(URLDecoder.decode(str[5], "UTF-8"));
                user.setLang(str[6]);
                user.setImgTime(new Date(Long.parseLong(str[7])));

                // Keyed by the parsed integer, so it matches the parsed ids that the other loaders
                // look up.
                getIngoreMap().put(Integer.parseInt(user.getId()),
                        user);
                getIgnores().add(user);
                getIgnoresAdapter().add(user);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Uses the same line format and rules as createIgnoreList to rebuild the friend list, adapter
     * and friend map. The map drives the friends-only filter in loadUserList and loadArchiveList.
     */
    public void createFriendList(String text) {
        getFriends().clear();
        getFriendMap().clear();
        getFriendsAdapter().clear();
        String[] lines = text.split("\n");
        for (String s : lines) {
            try {
                String[] str = s.split(";");
                UserData user = new UserData();
                if (Integer.parseInt(str[0]) == -1)
                    continue;

                user.setId(""+Integer.parseInt(str[0]));
                user.setId(str[0]);
                user.setName(URLDecoder.decode(str[1], "UTF-8"));
                user.setAge(Integer.parseInt(str[3]));
                user.setGender(str[4]);
                user.setAboutText(URLDecoder.decode(str[5], "UTF-8"));
                user.setLang(str[6]);
                user.setImgTime(new Date(Long.parseLong(str[7])));

                getFriendMap().put(Integer.parseInt(user.getId()), user);
                getFriends().add(user);
                getFriendsAdapter().add(user);
            } catch (Exception ex) {

            }
        }
    }


    private ArrayList<Item> friends, ignores;


    /**
     * Returns the map's live values view, ordered by user id; later changes to the map show
     * through.
     */
    public Collection<Item> getIgnoreList() {
        return ingoreMap.values();
    }

    /**
     * Live values view of friendMap, ordered by user id.
     */
    public Collection<Item> getFriendList() {
        return friendMap.values();
    }

    /**
     * Friends keyed by integer user id, rebuilt by createFriendList.
     */
    private TreeMap<Integer, Item> friendMap = new TreeMap<Integer, Item>();

    public TreeMap<Integer, Item> getIngoreMap() {
        return ingoreMap;
    }

    public void setIngoreMap(TreeMap<Integer, Item> ingoreMap) {
        this.ingoreMap = ingoreMap;
    }

    public TreeMap<Integer, Item> getFriendMap() {
        return friendMap;
    }

    public void setFriendMap(TreeMap<Integer, Item> friendMap) {
        this.friendMap = friendMap;
    }

    public synchronized ArrayList<Item> getOutboxData() {
        return outboxData;
    }

    public synchronized ArrayList<Item> getInboxData() {
        return inboxData;
    }

    public synchronized ArrayList<Item> getConversationData() {
        return conversationData;
    }

    public void setConversationData(
            ArrayList<Item> conversationData) {
        this.conversationData = conversationData;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appkey) {
        this.appKey = appkey;
    }

    /**
     * Shared user cache keyed by integer id. createSingleUserData, loadArchiveList, loadUserList
     * and UserHelper fill it; loadTipDemo clears it.
     */
    private TreeMap<Integer, UserData> allUserData = new TreeMap<Integer, UserData>();

    public synchronized TreeMap<Integer, UserData> getAllUserData() {
        return allUserData;
    }

    private UserHelper userHelper = new UserHelper();

    /**
     * Synchronized on the singleton, so concurrent calls through this method do not create two
     * placeholders for the same id.
     */
    public synchronized UserData getUserHelperUser(Context ctx, String id) {
        return userHelper.getUser(ctx, id);
    }

    /**
     * Behaves exactly like the two-argument form.
     */
    public synchronized UserData getUserHelperUser(Context ctx, String id, boolean debug) {
        return userHelper.getUser(ctx, id);
    }

    /**
     * Stack of navigation actions, handed out live through getAfterLoginStack.
     */
    private Stack<NavigationAction> afterLoginStack = new Stack<NavigationAction>();

    public Stack<NavigationAction> getAfterLoginStack() {
        return afterLoginStack;
    }

    public void setAfterLoginStack(
            Stack<NavigationAction> afterLoginStack) {
        this.afterLoginStack = afterLoginStack;
    }

    /**
     * Accessed only through synchronized methods, so threads see the latest value.
     */
    private boolean loggingIn = false;

    public synchronized void setLoggingIn(boolean b) {
        loggingIn = b;
    }

    public synchronized boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Comments without the header row, filled by loadCommentsList.
     */
    private ArrayList<Item> listedComments = new ArrayList<Item>();
    /**
     * Header plus visible comments for the tip comment screen, filled by loadCommentsList.
     */
    private ArrayList<CommentData> listedCommentsAdapter = new ArrayList<CommentData>();
    /**
     * Header challenge plus visible comments, filled by loadChallengeCommentsList; final, so it is
     * only cleared and refilled.
     */
    private final ArrayList<Challenge> listedChallengesCommentsAdapter = new ArrayList<Challenge>();


    public ArrayList<Item> getListedComments() {
        return listedComments;
    }

    public void setListedComments(ArrayList<Item> listedComments) {
        this.listedComments = listedComments;
    }

    public Vector<CommentData> getUserComments() {
        return userComments;
    }

    public void setUserComments(Vector<CommentData> userComments) {
        this.userComments = userComments;
    }

    /**
     * Item-typed message lists; outbox and inbox are filled together with their MessageData
     * counterparts.
     */
    private ArrayList<Item> outboxData = new ArrayList<Item>(), inboxData = new ArrayList<Item>(),
            conversationData = new ArrayList<Item>();

    /**
     * Conversation index keyed "authorId_recipientId"; createChat uses it to keep one entry per
     * pair.
     */
    private TreeMap<String, Item> chatData = new TreeMap<String, Item>();

    /**
     * Filled by both createInboxData and createChat.
     */
    private ArrayList<MessageData> inboxDataMessage = new ArrayList<MessageData>();
    private ArrayList<MessageData> helpMessageData = new ArrayList<MessageData>();
    private ArrayList<MessageData> outboxDataMessage = new ArrayList<MessageData>();
    private ArrayList<MessageData> conversationDataMessage = new ArrayList<MessageData>();
    private ArrayList<Item> daysData = new ArrayList<Item>();

    public void setCurrentFlippableView(FlippableView currentFlippableView) {

    }

    public SQLiteDatabase getCalendarDB() {
        return calendarDB;
    }

    public void setCalendarDB(SQLiteDatabase calendarDB) {
        this.calendarDB = calendarDB;
    }

    public Parcelable getTipNewestState() {
        return tipNewestState;
    }

    public void setTipNewestState(Parcelable tipNewestState) {
        this.tipNewestState = tipNewestState;
    }

    public Parcelable getTipBestState() {
        return tipBestState;
    }

    public void setTipBestState(Parcelable tipBestState) {
        this.tipBestState = tipBestState;
    }

    public Parcelable getTipFavState() {
        return tipFavState;
    }

    public void setTipFavState(Parcelable tipFavState) {
        this.tipFavState = tipFavState;
    }

    public synchronized ArrayList<Item> getUsersOnline() {
        return usersOnline;
    }



    public synchronized ArrayList<Item> getChallengeParticipants() {
        return challengeParticipants;
    }

    public void setUsersOnline(ArrayList<Item> usersOnline) {
        this.usersOnline = usersOnline;
    }

    public ArrayList<Item> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<Item> friends) {
        this.friends = friends;
    }

    public ArrayList<Item> getIgnores() {
        return ignores;
    }

    public void setIgnores(ArrayList<Item> ignores) {
        this.ignores = ignores;
    }

    /**
     * Online users keyed by id string, including the current user, who is left out of the online
     * lists.
     */
    public synchronized TreeMap<String, UserData> getUsersOnlineMap() {
        return usersOnlineMap;
    }

    public synchronized TreeMap<String, UserData> getChallengeParticipantsMap() {
        return challengeParticipantsMap;
    }

    public Parcelable getOnlineUsersState() {
        return onlineUsersState;
    }

    public void setOnlineUsersState(Parcelable onlineUsersState) {
        this.onlineUsersState = onlineUsersState;
    }

    public Parcelable getFriendlistState() {
        return friendlistState;
    }

    public void setFriendlistState(Parcelable friendlistState) {
        this.friendlistState = friendlistState;
    }

    public Parcelable getIgnoreListState() {
        return ignoreListState;
    }

    public void setIgnoreListState(Parcelable ignoreListState) {
        this.ignoreListState = ignoreListState;
    }

    public synchronized ArrayList<TipData> getNewTipDataAdapter() {
        return newTipDataAdapter;
    }

    public synchronized ArrayList<TipData> getArchiveAdapter() {
        return archiveAdapter;
    }

    public synchronized ArrayList<Challenge> getChallengesAdapter() {
        return challengesAdapter;
    }

    public void setNewTipDataAdapter(ArrayList<TipData> newTipDataAdapter) {
        this.newTipDataAdapter = newTipDataAdapter;
    }

    public synchronized ArrayList<TipData> getAllTipDataAdapter() {
        return allTipDataAdapter;
    }

    public void setAllTipDataAdapter(ArrayList<TipData> allTipDataAdapter) {
        this.allTipDataAdapter = allTipDataAdapter;
    }

    public synchronized ArrayList<TipData> getOwnTipDataAdapter() {
        return ownTipDataAdapter;
    }

    public void setOwnTipDataAdapter(ArrayList<TipData> ownTipDataAdapter) {
        this.ownTipDataAdapter = ownTipDataAdapter;
    }

    public synchronized ArrayList<TipData> getBestTipDataAdapter() {
        return bestTipDataAdapter;
    }

    public void setBestTipDataAdapter(
            ArrayList<TipData> bestTipDataAdapter) {
        this.bestTipDataAdapter = bestTipDataAdapter;
    }

    public synchronized ArrayList<CommentData> getListedCommentsAdapter() {
        return listedCommentsAdapter;
    }

    public synchronized ArrayList<Challenge> getListedChallengesCommentsAdapter() {
        return listedChallengesCommentsAdapter;
    }

    public void setListedCommentsAdapter(
            ArrayList<CommentData> listedCommentsAdapter) {
        this.listedCommentsAdapter = listedCommentsAdapter;
    }

    public synchronized ArrayList<UserData> getFriendsAdapter() {
        return friendsAdapter;
    }

    public void setFriendsAdapter(ArrayList<UserData> friendsAdapter) {
        this.friendsAdapter = friendsAdapter;
    }

    public synchronized ArrayList<UserData> getIgnoresAdapter() {
        return ignoresAdapter;
    }

    public void setIgnoresAdapter(ArrayList<UserData> ignoresAdapter) {
        this.ignoresAdapter = ignoresAdapter;
    }

    public synchronized ArrayList<UserData> getUsersOnlineAdapter() {
        return usersOnlineAdapter;
    }

    public synchronized ArrayList<UserData> getChallengeParticipantsAdapter() {
        return challengeParticipantsAdapter;
    }

    public void setUsersOnlineAdapter(
            ArrayList<UserData> usersOnlineAdapter) {
        this.usersOnlineAdapter = usersOnlineAdapter;
    }

    public synchronized TreeMap<String, TipData> getMapUserTips() {
        return mapUserTips;
    }

    public synchronized TreeMap<String, TipData> getMapArchiveTips() {
        return mapArchiveTips;
    }

    public void setMapUserTips(
            TreeMap<String, TipData> mapUserTips) {
        this.mapUserTips = mapUserTips;
    }

    public synchronized ArrayList<MessageData> getConversationDataMessage() {
        return conversationDataMessage;
    }

    public synchronized void setConversationDataMessage(
            ArrayList<MessageData> conversationDataMessage) {
        this.conversationDataMessage = conversationDataMessage;
    }

    public synchronized ArrayList<MessageData> getInboxDataMessage() {
        return inboxDataMessage;
    }

    public synchronized ArrayList<MessageData> getHelpMessageData() {
        return helpMessageData;
    }

    public void setInboxDataMessage(
            ArrayList<MessageData> inboxDataMessage) {
        this.inboxDataMessage = inboxDataMessage;
    }

    public synchronized ArrayList<MessageData> getOutboxDataMessage() {
        return outboxDataMessage;
    }

    public void setOutboxDataMessage(
            ArrayList<MessageData> outboxDataMessage) {
        this.outboxDataMessage = outboxDataMessage;
    }

    private int adShowCount = 10;

    public int getAdShowCount() {
        return adShowCount;
    }

    public void setAdShowCount(int cnt) {
        this.adShowCount = cnt;
    }

    /**
     * Returns the "tipcount" preference as a string. When it is unset, version 0 gives "50" and
     * any other value, including the initial -1, gives "100". Needs setMainActivity.
     */
    public String getTipLimit() {
        SharedPreferences settings = this.getMainActivity()
                .getSharedPreferences("WutPreferences", 0);
        Locale l = Locale.getDefault();
        String la = l.getLanguage();
        String tipcount = "50";
        if (version == 0)
            tipcount = settings.getString("tipcount", "50");
        else if (la.equals("de") ) {
            tipcount = settings.getString("tipcount", "100");
        }
        else {
            tipcount = settings.getString("tipcount", "100");
        }

        return tipcount;
    }

    /**
     * Returns the metadata last set, or "" before any set.
     */
    public String getCurrentMetadata() {
        String themeta = this.currentMetadata;
        return themeta;
    }

    public void setCurrentMetadata(String meta) {
        this.currentMetadata = meta;
    }

    public List<Item> getDashBoardItemsAufEinenBlick() {
        return dashBoardItemsAufEinenBlick;
    }

    public boolean isWelcomeSeen() {
        return welcomeSeen;
    }

    public void setWelcomeSeen(boolean welcomeSeen) {
        this.welcomeSeen = welcomeSeen;
    }

    public synchronized ArrayList<UserData> getNewUsersAdapter() {
        return newUsersAdapter;
    }

    public void setNewUsersAdapter(ArrayList<UserData> newUsersAdapter) {
        this.newUsersAdapter = newUsersAdapter;
    }

    /**
     * Created in the constructor through setNewUsersAdapter and filled by loadNewUsers.
     */
    private ArrayList<UserData> newUsersAdapter;

    public ArrayList<Item> getNewUsers() {
        return newUsers;
    }

    /**
     * Replaces the Item list; loadNewUsers fills only the adapter, not this list.
     */
    public void setNewUsers(ArrayList<Item> newUsers) {
        this.newUsers = newUsers;
    }
}
