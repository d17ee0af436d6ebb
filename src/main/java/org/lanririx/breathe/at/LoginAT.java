/*
 * Runs a username/password login on a background thread and then routes the app by a numeric
 * result code. doInBackground tries checkUser up to three times. When the server does not report a
 * login error, checkUser fills the shared DataModule user with profile, activation, agreement,
 * ban, ignore-list and friend-list data and starts two CigDataAT tasks. onPostExecute then
 * switches on the code on the UI thread to show toasts or dialogs, start follow-up tasks, and
 * navigate through the after-login stack or the saved home screen. DataModule's logging-in flag is
 * set in onPreExecute and cleared as the last step of onPostExecute.
 */
package org.lanririx.breathe.at;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Date;

import org.lanririx.breathe.LoginActivity;
import org.lanririx.breathe.NavigationAction;
import org.lanririx.breathe.R;
import org.lanririx.breathe.StartMainActivityIF;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class LoginAT extends AsyncTask<String, String, Integer> {

	private Context context;
	/**
	 * When true, no progress dialog is created and the welcome toasts are skipped, so dialog stays
	 * null for the whole run.
	 */
	private boolean silent = false;
	protected void onPreExecute() {

		DataModule.getInstance().setLoggingIn(true);

		if (!silent) {
			dialog = DialogMaker.createProgressDialog(context, TU.acc()
					.text(R.string.loggin).replace("_name_", ""), "");
			dialog.show();
		}
	}

	protected void onPostExecute(final Integer success) {

		
		
		try {
			// The silent check must come first, because dialog is null in silent mode.
			if (!silent && dialog.isShowing()) {
				
				dialog.close();
			}
			// If context is not an Activity, this cast throws and the outer catch skips the whole
			// switch; the navigator refresh and flag reset after it still run.
			Activity login = (Activity) context;

			switch (success) {
			case LOGIN_ERROR:

				if (login instanceof LoginActivity)
					((LoginActivity) login).transformToLoginForm(true);
				DataModule.getInstance().getUser().setLoggedIn(false);

				final String txt = TU.acc().text(R.string.regerror2);
				Toast.makeText(context, txt, 1);

				// The error dialog waits 1000 ms so the toast appears first.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					public void run() {
						Utils.showLoginErrorDlg(context, view);
					}
				}, 1000);

				break;

			// No credentials were given, so no request was made; only pending navigation or the
			// home screen is handled.
			case NO_USER:
				checkNavigationStack();
				break;
			case GUEST_USER:
				DataModule.getInstance().getUser().setGuest(true);
				
				if (!silent) {
					Toast.makeText(context,
							TU.acc().text(R.string.welcome)
									.replace("_user_", user),1,
							view);

	
				}
				Utils.showAdditionalUserData(context);
				// AuthAT is started with all-null arguments, the same way as on the OK path.
				AuthAT at = new AuthAT(null,null,null);
				at.execute("");
				checkNavigationStack();
				break;

			case NETWORK_ERROR:

				if (login instanceof LoginActivity)
					((LoginActivity) login).transformToLoginForm(true);
				DataModule.getInstance().getUser().setLoggedIn(false);

				// The no-network dialog is delayed by 5000 ms.
				Handler h3 = new Handler();
				h3.postDelayed(new Runnable() {

					public void run() {
						
						Utils.showNoNetworkDlg(context, view);
					}
				}, 5000);

				break;

			case OK:
				if (!silent) {
					// The welcome toast is delayed 5 s and tinted with the online green colour.
					Handler h2 = new Handler();
					h2.postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(context,
									TU.acc().text(R.string.welcome)
											.replace("_user_", user),1,
											view,R.color.onlinegreen);
						}}, 5000); 

					
					Utils.setCrashlyticsUser();
				}
				// zu main activity wechseln
				try {
					Utils.showAdditionalUserData(context);

				
				
				SharedPreferences settings = context
						.getSharedPreferences("WutPreferences", 0);

			AuthAT auth = new AuthAT(null,null,null);
			auth.execute("");
			LoadDetailDataForUser task = new LoadDetailDataForUser(
					context,
					null,
					DataModule.getInstance().getUser(),
					2);

			// On these versions the default executor runs tasks one at a time, so the thread pool
			// lets the detail load run alongside AuthAT.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void) null);
			} else {
				task.execute((Void) null);
			}
			
			settings.edit().putBoolean("detailonceloadedafterlogin", true)
					.commit();
	
			// The main activity is only started when the caller implements StartMainActivityIF;
			// otherwise navigation happens only through checkNavigationStack.
			if(context instanceof StartMainActivityIF) {
				((StartMainActivityIF) context).startMainActivity();
			}
	
		
				checkNavigationStack();
				} catch (Exception e) {
					
				}

				// This sits outside the inner try, so the privacy dialog check still runs if a
				// step above threw.
				if (!DataModule.getInstance().getUser()
						.hasAcceptedDatenschutz())
					Utils.showDatenschutzDlg(context);
			}
		} catch (Exception e) {

		}
		// Runs for every result code, even after an exception was swallowed, and always ends by
		// clearing the logging-in flag.
		DataModule.getInstance().getMainActivity()
		.getmNavigationDrawerFragment().refreshNavigator();
		DataModule.getInstance().setLoggingIn(false);

	}
	

	
	/**
	 * Pops one pending action from the after-login stack. A non-empty tip id loads that tip;
	 * otherwise the view code picks the target, with 171, 621 and 346 getting their own bundles
	 * and any other code going to the plain fragment switch. An empty stack falls back to
	 * toHomeScreen.
	 */
	private void checkNavigationStack() {
		if(!DataModule.getInstance().getAfterLoginStack().isEmpty())
		{
			NavigationAction action = (NavigationAction) DataModule.getInstance().getAfterLoginStack().pop();
			if(action != null ) {
				if(action.getTipid() != null && action.getTipid().length() > 0) {
					LoadSingleTipAT t = new LoadSingleTipAT(DataModule.getInstance().getMainActivity(), action.getTipid());
					t.execute();
				} else {
					int view = action.getView();
					if(view == 171) {											
						Bundle b = new Bundle();
						b.putString("id", action.getTipid());
						b.putString("id", action.getUserid());
						b.putFloat("val", 2.5f);
						b.putString("name", action.getName());
						b.putString("metadata", action.getMetadata());
						b.putInt("scrollMode", 11);
						DataModule.getInstance().getMainActivity().switchToFragmentDetail(b,null);
					}	 else	if(view == 621) {								
						Bundle b = new Bundle();
						b.putBoolean("fromstartup", true);
						DataModule.getInstance().getMainActivity().switchToFragmentNewTrophys(b);
						
					}	else if ( view == 346) {
						Bundle b = new Bundle();
						b.putString("challengeid", action.getChallengeid());
						DataModule.getInstance().getMainActivity().switchToFragmentChallengeDetail(b, null);
					} else {
						DataModule.getInstance().getMainActivity().switchToFragment(view);
					}
				}
				
			}
		} else {
			toHomeScreen();
		}
	}
	
	/**
	 * goes to saved homescreen or to default 
	 */
	private void toHomeScreen() {
		SharedPreferences settings = DataModule.getInstance().getMainActivity()
				.getSharedPreferences("WutPreferences", 0);
		// The active fragment's tag must be a numeric view code; a non-numeric tag makes parseInt
		// throw. Examples: current 0 with saved homescreen 5 switches to 5; current 0 with nothing
		// saved switches to -1; current 3 does nothing.
		String fragTag = DataModule.getInstance().getMainActivity().getActiveFragment().getTag();
		int showView = settings.getInt("homescreen",
				-1);
		int currView = Integer.parseInt(fragTag);
		if((currView == 0 || currView == -1) && showView != -1) {
			
			DataModule.getInstance().getMainActivity().switchToFragment(settings.getInt("homescreen",
					-1));
		} else if(currView == 0 && showView == -1) {
			DataModule.getInstance().getMainActivity().switchToFragment(-1);
		}
	}
	
	
	/**
	 * Each attempt reassigns user and pwd from args, so pwd is reset before checkUser rewrites it.
	 * The attempts are 150 ms apart. Codes returned normally, such as LOGIN_ERROR or NO_USER, are
	 * never retried. Fewer than two args also throws on every attempt and ends as NETWORK_ERROR.
	 */
	protected Integer doInBackground(String... args) {
		
		// up to three attempts before reporting a network error
		try {
			user = args[0];
			pwd = args[1];

			Integer res = checkUser();

			
			return res;
		} catch (Exception e) {
			try {
				Thread.sleep(150);

				user = args[0];
				pwd = args[1];
				return checkUser();
			} catch (Exception e1) {
				try {
					Thread.sleep(150);

					user = args[0];
					pwd = args[1];
					return checkUser();
				} catch (Exception e2) {
					// The message comes from the first failure, not the last.
					networkerrormsg = e.getMessage() != null ? e.getMessage()
							: e.toString();
					return NETWORK_ERROR;
				}
			}

		}
	}


	private CDDialog dialog;
	private View view;
	/**
	 * user set by a constructor is overwritten by args[0] in doInBackground.
	 */
	String user, pwd,networkerrormsg;
	
	/**
	 * storePwd keeps its default true here; view anchors the toasts and the delayed dialogs.
	 */
	public LoginAT(Context context, 
			 ProgressBar pb,String username, boolean silent,View view ) {		this.context = context;
			 
				this.user = username;
				this.silent = silent;
				this.view = view;
			}

	/**
	 * Returned by doInBackground and switched on in onPostExecute.
	 */
	final int OK = 0;
	final int LOGIN_ERROR = -1;
	final int NETWORK_ERROR = -2;
	final int GUEST_USER = -4;
	final int NO_USER = -5;
	String response;

	boolean storePwd = true;
	/**
	 * view stays null with this constructor.
	 */
	public LoginAT(Context context, 
			ProgressBar pb, boolean storePwd,String username, boolean silent ) {		this.context = context;
			this.user = username;
			this.storePwd = storePwd;
			this.silent = silent;
		}

	/**
	 * Only a failure of the login POST propagates and triggers a retry. Each follow-up GET catches
	 * and logs its own Execute failure, and its response is still read.
	 */
	public Integer checkUser() throws Exception {
		
		pwd = pwd.replace("\n", "");

		SharedPreferences settings = context.getSharedPreferences(
				"WutPreferences", 0);
		// A null, empty or "nouser" username returns NO_USER before any network request.
		if(user == null || (user != null && user.equals("nouser"))  || (user != null && user.length() == 0))
			return NO_USER;
		
			RestClient client = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			client.AddParam("loginuser", "loginuser");
			client.AddParam("username", user);
			client.AddParam("password", pwd.replace("\n", ""));
			// The current time in milliseconds is sent as a decimal string.
			client.AddParam("date", new Date().getTime() + "");

			client.Execute(RequestMethod.POST);

			response = client.getResponse();

			// Any response containing LOGINERROR counts as a failed login; nothing is stored or
			// set.
			if (response.contains("LOGINERROR"))
				return LOGIN_ERROR;

			// save user & password
			if (storePwd) {
				// The username is written under the key "password" and the newline-stripped
				// password under "pwd".
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("password", user);
				edit.putString("pwd", pwd.replace("\n", ""));
				edit.commit();
			}

			DataModule.getInstance().getUser().setPwd(pwd);
			DataModule.getInstance().getUser().setName(user);
			// Name and password are set on the user before createUserData parses the login
			// response; the logged-in flag is set only after it.
			DataModule.getInstance().createUserData(response, context);
			DataModule.getInstance().getUser().setLoggedIn(true);

			RestClient clientactive = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			clientactive.AddParam("isuseractive", "isuseractive");
			clientactive.AddParam("userid", DataModule.getInstance().getUser()
					.getId());
			try {
				clientactive.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String responseactive = clientactive.getResponse();
			// The newline-stripped reply must be an integer: "1" gives true and any other integer
			// false. Non-numeric text throws, which fails this whole attempt and causes a retry.
			DataModule.getInstance()
			.getUser()
			.setActivated(
					Integer.parseInt(responseactive.replace("\n", "")) == 1);

			RestClient hasacceptedagb = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			hasacceptedagb.AddParam("hasactivatedagb", "hasactivatedagb");
			hasacceptedagb.AddParam("userid", DataModule.getInstance().getUser()
					.getId());
			try {
				hasacceptedagb.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String responseagb = hasacceptedagb.getResponse();
			DataModule
			.getInstance()
			.getUser()
			.setHasAccepteddAgb(
					Integer.parseInt(responseagb.replace("\n", "")) == 1);

			RestClient hasaccepteddatenschutz = new RestClient(DataModule
					.getInstance().getServerUrl(context));

			hasaccepteddatenschutz.AddParam("hasaccepteddatenschutz",
					"hasaccepteddatenschutz");
			hasaccepteddatenschutz.AddParam("userid",
					DataModule.getInstance().getUser().getId());

			try {
				hasaccepteddatenschutz.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String responsedatenschutz = hasaccepteddatenschutz.getResponse();
			DataModule
			.getInstance()
			.getUser()
			.setHasAcceptedDatenschutz(
					Integer.parseInt(responsedatenschutz.replace("\n", "")) == 1);

			RestClient isnotbanned = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			isnotbanned.AddParam("isbanned", "isbanned");
			isnotbanned.AddParam("userid", DataModule.getInstance().getUser()
					.getId());

			try {
				isnotbanned.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String responsebanned = isnotbanned.getResponse();
			// The raw ban response is handed over unparsed.
			DataModule.getInstance().getUser().setBannedData(responsebanned);

			RestClient client2 = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			client2.AddParam("loadignorelist", "loadignorelist");
			client2.AddParam("meuser", DataModule.getInstance().getUser()
					.getId());
				
			try {
				client2.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String response2 = client2.getResponse();

			DataModule.getInstance().createIgnoreList(response2);

			RestClient client3 = new RestClient(DataModule.getInstance()
					.getServerUrl(context));

			client3.AddParam("loadfriendlist", "loadfriendlist");
			client3.AddParam("meuser", DataModule.getInstance().getUser()
					.getId());
				
			try {
				client3.Execute(RequestMethod.GET);
			} catch (Exception e) {
				Log.e("rest", e.getMessage());
			}

			String response3 = client3.getResponse();

			DataModule.getInstance().createFriendList(response3);

			// The first task runs on the thread pool; the second uses the default executor with an
			// empty-string argument.
			CigDataAT task = new CigDataAT(context, "", null);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
			CigDataAT cigtask = new CigDataAT(context, "", null);
			cigtask.execute("");

			return OK;
			

	
	}
}
