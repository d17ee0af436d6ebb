/*
 * Holds one user's account, profile, location, notification, smoking and activity values, mostly
 * as plain fields with getters and setters. It implements Item as a non-section entry of item type
 * 0, so it can sit in the list adapters. A few members do real work. setBannedData parses a
 * semicolon-separated entry into the nested BannedData. setDefaultThumbnail renders a drawable
 * resource into JPEG bytes. setBigImageData hands image bytes to a background LoadBitmapIntoCache
 * task. showGuests and showOnlyFriends read shared preferences through DataModule's main activity
 * instead of reading the object's own fields. setContext must be called before
 * setDefaultThumbnail.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.graphics.Palette;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Date;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.LoadBitmapIntoCache;
import org.lanririx.breathe.setup.ImageHelper;
import org.lanririx.breathe.setup.Item;

/**
 * a UserData object contains all data for a user
 * 
 * 
 */
public class UserData implements Item {
	/**
	 * The string fields start as empty strings, so their getters return non-null values until a
	 * caller passes null to a setter.
	 */
	private String id = "";// id
	private String name = "";// name
	private String mail = "";// mail
	/**
	 * The stored value keeps any newlines; getPwd strips them on each read.
	 */
	private String pwd = "";// pwd
	private String street = "";// street
	private String zip = "";// zip
	private String city = "";// city
	private String lang = "";// sprache
	private double breitengrad;
	private double laengengrad;
	private Date erstellDatum;
	/**
	 * Automatic mail notification and autologon both start enabled for a new object.
	 */
	private boolean emailAutoBenachrichtigung = true;
	private Date lastLogin;
	private boolean loggedIn = false;
	private boolean guest = false;
	private String town = "";
	private boolean autologon = true;
	/**
	 * "N" is the same default that UserDetailDataConfiguration uses for sex.
	 */
	private String gender = "N";
	private byte[] thumbnail;
	private Date imgTime;
	private Context context;
	private int age;
	private int tipCount;
	private int rateCount;
	private int commentCount;
	private Bitmap bitmap;
	/**
	 * The three notification values start at 1, matching the defaults in
	 * UserDetailDataConfiguration.
	 */
	private int notfiymsg = 1;
	private int notfiytip = 1;
	private int notfiycom = 1;
	private String singleTipStr;
	private Date cigDate;
	private int cigsperschachtel;
	private int cigsperday;
	private int timepercig;
	private float priceperschachtel;
	private TipData latestTip;
	private String isFavStr;
	private String about;
	/**
	 * These string counts start at "0" and are kept apart from the int counters above; setting one
	 * kind does not change the other.
	 */
	private String stipCount = "0";
	private String scommentCount = "0";
	private String srateCount = "0";
	private Palette palette;
	private boolean activated = true;
	private boolean hasAcceptedAgb;
	private boolean hasAcceptedDatenschutz;

	private boolean pro;
	/**
	 * Created eagerly and never reassigned, so getBannedData always returns the same non-null
	 * instance, which setBannedData updates in place.
	 */
	private BannedData bannedData = new BannedData();
	private byte[] bigImage;

	/**
	 * These two flags are only stored here; callers set and read them to track palette loading.
	 */
	private boolean paletteLoadingInitialized = false;
	private boolean paletteLoadingFinished = false;

	public boolean hasAcceptedDatenschutz() {
		return hasAcceptedDatenschutz;
	}

	public void setHasAcceptedDatenschutz(boolean hasAcceptedDatenschutz) {
		this.hasAcceptedDatenschutz = hasAcceptedDatenschutz;
	}

	/**
	 * Expects "flag;reason;expiry" with expiry in epoch milliseconds. For example,
	 * "1;too%20many%20posts;1000" gives banned true, reason "too many posts" and expireDate new
	 * Date(1000). The split runs before the try, so a null entry throws to the caller.
	 */
	public void setBannedData(String stringentry) {
		String[] split = stringentry.split(";");
		try {
			// Only a flag of exactly 1 marks the user banned; any other integer clears it.
			// Newlines are removed first because the entry may carry line breaks.
			this.bannedData.banned = (Integer.parseInt(split[0].replace("\n",
					"")) == 1) ? true : false;

			// Expiry is parsed before the reason. If parsing fails partway, fields already
			// assigned keep their new values, and the rest keep their old ones.
			this.bannedData.expireDate = new Date(
					Long.parseLong(split[2].replace("\n", "").trim()));
			this.bannedData.bannReason = URLDecoder.decode(split[1]
					.replace("\n", "").trim());

		} catch (Exception e) {
		}
	}

