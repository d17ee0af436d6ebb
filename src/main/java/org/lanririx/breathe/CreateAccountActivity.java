/*
 * Registration screen for a community account. onCreate builds the layout and toolbar through
 * init, colours the status bar and shows a notice dialog that cannot be cancelled. It then wires
 * the widgets: the create button checks the user name and then, unless the guest box is checked,
 * the mail address before starting CreateAccountAT with both values. The login link finishes with
 * result code 100, and the guest box hides the mail field. Colours are derived from the main
 * activity held by DataModule, and onResume finishes this screen when that activity is null.
 */
package org.lanririx.breathe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanririx.breathe.at.CreateAccountAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.EmailValidator;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.UserValidator;

public class CreateAccountActivity extends AppCompatActivity
{

    public EditText user;
    public EditText mail;
    public ImageView userOk;
    public ImageView userNotOk;
    public Button create;
    public EditText twUrl;
    public EditText twCity;
    public EditText twZip;
    public ProgressBar pb;
    public ProgressBar pbu;
    public ImageView imgOn;
    public ImageView imgOff;
    public TextView tologin;
    /**
     * Public and starting empty; whatever they hold when the button is pressed is passed to
     * CreateAccountAT.
     */
    public String country = "";
    public String countryCode = "";
    String provider;
    AlertDialog dialog;

    public void setStatusBarColor() {

        // The status bar colour can only be set from API 21 on; below that the method returns at
        // once. The colour is the dark theme colour passed through ColorUtils.darker with factor
        // 0.5.
        if (Build.VERSION.SDK_INT < 21) return;
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ColorUtils.darker(ColorUtils.getColorDark(this), 1/2f));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init must run first because it calls setContentView; every findViewById below would
        // return null before that.
        init("");

        setStatusBarColor();


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);


        builder.setTitle(R.string.newaccount);
        String message = getText(R.string.noacc).toString();
        builder.setMessage(message);
        builder.setIcon(ContextCompat.getDrawable(this,R.drawable.user));
        builder.setPositiveButton(R.string.okok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        // With cancelling off, the dialog closes only through its OK button, so the user has to
        // acknowledge the notice.
        builder.setCancelable(false);
        builder.show();

        pb = (ProgressBar) findViewById(R.id.progress);
        pb.setVisibility(View.GONE);
        // The spinner is tinted with the same dark colour as the status bar and stays hidden until
        // the account task shows it.
        pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(this), PorterDuff.Mode.SRC_ATOP);

        user = (EditText) findViewById(R.id.etUser);
        mail = (EditText) findViewById(R.id.mail);

        create = (Button) findViewById(R.id.btnCreate);
        create.setTextColor(ColorUtils.getTextColorHighlightedId(this));

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                UserValidator v = new UserValidator();


                // Checks run in order: user name first, then the guest box, then the mail; a name
                // that fails validation shows a message and stops there.
                if (!v.validate(user.getText().toString())) {
                    showMessage(TU.acc().text(R.string.regexuserfail));
                }
                else {
                    CheckBox cb = (CheckBox) findViewById(R.id.guestbox);

                    // With the guest box checked the click ends here and no account task is
                    // started.
                    if (cb.isChecked() ) {

                        return;
                    }
                    EmailValidator ev = new EmailValidator();
                    // The mail is trimmed before validation, and the trimmed value is what the
                    // task receives.
                    String mailt = mail.getText().toString().trim();
                    if (!ev.validate(mailt)) {
                        showMessage(TU.acc().text(R.string.noemail));

                    }else {
                    CreateAccountAT task = new CreateAccountAT(CreateAccountActivity.this, pb, userOk, userNotOk, "", null, create,country,countryCode);
                    // The task gets the raw user name and the trimmed mail as its two parameters,
                    // plus the progress bar and button so it can update them.
                    task.execute(user.getText().toString(), mailt);
                    }
                }

            }
        });

        tologin = (TextView) findViewById(R.id.btnBestehend);
        tologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","login");
                // The caller receives result code 100 with the extra "result" set to "login".
                setResult(100,returnIntent);
                finish();

            }
        });

        CheckBox cb = (CheckBox)findViewById(R.id.guestbox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A logged-in user cannot choose the guest option, so a red notice is shown and
                // the box is unchecked again. That setChecked(false) calls this listener a second
                // time with isChecked false, which takes the else branch and makes the mail field
                // visible.
                if ( isChecked && DataModule.getInstance().getUser().isLoggedIn()) {
                    Toast.makeTextOld(CreateAccountActivity.this,TU.acc().text(R.string.alreadyguest), 1, R.color.red_BASE);
                    buttonView.setChecked(false);
                } else {
                    mail.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                }

            }
        });


        findViewById(R.id.linearLayout2);

        // The user name is prefilled from saved preferences, or left empty if none was stored.
        SharedPreferences settings = getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
        user.setText(settings.getString("communityuser", ""));

        TextView tw = (TextView) findViewById(R.id.formtitle);
        // The title, logo background and field tints all derive from the main activity's dark
        // colour, using darker factors 1.2, 1.3 and 0.88 respectively.
        tw.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),1.2f));


        View logoback = (View)findViewById(R.id.backtest);
        logoback.setBackgroundColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),1.3f));

        tintWidget(user,ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.88f));
        tintWidget(mail,ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.88f));

        user.setHintTextColor(getResources().getColor(R.color.white_less));
        mail.setHintTextColor(getResources().getColor(R.color.white_less));


        String here = getResources().getText(R.string.vorhandenacc).toString();
        // The _here_ placeholder becomes a bold underlined "Hier" when the default language is
        // "de" and "Here" otherwise; Html.fromHtml then renders the tags.
        if (DataModule.getInstance().getDefaultLang().equals("de")) {
            here = here.replace("_here_", "<b><u>Hier</b></u>");

        }else {
            here = here.replace("_here_", "<b><u>Here</b></u>");

        }

        tologin.setText(Html.fromHtml(here));



    }

    public void showMessage(String msg) {

        // Shows the message as a red toast, and it is used for both validation failures.
        Toast.makeTextOld(this,msg,1,Color.RED);

    }

    /**
     * The version argument is only logged, and onCreate passes an empty string.
     */
    private void init(String version)
    {

        setContentView(R.layout.newaccount);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // The title is the short app name plus this package's versionName; if the lookup fails
            // the error is only printed and the toolbar keeps its default title.
            toolbar.setTitle(TU.acc().text(R.string.appnameshort) + " " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these calls
        // must follow it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
              finish();
            }
        });

        Log.i("Create account","startet as version " + version);
    }

    public void tintWidget(View view, int color) {
        // The background is wrapped so that DrawableCompat can tint it on every API level, and the
        // wrapped drawable is then set back on the view.
        Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
        DrawableCompat.setTint(wrappedDrawable, color);
        view.setBackgroundDrawable(wrappedDrawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes when DataModule no longer holds a main activity, because the colour
        // setup in onCreate reads that activity.
        if (DataModule.getInstance().getMainActivity() == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Finishing without setResult gives the caller RESULT_CANCELED, unlike the login link's
        // result code 100.
        finish();
    }
}
