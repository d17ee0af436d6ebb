/*
 * Handles incoming C2DM receive broadcasts and routes them by their type extra: private messages,
 * tip comments and challenge comments. Each branch URL-decodes the text and drops it if the sender
 * is ignored or, for challenges, if the user has not opted in. It then records the item through
 * Utils to get a notification id, and either refreshes the visible UI or posts a system
 * notification. The three create methods share the icon and light-colour helpers and all post
 * under notification id 0, so a new notification replaces the previous one.
 */
package org.lanririx.breathe;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.URLDecoder;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.Conversation;
import org.lanririx.breathe.layout.Inbox;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class C2DMMessageReceiver extends BroadcastReceiver {

	/**
	 * Values of the type extra that select a branch in onReceive; the trophy value has no branch
	 * there, so such broadcasts do nothing.
	 */
	public static String TYPE_MESSAGE = "msg";
	public static String TYPE_TIPCOMMENT = "comment";
	public static String TYPE_TROPHY = "trophy";
	public static String TYPE_CHALLENGECOMMENT = "challengecomment";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.w("C2DM", "Message Receiver called");
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			Log.w("C2DM", "Received message");

			String typ = intent.getStringExtra("type");
			if (typ == null) {
				return;
			}

			if (typ.equals(TYPE_MESSAGE)) {
				String payload = intent.getStringExtra("message");

				try {
					// The raw extra is kept if decoding throws; a null extra makes decode throw,
					// so payload stays null and is used as the notification text.
					payload = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
				} catch (Exception ex) {
				}
				
				String title = intent.getStringExtra("title");		
				
				String userid = intent.getStringExtra("userid");
				// userid must be a decimal integer string: Integer.parseInt throws for a missing
				// or non-numeric value, and nothing in onReceive catches it. Senders in the ignore
				// map are dropped before anything is recorded.
				if (DataModule.getInstance().getIngoreMap().containsKey(Integer.parseInt(userid))) {
					return;
				}
				
				String name = intent.getStringExtra("name");
				long notid = -1;
				try {
					// Stores the message and returns its notification id; if storing fails, the id
					// stays -1 and is still passed into the tap intent.
					notid = Utils.addNotificationMsg(context,title,payload,userid,name);
				} catch (Exception ex) {
					// do nothing.
				}
				
				Log.d("C2DM", "dmControl: payload = " + payload);
				// While an activity is on screen, no system notification is posted; the current
				// view is refreshed instead, with a toast only for the inbox.
				if (SELRADORApplication.isActivityVisible()) {
					FlippableView v = DataModule.getInstance().getMainActivity().getCurrentView();
					if (v instanceof Conversation) {
						((Conversation) v).updateList();
					} else if (v instanceof Inbox) {
						((Inbox) v).updateList();
						Toast.makeText(DataModule.getInstance().getMainActivity(),title+": "+payload,1);
					} else {
						try {
							// Other views just get their options menu rebuilt, through the
							// receiving context when it is an activity and through the main
							// activity otherwise. Any failure, such as there being no main
							// activity, is swallowed.
							if (context instanceof Activity) {
								((Activity)context).invalidateOptionsMenu();
							} else {
								DataModule.getInstance().getMainActivity().invalidateOptionsMenu();
							}

						} catch (Exception e) {
						}
					}
				} else {
					createNotification(context, payload, title, typ,notid);
				}
			} else if (typ.equals(TYPE_TIPCOMMENT)) {
				String payload = intent.getStringExtra("message");
				try {
					payload = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
				} catch (Exception ex) {
				}
				String title = intent.getStringExtra("title");
				String tipid = intent.getStringExtra("tipid");
				String name = intent.getStringExtra("name");
				String tipuser = intent.getStringExtra("tipuser");
				String metadata = intent.getStringExtra("metadata");

				// The ignore check compares the tip author's name (tipuser) with the ignored users' names.
				for (Item ignored : DataModule.getInstance().getIgnoreList()) {
					// Every entry of the ignore list is cast to UserData; a name match on tipuser
					// ends the call before the comment is recorded.
					if (((UserData) ignored).getName().equals(tipuser)) {
						return;
					}
				}
				long notid = -1;
				try {
					notid = Utils.addNotificationComment(context,title,payload,tipid,name,tipuser);
				} catch (Exception ex) {
					// do nothing
				}

				if (SELRADORApplication.isActivityVisible()) {
					try {
						if (context instanceof Activity) {
							((Activity)context).invalidateOptionsMenu();
						} else {
							DataModule.getInstance().getMainActivity().invalidateOptionsMenu();
						}
					} catch (Exception e) {
					}


				} else {
					createNotificationTip(context, payload, title, typ,tipid,metadata,notid);
				}
			} else if (typ.equals(TYPE_CHALLENGECOMMENT)) {
				SharedPreferences settings = (SharedPreferences) context.getSharedPreferences("WutPreferences", 0);
				// Opt-in is stored per challenge: challengeid 42 reads key challenge_notify_42,
				// and with no stored value the default false drops the comment entirely.
				boolean notify = settings.getBoolean("challenge_notify_"+intent.getStringExtra("challengeid"), false);
				if (notify) {

					String payload = intent.getStringExtra("message");
					try {
						payload = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
					} catch (Exception ex) {
					}
					String title = intent.getStringExtra("title");		
					String challengeid = intent.getStringExtra("challengeid");	
					String challengename = intent.getStringExtra("challengename");									

					String name = intent.getStringExtra("name");
					long notid = -1;
					try {
						notid = Utils.addNotificationChall(context, title, payload, challengeid, name, challengename);
					} catch (Exception ex) {
						// do nothing
					}
					if (SELRADORApplication.isActivityVisible()) {
						try {
							if (context instanceof Activity) {
								((Activity)context).invalidateOptionsMenu();
							} else {
								DataModule.getInstance().getMainActivity().invalidateOptionsMenu();
							}
						} catch (Exception e) {
						}

					} else {
						createNotificationChallenge(context, payload, title, typ, challengeid, notid);
					}

				}

			}
		}

	}

	/**
	 * Picks the small icon by platform level: the silhouette drawable on API 21 (Lollipop) and
	 * later, the colour drawable before it.
	 */
	private int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

		return useWhiteIcon ? R.drawable.icon_silouette : R.drawable.icon_color;
	}
	
   /**
    * Maps the stored COLOR_STYLE preference to the notification light colour. Cyan is returned
    * whenever DataModule.version is 0, whatever the style. Otherwise PINK or PURPLE give magenta,
    * BLACK and GOLD give yellow, a missing preference counts as BLACK, and an unknown style gives
    * blue. Any exception, such as having no main activity to read preferences from, also gives
    * blue.
    */
   private int getNotificationColor() {
      int answ = Color.CYAN;

       try {
           SharedPreferences prefs = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
           String StyleString = prefs.getString("COLOR_STYLE", "BLACK");
         
           if (DataModule.version == 0) {
        	   return answ;
           }
           
           if (StyleString.equals("BLACK")) {
  	        answ = Color.YELLOW;
           } else if (StyleString.equals("BLUE")) {
     	        answ = Color.CYAN;
           } else if (StyleString.equals("GOLD")) {
      	        answ = Color.YELLOW;
           } else if (StyleString.equals("GREEN")) {
   	        answ = Color.GREEN;
           } else if (StyleString.equals("RED")) {
  	        answ = Color.RED;
           } else if (StyleString.equals("PINK")) {
   	        answ = Color.MAGENTA;
           } else if (StyleString.equals("PURPLE")) {
     	        answ = Color.MAGENTA;
           } else {
        	   answ = Color.BLUE;
           } 
       } catch (Exception ex) {
    	   answ = Color.BLUE;
       }
       return answ;
    }

	/**
	 * Posts a message notification whose tap opens MainActivity with the payload, type and notid
	 * extras. The light blinks 1000 ms on and 300 ms off, and auto-cancel removes the notification
	 * when it is tapped.
	 */
	public void createNotification(Context context, String payload, String title, String t1, long notid) {
	   	  
	   // Every step runs inside one try: if MainActivity cannot be found under the application's
	   // package name, or any call throws, the notification is skipped silently.
	   try {
         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
         NotificationCompat.Builder mBuilder =
                 new NotificationCompat.Builder(context)
         .setSmallIcon(getNotificationIcon())
         .setContentTitle(title)
         .setStyle( new NotificationCompat.BigTextStyle().bigText(payload))
         .setLights(getNotificationColor(), 1000, 300)
         .setAutoCancel(true)
         .setContentText(payload);
    
         // Creates an explicit intent for an Activity in your app
         Intent resultIntent = new Intent(context, Class.forName(context.getApplicationContext().getPackageName()+".MainActivity"));
     
         resultIntent.putExtra("payload", payload);
         resultIntent.putExtra("type", t1);
         resultIntent.putExtra("notid", notid);
         
         // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent
         // from these methods, so only the newest tap intent and its extras stay valid.
         PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         mBuilder.setContentIntent(resultPendingIntent);
    
         // Fixed id 0 is shared by all three create methods, so a new notification of any kind
         // replaces the one already shown.
         notificationManager.notify(0, mBuilder.build());
   } catch (Exception ex){
	  // do nothing
   }
     
	}

	/**
	 * Same notification as createNotification, but the tap intent also carries the tip id, under
	 * both tipid and id, and the metadata passed as id2.
	 */
	public void createNotificationTip(Context context, String payload, String title, String t1, String id, String id2, long notid) {		
		   try {
		         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		         NotificationCompat.Builder mBuilder =
		                 new NotificationCompat.Builder(context)
		         .setSmallIcon(getNotificationIcon())
		         .setContentTitle(title)
		         .setStyle( new NotificationCompat.BigTextStyle().bigText(payload))
		         .setLights(getNotificationColor(), 1000, 300)
		         .setAutoCancel(true)
		         .setContentText(payload);
		    
		         // Creates an explicit intent for an Activity in your app
		         Intent resultIntent = new Intent(context, Class.forName(context.getApplicationContext().getPackageName()+".MainActivity"));
		     
		         resultIntent.putExtra("payload", payload);
		         resultIntent.putExtra("type", t1);
		         resultIntent.putExtra("tipid", id);
		         resultIntent.putExtra("id", id);
		         resultIntent.putExtra("notid", notid);
		         resultIntent.putExtra("metadata",id2);		         
		         
		         PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		         mBuilder.setContentIntent(resultPendingIntent);
		    
		         notificationManager.notify(0, mBuilder.build());
		   } catch (Exception ex){
			   // do nothing
		   }
		  
	}
	
	/**
	 * Same notification as createNotification, with the challenge id added to the tap intent under
	 * challengeid.
	 */
	public void createNotificationChallenge(Context context, String payload, String title, String t1, String id, long notid) {		
		   try {
		         NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		         NotificationCompat.Builder mBuilder =
		                 new NotificationCompat.Builder(context)
		         .setSmallIcon(getNotificationIcon())
		         .setContentTitle(title)
		         .setStyle( new NotificationCompat.BigTextStyle().bigText(payload))
		         .setLights(getNotificationColor(), 1000, 300)
		         .setAutoCancel(true)
		         .setContentText(payload);
		    
		         // Creates an explicit intent for an Activity in your app
		         Intent resultIntent = new Intent(context, Class.forName(context.getApplicationContext().getPackageName()+".MainActivity"));
		     
		         resultIntent.putExtra("payload", payload);
		         resultIntent.putExtra("type", t1);
		         resultIntent.putExtra("challengeid", id);
		         resultIntent.putExtra("notid", notid);
		         
		         PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		         mBuilder.setContentIntent(resultPendingIntent);
		    
		         notificationManager.notify(0, mBuilder.build());
		   } catch (Exception ex){
			   // do nothing
		   }
		  
	}

}
