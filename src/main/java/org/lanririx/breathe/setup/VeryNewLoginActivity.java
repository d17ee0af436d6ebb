/*
 * Runs the sign-in screen, which offers three routes into the app: an in-app form, Facebook login
 * and Google sign-in. The form has three modes (new account, existing account, lost password). The
 * mode field decides both the form's labels and which async task the main button starts. Facebook
 * and Google results both end in onLoginSuccess, which starts CheckOtherUserAccountAT with the
 * converted user. Loading the profile image leads to asyncCallback, which builds a colour palette
 * from that image and recolours the screen through adjustColors. startMainActivity opens the app's
 * MainActivity by class name and closes this screen.
 */
package org.lanririx.breathe.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import org.lanririx.breathe.R;
import org.lanririx.breathe.StartMainActivityIF;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.CheckOtherUserAccountAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoginAccountFromMailAT;
import org.lanririx.breathe.at.NewCreateAccountAT;
import org.lanririx.breathe.at.NewRestorePwdAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SmartFacebookUser;
import org.lanririx.breathe.data.SmartGoogleUser;
import org.lanririx.breathe.data.SmartUser;
import org.lanririx.breathe.data.UserUtil;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import org.json.JSONObject;

/**
 * Implements StartMainActivityIF through startMainActivity; the async tasks built in this class
 * all receive this activity as their constructor argument.
 */
