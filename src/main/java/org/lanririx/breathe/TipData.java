/*
 * Holds one tip as shown in the dashboard list: its text, author, dates, ratings, comment count,
 * favourite and archive state, and an image slot for the Item interface. Ratings are kept as a
 * list of values, and their mean is cached in bewertung by addBewertung or getBewertung. Sorting
 * goes through compareTo. It picks a comparison from DataModule's shared sortMode, or from
 * archiveSort for archive tips, and always puts larger values first. checkUserImageTime starts a
 * background load of the author's user data for a given view.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Date;

import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.data.BaseDashboardItem;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

public class TipData extends BaseDashboardItem implements Item, Comparable<TipData> {

	public String content;

//@formatter:off

	public double bewertung;

	public Date date;
	public int count;
	public int pos;
	public int compmode = 0;
	public double dd;
	public String key;
	public String strRating;
	public String singleName;
	public String userName;
	public String fullText = "";
	private Date editDate;

	public int userid;
	public int usertype;
	public Date userImageTime;
	public String index;
	public String version;
	public String guid;
	public String newguid;
	private boolean galeryImageSet = false;
	private boolean isArchiveTip = false;

	/**
	 * Reference fields start as empty strings, not null. Per the setter docs they hold the archive
	 * item's guid, user id and user name.
	 */
	private String referenceTippId = "";
	private String referenceUserid = "";
	private String referenceUsername = "";

// stats
	public int bewcnt = 0;
	public int commentcount = 0;
	
	//summary
	private Date nineteenseventeen = new Date(1);//01.01.1970 1:00:00
	/**
	 * summary tipps have a image
	 */
	public int summaryImage;
