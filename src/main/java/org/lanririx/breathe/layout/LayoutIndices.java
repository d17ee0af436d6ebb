/*
 * Holds only int constants, grouped under banner comments into bottom-bar indices, main actions,
 * request codes with sub-indices and ids, and main-tab indices. A number is meaningful only within
 * its group, because groups reuse the same values: 13 is both MAIN_INBOX and OWN_TROPHYS, and 4 is
 * both MAIN_TROPHYGENLIST and TROPHY_GENERATORLIST.
 */
package org.lanririx.breathe.layout;

public class LayoutIndices {

	/****************
	 * BOTTOM BAR Index (BB_)
	 */

	public static final int BB_MAIN = 0;
	/**
	 * Bottom-bar indices run 0, 1, 2.
	 */
	public static final int BB_SEND = 1;
	public static final int BB_SNAKE = 2;

	/****************
	 * MAIN Actions
	 */
	public static final int MAIN_OVERVIEW = 0;
	/**
	 * The MAIN values run in sequence from 0 to 15 with no gaps and no repeats.
	 */
	public static final int MAIN_MONEYINFO = 1;
	public static final int MAIN_HEALTH = 2;
	public static final int MAIN_TROPHY = 3;
	public static final int MAIN_TROPHYGENLIST = 4;
	public static final int MAIN_TROPHYGEN = 5;
	public static final int MAIN_TIPNEWEST = 6;
	public static final int MAIN_TIPBEST = 7;
	public static final int MAIN_TIPFAV = 8;
	public static final int MAIN_TIPDETAIL = 9;
	public static final int MAIN_SNAKE = 10;
	public static final int MAIN_MSGDETAIL = 11;
	public static final int MAIN_CONVERSATION = 12;
	public static final int MAIN_INBOX = 13;
	public static final int MAIN_OUTBOX = 14;
	public static final int MAIN_ADDUSERDETAIL = 15;

	/**
	 * Equals MAIN_INBOX, so the two cannot be told apart by value alone.
	 */
	public static final int OWN_TROPHYS = 13;

	/****************
	 * ADDUSER Actions
	 */
	public static final int ADDUSERDETAILS = 1;

	/****************
	 * REQ ACTIONS
	 */

	public static final int SPLASH = 0;
	public static final int SUMMARY = 11;
	public static final int PROFILE_xx = 20;

	/**
	 * Request groups follow one pattern: a base that is a multiple of ten, sub-indices counting
	 * from 0, and a _UID of base + sub-index + 1. For example, CALENDAR 30 with CALENDAR_ENTRY 1
	 * gives CALENDAR_ENTRY_UID 32. MESSAGES, DETAIL, COMMUNITY, TROPHYS and PROFILE keep the same
	 * rule.
	 */
	public static final int CALENDAR = 30;
	public static final int CALENDAR_OVERVIEW = 0; // subidx
	public static final int CALENDAR_OVERVIEW_UID = 31;
	public static final int CALENDAR_ENTRY = 1; // subidx
	public static final int CALENDAR_ENTRY_UID = 32;

	public static final int MESSAGES = 60;
	public static final int MESSAGES_INBOX = 0;
	public static final int MESSAGES_INBOX_UID = 61;
	public static final int MESSAGES_OUTBOX = 1;
	public static final int MESSAGES_OUTBOX_UID = 62;

	public static final int DETAIL = 50;
	public static final int DETAIL_TIPP = 0;
	public static final int DETAIL_TIPP_UID = 51;
	public static final int DETAIL_COMMENTS = 1;
	public static final int DETAIL_COMMENTS_UID = 52;
	public static final int DETAIL_PROFILE = 2;
	public static final int DETAIL_PROFILE_UID = 53;
	public static final int DETAIL_CHAT = 3;
	public static final int DETAIL_CHAT_UID = 54;

	public static final int COMMUNITY = 40;
	public static final int COMMUNITY_NEWEST = 0;
	public static final int COMMUNITY_NEWEST_UID = 41;
	public static final int COMMUNITY_BEST = 1;
	public static final int COMMUNITY_BEST_UID = 42;
	public static final int COMMUNITY_OWN = 2;
	public static final int COMMUNITY_OWN_UID = 43;

	public static final int TROPHYS = 80;
	public static final int TROPHYS_HEALTH = 0;
	public static final int TROPHYS_HEALTH_UID = 81;
	public static final int TROPHYS_OTHER = 1;
	public static final int TROPHYS_OTHER_UID = 82;
	public static final int TROPHYS_OWN = 2;
	public static final int TROPHYS_OWN_UID = 83;

	public static final int PROFILE = 90;
	public static final int PROFILE_USER = 0;
	public static final int PROFILE_USER_UID = 91;
	public static final int PROFILE_CHAT = 1;
	public static final int PROFILE_CHAT_UID = 92;

	/**
	 * USERS breaks that rule. USERS_ONLINE 0 maps to 101, but TOPTIPS 2 is 104, TOPCOMMENTS 3 is
	 * 105, FRIENDS 4 is 102 and IGNORE 5 is 103. USERS_NEW has no _UID.
	 */
	public static final int USERS = 100;
	public static final int USERS_ONLINE = 0;
	public static final int USERS_ONLINE_UID = 101;
	public static final int USERS_NEW = 1;
	public static final int USERS_TOPTIPS = 2;
	public static final int USERS_TOPTIPS_UID = 104;
	public static final int USERS_TOPCOMMENTS = 3;
	public static final int USERS_TOPCOMMENTS_UID = 105;
	public static final int USERS_FRIENDS = 4;
	public static final int USERS_FRIENDS_UID = 102;
	public static final int USERS_IGNORE = 5;
	public static final int USERS_IGNORE_UID = 103;

	/**
	 * 106 is the next value after the USERS ids 101 to 105.
	 */
	public static final int USERS_NEW_USERS = 106;

	public static final int WRITE_MESSAGE = 112;

	public static final int NEW_PROFILE = 121;
	public static final int NEW_CONVERSATION = 151;
	public static final int NEW_DETAIL = 171;
	public static final int NEW_CALENDAR = 181;
	public static final int NEW_CALENDAR_ENTRY = 191;
	public static final int TROPHY_GENERATOR = 70;
	/**
	 * Unlike TROPHY_GENERATOR at 70, this value is the small index 4, the same as
	 * MAIN_TROPHYGENLIST.
	 */
	public static final int TROPHY_GENERATORLIST = 4;
	public static final int NEW_TROPHY_GENERATORLIST = 222;
	public static final int CHALLENGES = 327;
	public static final int CHALLENGE_DETAIL = 346;
	public static final int GALERY = 333;
	public static final int CONSUME = 676;
	public static final int NEWTROPHYS = 621;
	public static final int COMMUNITY_ARCHIVE = 500;

	public static final int VERYNEWCOMMUNITY = 124621;

	public static final int SMOKYPEDIA = 824;
	public static final int SMOKYPEDIA_DETAIL = 825;

	/***********************************
	 * auf welcher haupttabseite sind wir:
	 */
	public static final int AB_OVERVIEW = 1;
	/**
	 * Main-tab values start at 1, not 0, and run in sequence to 9.
	 */
	public static final int AB_MONEYINFO = 2;
	public static final int AB_LISTCONTROL = 3;

	public static final int AB_NEWTROPHY = 4;
	public static final int AB_TIPTAB = 5;
	public static final int AB_TIPDETAIL = 6;
	public static final int AB_SNAKE = 7;
	public static final int AB_MSGDETAILCONTROL = 8;
	public static final int AB_MSGCONTROL = 9;

}