	public BannedData getBannedData() {
		return this.bannedData;
	}

	public boolean isPro() {
		return pro;
	}

	/**
	 * Needs context set through setContext, and assumes the user drawable is a BitmapDrawable. The
	 * result replaces any existing thumbnail with quality-100 JPEG bytes.
	 */
	public void setDefaultThumbnail() {
		Drawable drawable = context.getResources().getDrawable(R.drawable.user);
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

		this.thumbnail = stream.toByteArray();
	}

	public boolean isSuperUser() {
		// Compares the id against two fixed values. The default empty id matches neither.
		return (this.getId().equals("22268")
				|| this.getId().equals("20865") ? true : false);
	}

	public String getAboutText() {
		return about;
	}

	public boolean showGuests() {
		// Reads the shared "WutPreferences" file through DataModule's main activity, so this works
		// only while that activity is available. An absent key counts as true here and as false in
		// showOnlyFriends.
		SharedPreferences prefs = DataModule.getInstance().getMainActivity()
				.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("showguests", true);
	}

	public boolean showOnlyFriends() {
		SharedPreferences prefs = DataModule.getInstance().getMainActivity()
				.getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
		return prefs.getBoolean("showonlyfriends", false);
	}

	public Date getErstellDatum() {
		return erstellDatum;
	}

