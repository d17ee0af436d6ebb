/*
 * Holds the target view code, fixed at construction, and the ids that target needs. Which of
 * tipid, userid, metadata and challengeid is set depends on the view, and any field left unset
 * stays null.
 */
package org.lanririx.breathe;

/**
 * A view to open after login, taken from a notification: 60 messages, 171 tip detail, 621 new
 * trophies, 346 challenge detail.
 */
public class NavigationAction {

	/**
	 * One of the codes listed in the class comment; nothing here checks the value.
	 */
	private int view;
	private String tipid;
	private String userid;
	private String name;
	private String metadata;
	private String challengeid;

	public NavigationAction(int view) {
		this.view = view;
	}

	public int getView() {
		return view;
	}

	public String getTipid() {
		return tipid;
	}

	public void setTipid(String tipid) {
		this.tipid = tipid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Nothing sets a name, so it is always null.
	 */
	public String getName() {
		return name;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getChallengeid() {
		return challengeid;
	}

	public void setChallengeid(String challengeid) {
		this.challengeid = challengeid;
	}
}
