/*
 * Shows the login screen and decides on entry whether to log in automatically with stored
 * credentials, fill in the form, or go straight to account creation. Credentials come from the
 * "WutPreferences" store; logins and password restores run in LoginAT and RestorePwdAT, which get
 * the progress bar, and startMainActivity opens the main screen by class name. Returning
 * activities are routed in onActivityResult by result code, so a finished account creation can
 * start an automatic login.
 */
package org.lanririx.breathe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanririx.breathe.at.LoginAT;
import org.lanririx.breathe.at.RestorePwdAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.Toast;

public class LoginActivity extends AppCompatActivity implements StartMainActivityIF
 {

	/**
	 * Used as the request code when launching the main activity and as a result code in
	 * onActivityResult.
	 */
	public static final int START_MAINACTIVITY = 101;

	TextView createAcc;
	EditText etUser;
	EditText etPwd;
	Button btnRestorePwd;
	Button btnLogin;
	ProgressBar pb;
	private CheckBox cb;
	LinearLayout l;
	boolean isLogin = false;
	/**
	 * Matched against the result code in onActivityResult; createAccount launches with the same
	 * value as its request code.
	 */
	public static final int CREATE_ACCOUNT = 100;
	public static final int ACCOUNT_CREATED_SUCESSFULLY = 135;
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

		} else {

		}
    }

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int mRequestCode, int mResultCode,
			Intent mDataIntent) {
		super.onActivityResult(mRequestCode, mResultCode, mDataIntent);
		String result = null;

		// Branches on the result code, not the request code, so the returning activity must set
		// 100 or 101 for either case to run.
		switch (mResultCode) {
		case CREATE_ACCOUNT:
			
			try {
				result = "";
				Log
						.i("LoginActivity",
								"LoginActivity came from CreateAccount");
				
				result = mDataIntent.getExtras().getString("result");
				if (result.equals("login")) {
				} else if (result.equals("backPressed")) {

				} else if (result.equals("created")) {
					SharedPreferences settings = getSharedPreferences("WutPreferences",MODE_PRIVATE);
					
					String user = settings.getString("user", "");
					String pwd = settings.getString("pwd", "");
					
					// Newlines are stripped from the stored password, and login starts only when
					// both values are non-empty.
					pwd = pwd.replace("\n", "");
					if (user.length()>0 && pwd.length()>0) {
						// Called first because it re-enables the fields and shows the layout; the
						// lines after it hide and lock them while the login runs.
						transformToLoginForm(false);
						
						l.setVisibility(View.GONE);
						etUser.setText(user);
						etUser.clearFocus();
						etUser.setEnabled(false);
						etPwd.setText(pwd);
						etPwd.clearFocus();
						etPwd.setEnabled(false);
						// Unlike the login started from init, this passes true as the fourth
						// argument.
						new LoginAT(this, pb, user, true, null).execute(new String[] { user, pwd });	
					}  	
				}
			} catch (Exception ex) {
				Log.e("imagefromfotoarchive", ex.getMessage());
	
			}
			break;

		case START_MAINACTIVITY:
			try {
				result = "";
				Log
						.i("LoginActivity",
								"LoginActivity came from START_MAINACTIVITY");
				
				
				result = mDataIntent.getExtras().getString("result");
				// A "created" result from the main screen ends this activity and hands
				// "accountcreated" with result code 135 to setResult.
				if (result.equals("created")) {
					finish();
				}
				if (result.equals("created")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "accountcreated");
					setResult(ACCOUNT_CREATED_SUCESSFULLY, returnIntent);
					finish();
				}
				
			} catch (Exception ex) {
				Log.e("imagefromfotoarchive", ex.getMessage());
	
			}
			break;
			
		}
		// Whatever the result, coming back from a START_MAINACTIVITY request closes this screen.
		if (mRequestCode == START_MAINACTIVITY) {
			finish();
		}
	}

		@SuppressLint("NewApi")
		public void setStatusBarColor() {
			// Colouring the status bar needs Lollipop (API 21) or later; older devices keep the
			// default.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			      Window window = getWindow();
			      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			      window.setStatusBarColor(ColorUtils.darker(ColorUtils.getColorDark(this), 0.5f));
			}
		}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content view and wires all widgets, so it must run before anything below
		// touches the UI.
		this.init("");
		String ver = "";
		 
		try
		{
			// If the lookup fails, ver stays empty and the title is the app name followed by a
			// space.
			ver = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		}
		catch (Exception ex)
		{
			
		}
		this.setTitle(TU.acc().text(R.string.app_name) + " "+ver);
		setStatusBarColor();
	
	}

	/**
	 * True shows the login, restore and create-account controls; false hides them. Either way both
	 * fields are enabled and the layout shown again, so callers that want a locked form must
	 * disable the fields afterwards.
	 */
	public void transformToLoginForm(boolean transform) {

		btnLogin.setVisibility(transform ? View.VISIBLE : View.GONE);
		btnRestorePwd.setVisibility(transform ? View.VISIBLE : View.GONE);
		createAcc.setVisibility(transform ? View.VISIBLE : View.GONE);
		etUser.setEnabled(true);
		etPwd.setEnabled(true);
		l.setVisibility(View.VISIBLE);
		
	}

	protected void init(String arg) {
		// The layout must be set before init() looks up its views, or every findViewById would
		// return null.
		setContentView(R.layout.login);

		Log.i("LoginActivity", "startet as version " + arg);

		init();
	}

	@SuppressLint("ResourceAsColor")
	public void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		try {
			toolbar.setTitle(TU.acc().text(R.string.appnameshort) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setSupportActionBar(toolbar);
		
		toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TU.acc().setContext(this);
		pb = (ProgressBar) this.findViewById(R.id.progress);
		pb.setVisibility(View.GONE);
		pb.getIndeterminateDrawable().setColorFilter(
				ColorUtils.getColorDark(this), android.graphics.PorterDuff.Mode.SRC_ATOP);
		btnLogin = (Button) this.findViewById(R.id.btnLogin);
		btnRestorePwd = (Button) this.findViewById(R.id.btnRestorePwd);
		createAcc = (TextView) this.findViewById(R.id.btnErstacc);
		
		l = (LinearLayout) this.findViewById(R.id.linearLayout2);
		etUser = (EditText) this.findViewById(R.id.loginUser);
		etPwd = (EditText) this.findViewById(R.id.loginPwd);
		
		cb = (CheckBox) this.findViewById(R.id.guestbox);
		// The guest checkbox only shows the stored guest state; it cannot be toggled here.
		cb.setEnabled(false);
		final SharedPreferences settings = getSharedPreferences("WutPreferences",MODE_PRIVATE);
		String user = settings.getString("user", "");
		String pwd = settings.getString("pwd", "");
		// Logged in with autologon and stored credentials logs in silently; logged in without
		// autologon fills in the form and turns autologon on for next time; not logged in, or
		// autologon without stored credentials, opens account creation.
		if (DataModule.getInstance().getUser().isLoggedIn()) {
			if (DataModule.getInstance().getUser().isAutologon()) {
				if (user.length()>0 && pwd.length()>0) {
					transformToLoginForm(false);
					
					l.setVisibility(View.GONE);
					etUser.setText(user);
					etUser.clearFocus();
					etUser.setEnabled(false);
					etPwd.setText(pwd);
					etPwd.clearFocus();
					etPwd.setEnabled(false);
					new LoginAT(this, pb, user, false, null).execute(new String[] { user, pwd });				
				} else {
					createAccount();
				}
	
			} else {
				DataModule.getInstance().getUser().setAutologon(true);
				
				etUser.setText(user);
				etUser.clearFocus();
				etPwd.setText(pwd);
				etPwd.clearFocus();
				cb.setChecked(DataModule.getInstance().getUser().isGuest()==true);
				// Guests have no password here, so the password field and the restore button are
				// hidden for them.
				etPwd.setVisibility(DataModule.getInstance().getUser().isGuest()?View.GONE:View.VISIBLE);
				btnRestorePwd.setVisibility(DataModule.getInstance().getUser().isGuest()?View.GONE:View.VISIBLE);
			} 
		} else {
			createAccount();
		}

		final LoginActivity activity = this;
		
		createAcc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// A logged-in non-guest already has a full account, so creation is refused with a
				// red message.
				if (DataModule.getInstance().getUser().isLoggedIn() && DataModule.getInstance().getUser().isGuest()==false) {
					Toast.makeTextOld(LoginActivity.this, TU.acc().text(R.string.alreadypremiumacc), 1, Color.RED);
				} else {
					createAccount();
				}				
			}});
		
		btnLogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The form is hidden only when both fields are filled, but the login task starts
				// in every case, even with empty input.
				if (etUser.getText()!=null && etUser.getText().length()>0 && etPwd.getText()!=null && etPwd.getText().length()>0) {
					transformToLoginForm(false);
				}
				new LoginAT(activity, pb, etUser.getText().toString(), false, null).execute(new String[] { etUser.getText().toString(), etPwd.getText().toString() });							
			}});
		btnLogin.setTextColor(ColorUtils.getTextColorHighlightedId( this));
		btnRestorePwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				transformToLoginForm(false);
				// The restore request sends only the entered user name.
				new RestorePwdAT(activity, pb).execute(new String[] { etUser.getText().toString() });							
			}});
		
		
		tintWidget(etUser, ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)) ;
		tintWidget(etPwd, ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)) ;
		etUser.setHintTextColor(this.getResources().getColor(R.color.white_less));
		etPwd.setHintTextColor(this.getResources().getColor(R.color.white_less));
		

		View logoback = findViewById(R.id.backtest);
		logoback.setBackgroundColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.3f));
		
		TextView tw = (TextView)findViewById(R.id.formtitle);
		tw.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));
		String here ;
		// The text holds the placeholders _here_, _keinen_ and _accerstellen_, each replaced by
		// bold underlined words, German when the default language is "de" and English otherwise,
		// then shown as HTML.
		String s=getResources().getText(R.string.nochkeinacc).toString();
		String lang = DataModule.getInstance().getDefaultLang();
		if (lang.equals("de")) {
			s=s.replace("_here_", "<b><u>Hier</b></u>");
			s=s.replace("_keinen_", "<b><u>keinen</b></u>");
			s=s.replace("_accerstellen_", "<b><u>Account erstellen</b></u>");
		} else {
			s=s.replace("_here_", "<b><u>here </b></u>");
			s=s.replace("_keinen_", "<b><u>no</b></u>");
			s=s.replace("_accerstellen_", "<b><u>create an Account</b></u>");
		}
		here = s;
		createAcc.setText(Html.fromHtml(here));
	}
		
		/*
		 * Tint input field
		 */
	  public void tintWidget(View view, int color) {
		    // Wraps the current background with DrawableCompat, tints the wrapper and sets it back
		    // as the view's background.
		    Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
		    DrawableCompat.setTint(wrappedDrawable, color);
		    	view.setBackgroundDrawable(wrappedDrawable);
		  }
		  
		  public void createAccount() {
				try {
					Intent myIntent = new Intent(LoginActivity.this,
							CreateAccountActivity.class);
					// Same value as CREATE_ACCOUNT.
					int REQ_CODE = 100;
	                
					startActivityForResult(myIntent, REQ_CODE);
				} catch (Exception ex) {
					Log.e("createaccountbylogin", "exception: "+(ex.getMessage() != null ? ex.getMessage() : ex.toString()));
				}			
		  }

	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A connecting network counts as online; no active network means offline.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	

	@Override
	public void startMainActivity() {
		@SuppressWarnings("rawtypes")
		Class classname;
		try {
			// The class is looked up at runtime from the application package name plus
			// ".MainActivity"; if it is not found, the stack trace is printed and this screen
			// stays open.
			classname = Class
					.forName(getApplicationContext().getPackageName() + ".MainActivity");
			startActivityForResult(new Intent(this, classname),
					START_MAINACTIVITY);
			// Finishes right after launching, so this screen is not left behind the main one.
			this.finish();
						
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}				
	}
	
}