public class VeryNewLoginActivity extends AppCompatActivity implements StartMainActivityIF {
    /**
     * Request code passed when MainActivity is started; onActivityResult here only tests
     * RC_SIGN_IN, and the activity finishes right after the launch anyway.
     */
    public static final int START_MAINACTIVITY = 101;
    /**
     * Created only inside the Facebook button's click handler, so it is null until that button is
     * first pressed; each press replaces it with a new manager.
     */
    private CallbackManager facebookCallBackManager;
    private Button facebookLoginButton, googleLoginButton, customSigninButton;
    private GoogleSignInOptions gso;
    private GoogleApiClient apiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to decide
     * whether the returned data is a Google sign-in result.
     */
    public static final int RC_SIGN_IN = 10982;
    private EditText passwordEditText, emailEditText;
    /**
     * Holds one of the LoginMode constants; the default 0 equals NEW_ACCOUNT, setMode is the only
     * writer, and the click listeners read it to choose their branch.
     */
    private int mode = 0;
    /**
     * Set by adjustColors once an image palette exists; showTutorial reads it to pick tutorial
     * colours and falls back to fixed colours while it is null.
     */
    private PPalette palette;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verynewlogin);

        // bindViews must run before setListeners, because setListeners calls setOnClickListener on
        // the button fields and would hit null fields otherwise.
        bindViews();
        setListeners();
        // Animates the root layout from white to the theme's dark colour scaled by 0.93;
        // adjustColors later reads this background as a ColorDrawable to continue from its current
        // colour.
        Utils.animateViewColor(this,this.findViewById(R.id.linbase), ContextCompat.getColor(this,R
                .color.white),ColorUtils.darker(ColorUtils.getColorDark(this),.93f));

        EditText edMail = (EditText)this.findViewById(R.id.edMail);
        EditText edUser = (EditText)this.findViewById(R.id.edUser);
        // Start and end colours are the same verylightGray here, so the call sets the field colour
        // rather than fading it.
        Utils.animateEditTextColor(this,edMail,ContextCompat.getColor(this,R
                .color.verylightGray),ContextCompat.getColor(this,R.color
                .verylightGray));
        Utils.animateEditTextColor(this,edUser,ContextCompat.getColor(this,R
                .color.verylightGray),ContextCompat.getColor(this,R.color
                .verylightGray));

        // The pager background fades between two shades of the theme's dark colour, scaled by 0.9
        // and then 0.75.
        Utils.animateViewColor(this,this.findViewById(R.id.pagerback), ColorUtils.darker(ColorUtils.getColorDark(this),.9f),ColorUtils.darker(ColorUtils.getColorDark(this),.75f));



        Button custom_signin_button = (Button)findViewById(R.id.custom_signin_button);
        Button face = (Button)findViewById(R.id.facebook_login_button);
        Button goog = (Button)findViewById(R.id.google_login_button);

        // Tinting goes through AppCompatButton's support tint, so a button inflated as a plain
        // Button keeps its default background. The form button uses the theme colour; the other
        // two use the brand colours.
        if(custom_signin_button instanceof AppCompatButton)((AppCompatButton)custom_signin_button).setSupportBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(this),1.125f)));
        if(face instanceof AppCompatButton)((AppCompatButton)face).setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.facebook_brand_color)));
        if(goog instanceof AppCompatButton)((AppCompatButton)goog).setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.google_plus_brand_color)));




        TextView tw = (TextView)this.findViewById(R.id.title);
        tw.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(this),1.1f));
        // The title font is read from the app's assets on every onCreate and applied bold at 32
        // sp; adjustColors may later recolour this title.
        Typeface font = Typeface.createFromAsset(getAssets(), "Nawabiat.ttf");
        tw.setTypeface(font, Typeface.BOLD);
        tw.setTextSize(32);

        // The floating button closes the screen without any login.
        this.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The Google options ask for email and profile; apiClient is built from them, and the
        // Google button's handler gets its sign-in intent from apiClient.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();

        apiClient = new GoogleApiClient.Builder(this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Loads the current user's picture into imageView2 at 200 by 200, with nousergross as the
        // fallback drawable. asyncCallback later takes its palette from the drawable in this same
        // view.
        DataModule.getInstance().
                loadBitmap(this,
                        null,
                        DataModule.getInstance().getUser(),
                        200,
                        200,
                        (ImageView) findViewById(R.id.imageView2),
                        R.drawable.nousergross);

        // Sets up the form for account creation. This runs after setContentView, because setMode
        // looks up the views.
        setMode(LoginMode.NEW_ACCOUNT);

        final TextView pwdLost = (TextView)findViewById(R.id.pwlost);
        final TextView alreadyAcc = (TextView)findViewById(R.id.alreadyacc);
        final TextView view1 = (TextView)findViewById(R.id.title);
        final Button signup = (Button)findViewById(R.id.custom_signin_button);
        final TextInputLayout layout1 = (TextInputLayout)findViewById(R.id.inputlayout2);
        final TextInputLayout layout2 = (TextInputLayout)findViewById(R.id.inputlayout1);
        final EditText user = (EditText)findViewById(R.id.edUser);
        final EditText mail = (EditText)findViewById(R.id.edMail);

        // What the two text fields hold depends on the mode. In NEW_ACCOUNT, edUser is the user
        // name and edMail the email. In OLD_ACCOUNT, setMode hints them as email and password. In
        // PWD_LOST only the email field stays visible.
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode){
                    case LoginMode.NEW_ACCOUNT:
                        // Account creation checks the user name first and the trimmed email
                        // second. A failure shows one red message and stops, so the task starts
                        // only when both checks pass.
                        UserValidator val = new UserValidator();
                        if(!val.validate(user.getText().toString())){
                            showMessage(TU.acc().text(R.string.regexuserfail));
                        }else {
                            EmailValidator ev = new EmailValidator();
                            String mailt = mail.getText().toString().trim();
                            if (!ev.validate(mailt)) {
                                showMessage(TU.acc().text(R.string.noemail));
                            } else {
                                NewCreateAccountAT task = new NewCreateAccountAT(VeryNewLoginActivity.this);
                                task.execute(user.getText().toString(), mail.getText().toString());
                            }
                        }
                        break;
                    // The lost-password path runs no validator and sends the edMail text as typed.
                    case LoginMode.PWD_LOST:
                        NewRestorePwdAT task = new NewRestorePwdAT(VeryNewLoginActivity.this);
                        task.execute(mail.getText().toString());
                        break;
                    case LoginMode.OLD_ACCOUNT:
                        // Arguments follow the OLD_ACCOUNT hints: the edUser text (email) first,
                        // then the edMail text (password).
                        LoginAccountFromMailAT loginTask = new LoginAccountFromMailAT(VeryNewLoginActivity.this);
                        loginTask.execute(user.getText().toString(),mail.getText().toString());
                        break;
                }
            }
        });
        // Toggles between OLD_ACCOUNT and PWD_LOST. It clears edMail because that field switches
        // between password and email input, so text typed under one meaning does not carry over.
        // NEW_ACCOUNT hides this link, so that mode needs no case.
        pwdLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode){
                    case LoginMode.PWD_LOST: setMode(LoginMode.OLD_ACCOUNT);mail.setText("");break;
                    case LoginMode.OLD_ACCOUNT: setMode(LoginMode.PWD_LOST);mail.setText("");break;
                }
            }
        });
        // Going from NEW_ACCOUNT to OLD_ACCOUNT clears edMail, because it becomes the password
        // field. Going back keeps its text. In PWD_LOST this link is hidden, so that mode has no
        // case.
        alreadyAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode){
                    case LoginMode.NEW_ACCOUNT:
                        setMode(LoginMode.OLD_ACCOUNT);
                        mail.setText("");
                        break;
                    case LoginMode.OLD_ACCOUNT: setMode(LoginMode.NEW_ACCOUNT);break;
                }
            }
        });
    }

    /**
     * Shows error feedback, such as validation failures, tinted with the red base colour.
     */
    public void showMessage(String msg){
        Toast.makeTextOld(this, msg ,1, ContextCompat.getColor(this,R
                .color.red_BASE));
    }

    /**
     * Plain int constants rather than an enum, so they serve directly as switch labels on the int
     * mode field; the values 0, 1 and 2 are what setMode accepts.
     */
    public static final class LoginMode {
        public final static int NEW_ACCOUNT = 0;
        public final static int PWD_LOST = 1;
        public final static int OLD_ACCOUNT = 2;
    }

    /**
     * Stores the mode before changing views, so listeners see the new value. Each branch sets only
     * the views it cares about and relies on earlier branches for the rest. For example, PWD_LOST
     * hides inputlayout2 but never sets inputlayout1's visibility, and it is the other two modes
     * that make inputlayout2 visible again. A value outside 0 to 2 only changes the field.
     */
    public void setMode(int mode){
        final TextView pwdLost = (TextView)findViewById(R.id.pwlost);
        final TextView alreadyAcc = (TextView)findViewById(R.id.alreadyacc);
        final TextView view1 = (TextView)findViewById(R.id.title);
        final Button signup = (Button)findViewById(R.id.custom_signin_button);
        final TextInputLayout layout1 = (TextInputLayout)findViewById(R.id.inputlayout2);
        final TextInputLayout layout2 = (TextInputLayout)findViewById(R.id.inputlayout1);
        final EditText user = (EditText)findViewById(R.id.edUser);
        final EditText mail = (EditText)findViewById(R.id.edMail);
        this.mode = mode;
        switch (mode){
            case LoginMode.NEW_ACCOUNT:
                pwdLost.setVisibility(View.GONE);
                alreadyAcc.setVisibility(View.VISIBLE);
                alreadyAcc.setText(getText(R.string.newaccanmeldentext));
                view1.setText(getText(R.string.newaccount));
                signup.setText(getText(R.string.accerstellen));
                layout1.setHint(getText(R.string.newaccuserhint));
                layout1.setVisibility(View.VISIBLE);
                layout2.setHint(getText(R.string.newaccmailhint));
                layout2.setVisibility(View.VISIBLE);
                signup.setText(getText(R.string.accerstellen));
                // New-account mode uses email input for edMail, undoing the password input type
                // OLD_ACCOUNT may have set.
                mail.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case LoginMode.OLD_ACCOUNT:
                alreadyAcc.setVisibility(View.VISIBLE);
                view1.setText(getText(R.string.bestehend));
                alreadyAcc.setText(getText(R.string.newacczurueckzuraccounterstellung));
                pwdLost.setVisibility(View.VISIBLE);
                pwdLost.setText(getText(R.string.newaccpwdlosttext));
                layout1.setHint(getText(R.string.newaccemailaddress));
                layout1.setVisibility(View.VISIBLE);
                layout2.setHint(getText(R.string.newaccpassword));
                layout2.setVisibility(View.VISIBLE);
                signup.setText(getText(R.string.anmelden));
                // Existing-account mode turns edMail into a masked password field to match the
                // password hint on inputlayout1.
                mail.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case LoginMode.PWD_LOST:
                layout1.setVisibility(View.GONE);
                layout2.setHint(getText(R.string.newaccemailaddress));
                view1.setText(getText(R.string.password_lost));
                alreadyAcc.setVisibility(View.GONE);
                pwdLost.setVisibility(View.VISIBLE);
                pwdLost.setText(getText(R.string.zurueck));
                signup.setText(getText(R.string.sendpassword));
                mail.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

    }

    /**
     * Only ImageLoaded tasks are handled; any other task passed here does nothing. The palette is
     * generated off the main thread, and its listener wraps it in a PPalette with 0 as the last
     * argument before recolouring.
     */
    public void asyncCallback(AsyncTask task){
        if(task instanceof ImageLoaded){
            Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    PPalette ppalette =
                            PPalette.createFromPalette(VeryNewLoginActivity.this,
                                    palette,
                                    0);
                    adjustColors(ppalette);
                }
            };
            Bitmap bit = getPaletteBitmap();
            // Skipped when the view has no drawable yet or its bitmap was recycled, because
            // Palette cannot read pixels from a recycled bitmap.
            if(bit!=null&&!bit.isRecycled()){
                Palette.from(bit).generate(paletteListener);
            }

        }
    }


    /**
     * Reads a flag from the main activity's private WutPreferences store. It writes the flag with
     * commit, which blocks until the write is done. It then posts the two-step highlight tour to
     * run 3500 ms later on the main thread.
     */
    private void showTutorial() {
        SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
        boolean shown = settings.getBoolean("accountTutorialShown",false);
        if(shown){
            settings.edit().putBoolean("accountTutorialShown",true).commit();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity act = VeryNewLoginActivity.this;
                    int textColor = ContextCompat.getColor(VeryNewLoginActivity.this,R.color.white);
                    int textColorText = ContextCompat.getColor(VeryNewLoginActivity.this,R.color.white_less);
                    int bgColor = ContextCompat.getColor(VeryNewLoginActivity.this,R.color.blockbright);
                    int circleColor =
                            ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),1.2f);


                    // Once a palette exists, its dark muted swatch replaces the outer circle
                    // colour and its vibrant swatch replaces the target circle colour; each
                    // missing swatch keeps its default.
                    if(palette!=null){
                        PPalette.Swatch swatch = palette.getMutedSwatch();
                        PPalette.Swatch swatch1 = palette.getLightMutedSwatch();
                        PPalette.Swatch vibrant = palette.getVibrantSwatch();
                        PPalette.Swatch dark = palette.getDarkMutedSwatch();
                        if(dark!=null)bgColor = dark.getRgb();
                        if(vibrant!=null)circleColor= vibrant.getRgb();
                    }


                    // The first target highlights the form button with a 30 radius, the second the
                    // account-switch link with a 60 radius. They show in the order given to
                    // targets(), and the empty listener means finishing or cancelling has no
                    // further effect.
                    TapTarget accButton = TapTarget.forView(findViewById(R.id.custom_signin_button),
                            TU.acc().text(R.string.target_navibar_title),
                            TU.acc().text(R.string.target_navibar_text))
                            .outerCircleColorInt(bgColor)               // Specify a color for the outer circle
                            .outerCircleAlpha(.95f)            // Specify the alpha amount for the outer circle
                            .targetCircleColorInt(circleColor)              // Specify a color for the target
                            // circle
                            .titleTextSize(30)                  // Specify the size (in sp) of the title
                            // text
                            .titleTextColorInt(textColor)              // Specify the color of the title text
                            .descriptionTextSize(15)            // Specify the size (in sp) of the
                            // description text
                            .descriptionTextColorInt(textColorText)  // Specify the color of the description
                            // text
                            .textColorInt(textColorText)                // Specify a color for both the title
                            // and description text
                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(30);
                    TapTarget footer = TapTarget.forView(findViewById(R.id.alreadyacc),
                            TU.acc().text(R.string.target_home_title),
                            TU.acc().text(R.string.target_home_text))
                            .outerCircleColorInt(bgColor)               // Specify a color for the outer circle
                            .outerCircleAlpha(.95f)            // Specify the alpha amount for the outer circle
                            .targetCircleColorInt(circleColor)              // Specify a color for the target
                            // circle
                            .titleTextSize(30)                  // Specify the size (in sp) of the title
                            // text
                            .titleTextColorInt(textColor)              // Specify the color of the title text
                            .descriptionTextSize(15)            // Specify the size (in sp) of the description text
                            .descriptionTextColorInt(textColorText)  // Specify the color of the description
                            // text
                            .textColorInt(textColorText)                // Specify a color for both the title
                            // and description text
                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                            .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                            .targetRadius(60);
                    TapTargetSequence sequence = new TapTargetSequence(act)
                            .targets(accButton,footer) .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {

                        }
                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }
                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {

                        }

                    });sequence.start();
                };},  3500);}
    }

    /**
     * Returns null when imageView2 has no drawable, and asyncCallback checks for that. When a
     * drawable exists, the cast requires it to be a RoundedDrawable.
     */
    private Bitmap getPaletteBitmap() {
        ImageView iv1 = (ImageView) findViewById(R.id.imageView2);
        Drawable d = iv1.getDrawable();
        return (d!=null)?((RoundedDrawable)iv1.getDrawable()).getSourceBitmap():null;
    }

    /**
     * A null palette changes nothing, including the stored field. Otherwise the floating button
     * falls back through three colours: vibrant, then muted, then gray. Each animation starts from
     * gray. For example, with no vibrant swatch but a muted one, the button goes from gray to the
     * muted colour.
     */
    private void adjustColors(PPalette palette){
        if(palette!=null) {
            this.palette = palette;
            Button button = (Button) findViewById(R.id.custom_signin_button);
            RoundedImageView ricon = (RoundedImageView) findViewById(R.id.imageView2);
            TextView pwlost = (TextView) findViewById(R.id.pwlost);
            TextView title = (TextView) findViewById(R.id.title);
            TextView alreadylogin = (TextView) findViewById(R.id.alreadyacc);
            FloatingActionButton button1 = (FloatingActionButton) findViewById(R.id.fab);
            PPalette.Swatch swatch = palette.getVibrantSwatch();
            if(swatch!=null){
                Utils.animateAbColor(this,
                        (FloatingActionButton)findViewById(R.id.fab),
                        ContextCompat.getColor(this,R.color.gray),swatch.getRgb());
            }else{
                PPalette.Swatch swatch1 = palette.getMutedSwatch();
                if(swatch1!=null){
                    Utils.animateAbColor(this,
                            (FloatingActionButton)findViewById(R.id.fab),
                            ContextCompat.getColor(this,R.color.gray),swatch1.getRgb());
                }else{
                    Utils.animateAbColor(this,
                            (FloatingActionButton)findViewById(R.id.fab),
                            ContextCompat.getColor(this,R.color.gray),
                            ContextCompat.getColor(this,R.color.gray));
                }
            }
            // With a vibrant swatch, the link, the title and the form button background take its
            // colour, and the button text uses the swatch's title text colour for contrast.
            // Without one, only the button is tinted, with the dark theme colour scaled by 1.2.
            swatch = palette.getVibrantSwatch();
            if(swatch!=null){
                if (button instanceof AppCompatButton) {
                    pwlost.setTextColor(swatch.getRgb());
                    title.setTextColor(swatch.getRgb());
                    ((AppCompatButton) button)
                            .setSupportBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
                    ((AppCompatButton) button)
                            .setTextColor(ColorStateList.valueOf(swatch.getTitleTextColor()));
                }
            }else{
                if (button instanceof AppCompatButton) {
                    ((AppCompatButton) button)
                            .setSupportBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(this),1.2f)));
                }

            }

            // With a dark muted swatch, the avatar border takes it, and the pager background fades
            // to it from whatever colour is currently shown. That requires the background to be a
            // ColorDrawable. The fallback instead starts from a fixed shade and ends on the block
            // colour.
            PPalette.Swatch swatch4 = palette.getDarkMutedSwatch();
            if(swatch4!=null){
                ColorDrawable pagerBackCD =
                        (ColorDrawable)(this.findViewById(R.id.pagerback).getBackground());
                ColorDrawable background =
                        (ColorDrawable)(this.findViewById(R.id.pagerback)).getBackground();
                ricon.setBorderColor(swatch4.getRgb());
                Utils.animateViewColor(this,this
                        .findViewById(R.id.pagerback),pagerBackCD.getColor(),swatch4.getRgb());
            }else{
                Utils.animateViewColor(this,this
                        .findViewById(R.id.pagerback),ColorUtils.darker(ColorUtils.getColorDark
                        (this),.9f),ContextCompat.getColor(this,R.color.block));
                ricon.setBorderColor(ContextCompat.getColor(this,R.color.block));
            }

            // Both the base layout and the card fade from the base layout's current colour to the
            // muted swatch. Without that swatch the border is set to block again, overriding an
            // earlier border. For example, with dark muted present but muted missing, the border
            // ends up block, not the dark swatch colour.
            PPalette.Swatch swatch11 = palette.getMutedSwatch();
            if(swatch11!=null){
                ColorDrawable linCD =
                        (ColorDrawable)((this).findViewById(R.id.linbase).getBackground());
                Utils.animateViewColor(this,this
                        .findViewById(R.id.linbase),linCD.getColor(),swatch11.getRgb());
                Utils.animateViewColor(this,this
                        .findViewById(R.id.cardview),linCD.getColor(),swatch11.getRgb());
                alreadylogin.setTextColor(swatch11.getTitleTextColor());
            }else{
                ricon.setBorderColor(ContextCompat.getColor(this,R.color.block));
                ColorDrawable linCD =
                        (ColorDrawable)((this).findViewById(R.id.linbase).getBackground());
                Utils.animateViewColor(this,this
                        .findViewById(R.id.linbase),linCD.getColor(),ContextCompat.getColor(this,
                        R
                                .color.blockbright));
                Utils.animateViewColor(this,this
                        .findViewById(R.id.cardview),linCD.getColor(),ContextCompat.getColor(this
                        ,R.color
                        .blockbright));
            }

        }
    }

    /**
     * Sets the Facebook application ID before initialising the SDK, on every resume; the Facebook
     * button's handler repeats the same two steps before logging in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Every result goes to the Facebook manager first, and its exceptions are swallowed. This
     * includes the null manager on a Google-only path, so the Google check below still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            facebookCallBackManager.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){

        }
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * A failed or cancelled Google sign-in ends here with no message; on success the account is
     * converted and follows the same path as a Facebook user.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            GoogleSignInAccount acct = result.getSignInAccount();
            SmartGoogleUser guser = UserUtil.populateGoogleUser(acct);
            onLoginSuccess(guser);

        }
    }

    private void setListeners() {
        // Each press logs out any earlier Facebook session and creates a fresh manager, which
        // onActivityResult then forwards to. The callback is registered after the login starts;
        // this still works because the result comes back later through onActivityResult.
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();

                facebookCallBackManager = CallbackManager.Factory.create();
                LoginManager.getInstance()
                        .logInWithReadPermissions(VeryNewLoginActivity.this, Arrays.asList("public_profile", "email"));
                LoginManager.getInstance().registerCallback(facebookCallBackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(final LoginResult loginResult) {
                                // A successful login needs a second, asynchronous Graph request
                                // for the listed profile fields. Its callback turns the JSON and
                                // access token into a SmartFacebookUser, so onLoginSuccess runs
                                // only after that request completes.
                                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {

                                            @Override
                                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                                                SmartFacebookUser facebookUser = UserUtil.populateFacebookUser(jsonObject,
                                                        loginResult.getAccessToken());
                                                onLoginSuccess(facebookUser);
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                Log.d("Facebook Login", "User cancelled the login process");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                System.out.println("error");
                            }
                        });
            }
        });
        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result comes back through onActivityResult under RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    /**
     * Only these three buttons are kept as fields. The form button's click handler is attached in
     * onCreate through a separate lookup of the same id.
     */
    private void bindViews() {
        facebookLoginButton = (Button) findViewById(R.id.facebook_login_button);
        googleLoginButton = (Button) findViewById(R.id.google_login_button);
        customSigninButton = (Button) findViewById(R.id.custom_signin_button);
    }

    /**
     * Only Google and Facebook users start the account check; any other SmartUser subtype, and
     * null, fail both instanceof tests and are ignored.
     */
    public void onLoginSuccess(SmartUser user) {
        if (user instanceof SmartGoogleUser || user instanceof SmartFacebookUser) {
            // check whether this user already has an account
            new CheckOtherUserAccountAT(this, user).execute();
        }
    }
    @Override public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The class name is built from the application package name plus ".MainActivity"; with package
     * org.lanririx.breathe this gives org.lanririx.breathe.MainActivity. If that class cannot be
     * found, the stack trace is printed and this screen stays open. On success the screen finishes
     * right after starting it, so it leaves the back stack.
     */
    @Override
    public void startMainActivity() {

        try {
            Intent myIntent = new Intent(this, Class.forName(getApplicationContext().getPackageName()+".MainActivity"));
            startActivityForResult(myIntent, START_MAINACTIVITY);
            finish();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