	public void setErstellDatum(Date erstellDatum) {
		this.erstellDatum = erstellDatum;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public double getBreitengrad() {
		return breitengrad;
	}

	public void setBreitengrad(double breitengrad) {
		this.breitengrad = breitengrad;
	}

	public double getLaengengrad() {
		return laengengrad;
	}

	public void setLaengengrad(double laengengrad) {
		this.laengengrad = laengengrad;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPwd() {
		return pwd.replace("\n", "");
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isEmailAutoBenachrichtigung() {
		return emailAutoBenachrichtigung;
	}

	public void setEmailAutoBenachrichtigung(boolean autoBenachrichtigung) {
		this.emailAutoBenachrichtigung = autoBenachrichtigung;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date zuletztAngemeldet) {
		this.lastLogin = zuletztAngemeldet;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * The result depends only on whether name1 contains '#'; pwd1 plays no part.
	 */
	public boolean isGuest(String name1, String pwd1) {
		return (name1.contains("#") ? true : false);
	}

	public boolean isGuest() {
		// Here an empty name also counts as a guest. For example, "#12" gives true, "" gives true
		// and "abc" gives false. Neither overload reads the flag stored by setGuest.
		return (name.contains("#") || name.length() == 0) ? true : false;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isAutologon() {
		return autologon;
	}

	public void setAutologon(boolean autologon) {
		this.autologon = autologon;
	}

	/**
	 * The bytes are passed to LoadBitmapIntoCache together with the main activity, its current
	 * view and this user's id; they are not stored in this object.
	 */
	public void setBigImageData(byte[] blob, boolean isFinished) {
		AsyncTask<Void, Void, Bitmap> loadBitmapIntoCache = (AsyncTask<Void, Void, Bitmap>) new LoadBitmapIntoCache(
				DataModule.getInstance().getMainActivity(), DataModule
						.getInstance().getMainActivity().getCurrentView(),
				this.getId(), blob, isFinished);

		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
		// is used to let several image loads run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			loadBitmapIntoCache.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		else
			loadBitmapIntoCache.execute((Void) null);
	}

	public byte[] getBigImageData() {
		return bigImage;
	}

	private void setBitmap(byte[] blob) {
		// The blob must be non-null because its length is read. The decoded bitmap is rounded
		// through ImageHelper with the value 200.
		this.bitmap = ImageHelper.getRoundedCornerBitmap(BitmapFactory
				.decodeByteArray(blob, 0, blob.length), 200);
	}

	public void setAboutText(String replace) {
		this.about = replace;
	}

	public void setGender(String string) {
		this.gender = string;
	}

	public String getGender() {
		return this.gender;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(byte[] blob) {
		this.thumbnail = blob;
	}

	public Date getImgTime() {
		return imgTime;
	}

	public void setImgTime(Date imgTime) {
		this.imgTime = imgTime;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Always false, so adapters treat a user as a normal row, never a section header.
	 */
	@Override
	public boolean isSection() {
		return false;
	}

	public int getTipCount() {
		return tipCount;
	}

	public void setTipCount(int tipCount) {
		this.tipCount = tipCount;
	}

	public int getRateCount() {
		return rateCount;
	}

	public void setRateCount(int rateCount) {
		this.rateCount = rateCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getNotfiymsg() {
		return notfiymsg;
	}

	public void setNotfiymsg(int notifymsg) {
		this.notfiymsg = notifymsg;
	}

	public int getNotfiytip() {
		return notfiytip;
	}

	public void setNotfiytip(int notifytip) {
		this.notfiytip = notifytip;
	}

	public int getNotfiycom() {
		return notfiycom;
	}

	public void setNotfiycom(int notifycom) {
		this.notfiycom = notifycom;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	public void setSingleTipStr(String stringentry) {
		this.singleTipStr = stringentry;
	}

	public String getSingleTipStr() {
		return this.singleTipStr;
	}

	public String getIsFavStr() {
		return isFavStr;
	}

	public void setIsFavStr(String isFavStr) {
		this.isFavStr = isFavStr;
	}

	public Date getCigDate() {
		return cigDate;
	}

	public void setCigDate(Date cigdate) {
		this.cigDate = cigdate;

	}

	public int getCigsperschachtel() {
		return cigsperschachtel;
	}

	public void setCigsperschachtel(int cigsperschachtel) {
		this.cigsperschachtel = cigsperschachtel;
	}

	public int getCigsperday() {
		return cigsperday;
	}

	public void setCigsperday(int cigsperday) {
		this.cigsperday = cigsperday;
	}

	public int getTimepercig() {
		return timepercig;
	}

	public void setTimepercig(int timepercig) {
		this.timepercig = timepercig;
	}

	public float getPriceperschachtel() {
		return priceperschachtel;
	}

	public void setPriceperschachtel(float priceperschachtel) {
		this.priceperschachtel = priceperschachtel;
	}

	public TipData getLatestTip() {
		return latestTip;
	}

	public void setLatestTip(TipData latestTip) {
		this.latestTip = latestTip;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getStipCount() {
		return stipCount;
	}

	public void setStipCount(String stipCount) {
		this.stipCount = stipCount;
	}

	public String getScommentCount() {
		return scommentCount;
	}

	public void setScommentCount(String scommentCount) {
		this.scommentCount = scommentCount;
	}

	public String getSrateCount() {
		return srateCount;
	}

	public void setSrateCount(String srateCount) {
		this.srateCount = srateCount;
	}

	public Palette getPalette() {
		return palette;
	}

	public void setPalette(Palette palette) {
		this.palette = palette;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	/**
	 * A non-static inner class, so each instance belongs to a UserData. The defaults mean not
	 * banned, no expiry and an empty reason until setBannedData parses an entry.
	 */
	public class BannedData {
		public boolean banned = false;
		public Date expireDate = null;
		public String bannReason = "";

	}

	public void setHasAccepteddAgb(boolean hasAcceptedAgb2) {
		this.hasAcceptedAgb = hasAcceptedAgb2;

	}

	public boolean hasAcceptedAgb() {
		return this.hasAcceptedAgb;
	}

	public void setPro(boolean pro2) {
		this.pro = pro2;
	}

	public boolean isPaletteLoadingInitialized() {
		return paletteLoadingInitialized;
	}

	public void setPaletteLoadingInitialized(
			boolean startedPaletteLoadingState) {
		this.paletteLoadingInitialized = startedPaletteLoadingState;
	}

	
	public boolean isPaletteLoadingFinished() {
		return paletteLoadingFinished;
	}

	public void setPaletteLoadingFinished(
			boolean paletteLoadingFinished) {
		this.paletteLoadingFinished = paletteLoadingFinished;
	}
}