//@formatter:on	

	private boolean fav = false;

	/**
	 * Looks up the author's UserData by userid in DataModule's map and runs LoadDetailDataForUser
	 * against the main activity and the given view. The lookup result is passed on unchecked.
	 */
	public void checkUserImageTime(final SharedPreferences settings, final Context context, final FlippableView view) {
		final UserData usrData = DataModule.getInstance().getAllUserData().get(this.userid);
		final LoadDetailDataForUser loadDetailDataForUser = new LoadDetailDataForUser(DataModule.getInstance().getMainActivity(), view, usrData, 2);
		loadDetailDataForUser.execute();
	}

	public TipData() {

	}

	/**
	 * A tip counts as edited once any edit date has been set; setEditDate(null) makes it unedited
	 * again.
	 */
	public boolean isEdited() {
		return this.editDate != null;
	}

	public String getContent() {
		return this.content;
	}

	public Date getDate() {
		return this.date;
	}

	public void setContent(final String content) {
		this.content = content;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	/**
	 * Reports count and dd under the labels bewc and bew, not the rating list or bewertung.
	 */
	@Override
	public String toString() {
		return "[date=" + this.date + ", bewc=" + this.count + ", bew=" + this.dd + "]";
	}

	/**
	 * Recomputes the mean of bewertungsListe, stores it in bewertung so bewCompare sees it, and
	 * returns it. An empty list gives 0 instead of dividing by zero. Example: ratings 4.0 and 2.0
	 * give 3.0.
	 */
	public double getBewertung() {
		double total = 0;
		for (final Double item : this.bewertungsListe) {
			total += item.doubleValue();
		}
		this.bewertung = this.bewertungsListe.size() > 0 ? total / this.bewertungsListe.size() : 0;
		return this.bewertung;
	}

	public void setBewertung(final double bewertung) {
		this.bewertung = bewertung;
	}

	/**
	 * adds a rating and updates the average rating
	 * 
	 * @param bew of a user
	 */
	public void addBewertung(final double bew) {
		this.bewertungsListe.add(new Double(bew));
		double total = 0.0;
		for (final Double item : this.bewertungsListe) {
			total += item.doubleValue();
		}
		// The list holds at least the value just added, so the size is never zero here. Example:
		// with 4.0 and 2.0 stored, adding 3.0 gives 9.0 / 3 = 3.0.
		this.setBewertung(total / this.bewertungsListe.size());
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * Individual rating values. bewertung equals their mean only after addBewertung or
	 * getBewertung has run, because setBewertungsListe and direct adds to the list do not refresh
	 * it.
	 */
	public ArrayList<Double>	bewertungsListe	= new ArrayList<Double>();
	public ArrayList<String>	bewerteteIds	= new ArrayList<String>();

	public ArrayList<Double> getBewertungsListe() {
		return this.bewertungsListe;
	}

	public void setBewertungsListe(final ArrayList<Double> bewertungsListe) {
		this.bewertungsListe = bewertungsListe;
	}

	public ArrayList<String> getBewerteteIds() {
		return this.bewerteteIds;
	}

	public void setBewerteteIds(final ArrayList<String> bewerteteIds) {
		this.bewerteteIds = bewerteteIds;
	}

	public Drawable imageContainerDrawable;

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public void setImageDrawable(final Drawable image) {
		this.imageContainerDrawable = image;
	}

	@Override
	public Drawable getImageDrawable() {
		return this.imageContainerDrawable;
	}

	@Override
	public int getItemType() {
		return 4;
	}

	/**
	 * Sorts in descending order: each helper returns -1 when this tip's value is larger, so the
	 * newest, most commented, best rated or most recently favoured tips come first. For normal
	 * tips, DataModule.sortMode picks the rule: 0 date, 1 comment count, 2 rating, 3 favourite
	 * date, anything else date. For archive tips, archiveSort picks it: 1 comment count, anything
	 * else date. Only this tip's own archive flag decides which table applies.
	 */
	@Override
	public int compareTo(final TipData t) {
		int res = 0;
		if (this.isArchiveTip == false) {
			switch (DataModule.getInstance().sortMode) {
				case 0:
					res = this.dateCompare(t);
					break;
				case 1:
					res = this.bewCountCompare(t);
					break;
				case 2:
					res = this.bewCompare(t);
					break;
				case 3:
					res = this.favCompare(t);
					break;
				default:
					res = this.dateCompare(t);
			}
		}
		else if (this.isArchiveTip == true) {
			switch (DataModule.getInstance().archiveSort) {
				case 0:
					res = this.dateCompare(t);
					break;
				case 1:
					res = this.bewCountCompare(t);
					break;
				case 2:
					res = this.dateCompare(t);
					break;
				default:
					res = this.dateCompare(t);
			}
		}
		return res;
	}

	/**
	 * Example: favDates of 5000 ms and 3000 ms return -1, so the tip favoured later sorts first.
	 */
	private int favCompare(final TipData t) {
		if (this.favDate.getTime() > t.favDate.getTime()) {
			return -1;
		}
		else if (this.favDate.getTime() < t.favDate.getTime()) {
			return 1;
		}
		return 0;
	}

	private int dateCompare(final TipData t) {
		if (this.date.getTime() > t.date.getTime()) {
			return -1;
		}
		else if (this.date.getTime() < t.date.getTime()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Ranks by commentcount, not by count or bewcnt. Both ints are widened to double before the
	 * comparison.
	 */
	private int bewCountCompare(final TipData t) {
		double score = this.commentcount;
		double tscore = t.commentcount;
		if (score > tscore) {
			return -1;
		}
		else if (score < tscore) {
			return 1;
		}
		return 0;
	}

	/**
	 * Uses the cached bewertung field as it stands and does not recompute it from bewertungsListe.
	 */
	private int bewCompare(final TipData t) {
		if (this.bewertung > t.bewertung) {
			return -1;
		}
		else if (this.bewertung < t.bewertung) {
			return 1;
		}
		return 0;
	}

	public boolean isFav() {
		return this.fav;
	}

	public void setFav(final boolean b) {
		this.fav = b;
	}

	/**
	 * Set through setFavDate and read by favCompare for sort mode 3.
	 */
	private Date	favDate;
	private String	metadata;

	public void setFavDate(final Date favDate) {
		this.favDate = favDate;
	}

	public Date getFavDate() {
		return this.favDate;
	}

	public String getMetadata() {
		return this.metadata;
	}

	public void setMetadata(final String metadata) {
		this.metadata = metadata;
	}

	public boolean isGaleryImageSet() {
		return this.galeryImageSet;
	}

	public void setGaleryImageSet(final boolean galeryImageSet) {
		this.galeryImageSet = galeryImageSet;
	}

	public boolean isArchiveTip() {
		return this.isArchiveTip;
	}

	public void setIsArchiveTip(final boolean archiveTip) {
		this.isArchiveTip = archiveTip;
	}

	public String getReferenceTippId() {
		return this.referenceTippId;
	}

	/**
	 * archiveguid -> the guid of the archive item
	 * 
	 * @param archiveguid
	 */
	public void setReferenceTippId(final String archiveguid) {
		this.referenceTippId = archiveguid;
	}

	public String getReferenceUserid() {
		return this.referenceUserid;
	}

	/**
	 * the userid of the archive item
	 * 
	 * @param archiveuserid
	 */
	public void setReferenceUserid(final String archiveuserid) {
		this.referenceUserid = archiveuserid;
	}

	public String getReferenceUsername() {
		return this.referenceUsername;
	}

	public void setReferenceUsername(final String archiveusername) {
		this.referenceUsername = archiveusername;
	}

	public Date getEditDate() {
		return this.editDate;
	}

	public void setEditDate(final Date editDate) {
		this.editDate = editDate;
	}
}
