/*
 * Provides a bottom bar with a text field, a send button, an image-attach button and panels for
 * attached metadata, an image preview and a saved draft. When the field loses focus, its text is
 * URL-encoded and stored in the "WutPreferences" preferences. configureByView and
 * configureForTipView later restore that draft. Picking an image goes through setImgData, which
 * compresses the image to JPEG and records "newimg=<path>" as the shared DataModule metadata;
 * checkMetaData then shows the matching panels. On send, the text, the image bytes and that
 * metadata go into a CreateTipConfiguration for Utils.createNewTipOld, or to
 * HelpActivity.sendRequest when hosted there. Focus changes collapse or expand the activity's app
 * bar through its AppBarLayout.Behavior.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.CreateTipConfiguration;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.HelpActivity;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * Basic parts of a BottomBar with an send and a text Field that are always present
 */
public class BottomBarSendControl extends TableLayout implements FlippableView {

    /**
     * Dialog that onImageSelected closes if it is showing.
     */
    private CDDialog dia;
    /**
     * Request code passed to ImagePicker.start, so the main activity can recognise the picker's
     * result.
     */
    public static final int IMAGE_PICKER_RQCODE = 2413;
    /**
     * File URI of the attached image, used for the Glide preview and the crop action; it is
     * cleared together with imgData on send or delete.
     */
    private Uri imageUri;
    /**
     * JPEG bytes of the attached image; a non-null value means an image is attached, and send puts
     * it in the bundle under "imgData".
     */
    private byte[] imgData;
    /**
     * Last metadata string read by checkMetaData from DataModule.
     */
    String metadata;
    /**
     * Behavior of the activity's app bar, looked up again on each collapse or expand.
     */
    private AppBarLayout.Behavior behavior;
    /**
     * True after the last successful collapseToolbar and false after expandToolbar; stays
     * unchanged when no behavior is found.
     */
    private boolean collapsed;

    /**
     * Both constructors disable drawing and animation caches and inflate the child layout straight
     * away.
     */
    public BottomBarSendControl(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void deactivate() {
    }

    /**
     * Clears the activity title, but only when the host is a MainActivity.
     */
    @Override
    public void setTitle() {
     if (getContext() instanceof MainActivity) {
         ((MainActivity) getContext()).setMyTitle("");
     }
    }


    public BottomBarSendControl(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public void setSendButtonEnabled(boolean enabled) {
        View send = findViewById(R.id.sbButtonSend);
        send.setEnabled(enabled);
    }


    /**
     * Inflates the bar's children into this TableLayout; every later findViewById depends on this
     * having run.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottombarsendcontrol, this);
    }

    /**
     * When this control is inflated from XML, listeners are wired here once its children exist.
     */
    @Override
    public void onFinishInflate() {
        init();
    }

    @Override
    public void doAnim() {

    }

    /**
     * Clears the field and the stored draft, with date 0, and hides the old-message note; commit
     * writes synchronously. Only acts inside a MainActivity.
     */
    public void eraseSavedText() {
        if (getContext() instanceof MainActivity) {
            SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
            SharedPreferences.Editor edit = settings.edit();

            EditText editt = (EditText) findViewById(R.id.sbTextfield);
            editt.setText("");
            edit.putString("oldmsg", "");
            edit.putLong("oldmsgdate", 0);
            edit.commit();

            findViewById(R.id.oldmsglayout).setVisibility(View.GONE);

        }
    }

    /**
     * Stores the current text as a draft with the current time in milliseconds. URL-encoding turns
     * "a b" into "a+b", and the restore code decodes it back. Any failure is swallowed, so the
     * draft is simply not saved.
     */
    public void trySafeText() {
        if (getContext() instanceof MainActivity) {
            SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);


            EditText editt = (EditText) findViewById(R.id.sbTextfield);
            String str = editt.getText()!=null? editt.getText().toString() : "";
            try {
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("oldmsg", URLEncoder.encode(str, "UTF-8"));
                edit.putLong("oldmsgdate", (new Date()).getTime());
                edit.commit();

            } catch (Exception ex) {

            }
        }
    }

    public void resetTextField() {
        EditText text = (EditText) findViewById(R.id.sbTextfield);
        text.setText("");
    }

    public void setText(String txt) {
        EditText text = (EditText) findViewById(R.id.sbTextfield);
        text.setText(txt);
    }

    /**
     * Shows the image button and the metadata check only for CommunityContainer, NewDetail and
     * Conversation views; for other views, every image and metadata panel is hidden. The draft is
     * restored in both cases.
     */
    public void configureByView(FlippableView myView) {

        if (myView instanceof CommunityContainer ||
                myView instanceof NewDetail ||
                myView instanceof Conversation) {
            findViewById(R.id.image).setVisibility(View.VISIBLE);
            checkMetaData();
        } else {
            findViewById(R.id.metadatalayout).setVisibility(View.GONE);
            findViewById(R.id.imagelayout).setVisibility(View.GONE);
            findViewById(R.id.image).setVisibility(View.GONE);
        }

        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        DateFormat format = Evaluator.df();

        String oldmsg = settings.getString("oldmsg", "");
        // A non-empty draft fills the field with its decoded text and shows a note whose "_date_"
        // placeholder is replaced by the stored save time formatted with Evaluator.df(). If
        // decoding fails, the field keeps its current text.
        if (oldmsg.length() > 0) {
            TextView tw = (TextView) findViewById(R.id.oldmsg);
            tw.setText(TU.acc().text(R.string.oldmsg).replace("_date_", "" + format.format(new Date(settings.getLong("oldmsgdate", 0)))));
            findViewById(R.id.oldmsglayout).setVisibility(View.VISIBLE);
            EditText edit = (EditText) findViewById(R.id.sbTextfield);
            try {
                edit.setText(URLDecoder.decode(oldmsg, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
            }
        } else {
            findViewById(R.id.oldmsglayout).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the shared metadata and takes the text before the first "=" as its type. For example,
     * "newimg=/x/a.jpg" gives "newimg" and the image message, "tipp" gives the tip message, and
     * any other type leaves the label text as it was. The preview panel appears only when image
     * bytes are held, and empty metadata hides both panels. Does nothing outside a MainActivity.
     */
    public void checkMetaData() {
        if (getContext() instanceof MainActivity) {
            metadata = DataModule.getInstance().getCurrentMetadata();
        if (metadata.length() > 0 || metadata.isEmpty() == false) {
            TextView twinfo = (TextView) findViewById(R.id.metadata);
            String type = metadata.substring(0, metadata.indexOf("=")).trim();
            if (type.equals("newimg")) {
                twinfo.setText(R.string.msgmetadata);
            } else if (type.equals("tipp")) {
                twinfo.setText(R.string.msgmetadatatipp);
            }
            findViewById(R.id.metadatalayout).setVisibility(View.VISIBLE);
            if (imgData != null) {
                findViewById(R.id.imagelayout).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.metadatalayout).setVisibility(View.GONE);
            findViewById(R.id.imagelayout).setVisibility(View.GONE);
        }
        }

    }

    /**
     * Always enables the image button, then runs the same metadata check and draft restore as
     * configureByView, and finally calls activate.
     */
    public void configureForTipView() {

        findViewById(R.id.image).setVisibility(View.VISIBLE);
        checkMetaData();

        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);

        DateFormat format = Evaluator.df();
        String oldmsg = settings.getString("oldmsg", "");
        if (oldmsg.length() > 0) {
            TextView tw = (TextView) findViewById(R.id.oldmsg);
            tw.setText(TU.acc().text(R.string.oldmsg).replace("_date_", "" + format.format(new Date(settings.getLong("oldmsgdate", 0)))));
            findViewById(R.id.oldmsglayout).setVisibility(View.VISIBLE);
            EditText edit = (EditText) findViewById(R.id.sbTextfield);
            try {
                edit.setText(URLDecoder.decode(oldmsg, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
            }
        } else {
            findViewById(R.id.oldmsglayout).setVisibility(View.GONE);
        }
        activate();
    }

    /**
     * Wraps the view's background with DrawableCompat so the tint also applies on older API
     * levels, then sets the wrapper as the new background.
     */
    public void tintWidget(View view, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
        DrawableCompat.setTint(wrappedDrawable, color);
        view.setBackgroundDrawable(wrappedDrawable);
    }

    /**
     * Resets both panel backgrounds, then tints the text field with the palette's muted swatch
     * darkened by a factor of 1.3. If the palette has no muted swatch, it falls back to the
     * theme's dark color with a factor of 0.9, the same tint init applies.
     */
    public void adjustColors(PPalette palette) {
        EditText editText = (EditText) findViewById(R.id.sbTextfield);
        View tableLay = findViewById(R.id.tablelay);
        View oldLay = findViewById(R.id.oldmsglayout);
        View meta = findViewById(R.id.metadatalayout);
        meta.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bottombarbackground));
        tableLay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bottombarbackground));


        PPalette.Swatch swatch3 = palette.getMutedSwatch();


        if (swatch3 != null) {
            tintWidget(editText, ColorUtils.darker(swatch3.getRgb(), 1.3f));
        } else {
            tintWidget(editText, ColorUtils.darker(ColorUtils.getColorDark(getContext()), 0.9f));
        }
    }

    /**
     * Finds the main activity's app bar and sends a nested fling with a y-velocity of 10000
     * through its behavior, pushing the bar fully up. Any exception, such as a failed cast, is
     * printed and leaves the state unchanged.
     */
    public void collapseToolbar() {
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) DataModule.getInstance().getMainActivity().findViewById(R.id.appbar).getLayoutParams();
            behavior = (AppBarLayout.Behavior) params.getBehavior();
            if (behavior != null) {
                behavior.onNestedFling((CoordinatorLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.back), (AppBarLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.appbar), null, 0, 10000, true);
                collapsed = true;
            }
        } catch (Exception e) {
            System.out.println("m");
        }
    }


    /**
     * Sets the app bar behavior's offset to 0, which places the bar fully expanded, then
     * dispatches a 1-pixel nested pre-scroll to it. Failures are printed and ignored.
     */
    public void expandToolbar() {


        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) DataModule.getInstance().getMainActivity().findViewById(R.id.appbar).getLayoutParams();
            behavior = (AppBarLayout.Behavior) params.getBehavior();
            if (behavior != null) {
                behavior.setTopAndBottomOffset(0);
                behavior.onNestedPreScroll((CoordinatorLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.back), (AppBarLayout) DataModule.getInstance().getMainActivity().findViewById(R.id.appbar), null, 0, 1, new int[2]);
                collapsed = false;
            }
        } catch (Exception e) {
            System.out.println("m");
        }

    }


    @Override
    public void init() {
        final EditText editText = (EditText) findViewById(R.id.sbTextfield);
        // Losing focus saves the draft and expands the app bar; gaining focus collapses it.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    trySafeText();
                    expandToolbar();
                } else {
                    collapseToolbar();
                }
            }
        });
        // Clicking also collapses the bar, which covers taps while the field already has focus.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseToolbar();
            }
        });

        final View tableLay = findViewById(R.id.tablelay);
        final View meta = findViewById(R.id.metadatalayout);
        final View oldLay = findViewById(R.id.oldmsglayout);

        meta.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bottombarbackground));
        tableLay.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bottombarbackground));


        // Default tint, replaced when adjustColors is called with a palette.
        tintWidget(editText, ColorUtils.darker(ColorUtils.getColorDark(getContext()), 0.9f));
        View send = findViewById(R.id.sbButtonSend);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof MainActivity) {
                    MainActivity act = ((MainActivity)getContext());
                    // Empty text shows the "enter valid text" toast and sends nothing.
                    String txt = editText.getText() != null ? editText.getText().toString() : "";
                    if (txt.length() > 0) {
                        Bundle data = new Bundle();
                        // The image bytes move into the bundle and are cleared here, so the next
                        // send does not attach them again.
                        if (imgData != null) {
                            data.putByteArray("imgData", imgData);
                            imgData = null;
                            imageUri = null;
                        }
                        findViewById(R.id.metadatalayout).setVisibility(View.GONE);
                        findViewById(R.id.imagelayout).setVisibility(View.GONE);

                        CreateTipConfiguration cfg = new CreateTipConfiguration();
                        cfg.text = editText;
                        // The metadata is copied into the configuration before it is cleared in
                        // DataModule; checkMetaData then sees an empty value and hides the panels.
                        // Swapping these steps would send empty metadata.
                        cfg.metadata = DataModule.getInstance().getCurrentMetadata();
                        DataModule.getInstance().setCurrentMetadata("");
                        checkMetaData();
                        cfg.textStr = txt;

                        FlippableView view = DataModule.getInstance().getMainActivity().getCurrentView();

                        cfg.lang = DataModule.getInstance().getCurrentLang();
                        cfg.guid = MainActivity.uniqueID;
                        cfg.act = act;
                        cfg.view = act.getCurrentView();
                        cfg.loggedInUserId = DataModule.getInstance().getUser().getId();

                        // On a tip detail view, the reply is tied to the id stored in the current
                        // tip bundle.
                        if (cfg.view != null && cfg.view instanceof NewDetail) {
                            cfg.tipid = DataModule.getInstance().getCurrentTipBundle().getString("id");
                        }
                        // On a challenge page, the adapter's first page is used. If it is a
                        // NewChallengeDetail, the text is added to its data under "msg". If the
                        // first listed challenge is one the user does not take part in, an expired
                        // or contribute dialog is shown, and the method returns before the draft
                        // is erased or anything is sent.
                        if (cfg.view != null && cfg.view instanceof ChallengeDetailBasePage) {
                            FlippableView vv = ((ChallengeDetailBasePage) cfg.view).getAdapter().getCurrentView(0);
                            if (vv instanceof NewChallengeDetail) {
                                cfg.view = vv;
                                cfg.data = ((NewChallengeDetail) cfg.view).getData();
                                cfg.data.putString("msg", cfg.textStr);

                                if (DataModule.getInstance().getListedChallengesCommentsAdapter().size() > 0) {
                                    Challenge base = ((Challenge) DataModule.getInstance().getListedChallengesCommentsAdapter().get(0));
                                    if (base.doIParticipate == false) {
                                        if (base.expired) {
                                            Utils.showChallengeExpiredDlg(getContext(), BottomBarSendControl.this, base);
                                        } else {
                                            Utils.showContributeChallengeDlg(getContext(), BottomBarSendControl.this, base);
                                        }
                                        return;
                                    }
                                }
                            }
                        }

                        // Expands the bar and erases the draft before handing the configuration,
                        // this control and the bundle to Utils.createNewTipOld.
                        expandToolbar();
                        eraseSavedText();
                        Utils.createNewTipOld(cfg, BottomBarSendControl.this, data);

                    } else {
                        Toast.makeText(getContext(), TU.acc().text(R.string.entervalidtext), 0);
                    }
                } else if (getContext() instanceof HelpActivity) {
                    HelpActivity act = ((HelpActivity)getContext());
                    String txt = editText.getText() != null ? editText.getText().toString() : "";
                    if (txt.length() > 0) {
                        act.sendRequest(txt);

                    } else {
                        Toast.makeText(getContext(), TU.acc().text(R.string.entervalidtext), 0);
                    }

                }
            }
        });


        View home = findViewById(R.id.home);

        Utils.createPopupForSettingsButton(home, DataModule.getInstance().getMainActivity());

        // Logged-in users get a single-image picker whose result returns to the main activity
        // under IMAGE_PICKER_RQCODE; other users see the no-valid-user dialog.
        View lang = findViewById(R.id.image);
        lang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataModule.getInstance().getUser().isLoggedIn()) {
                    ImagePicker.create(DataModule.getInstance().getMainActivity())
                            .folderMode(true)
                            .single() // single mode
                            .limit(1)
                            .folderTitle(TU.acc().text(R.string.imagepickerfoldertitle))
                            .imageTitle(TU.acc().text(R.string.imagepickerpicktext))
                            .returnAfterFirst(true)
                            .theme(R.style.CDImagePickerTheme)
                            .start(IMAGE_PICKER_RQCODE);
                } else {
                    Utils.showNoValidUserDlg(getContext());
                }
            }
        });

        // Starts the crop screen for the current image URI from the main activity.
        findViewById(R.id.editImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImage.activity(imageUri).start(DataModule.getInstance().getMainActivity());
            }
        });

        // Discards the saved draft and clears the field.
        findViewById(R.id.btndelete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseSavedText();
            }
        });

        // Detaches everything: it clears the shared metadata and the image state and hides both
        // panels.
        findViewById(R.id.deletemetadata).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DataModule.getInstance().setCurrentMetadata("");
                imgData = null;
                imageUri = null;
                findViewById(R.id.metadatalayout).setVisibility(View.GONE);
                findViewById(R.id.imagelayout).setVisibility(View.GONE);
            }
        });


        // Every optional panel starts hidden; configureByView, configureForTipView and
        // checkMetaData reveal them.
        findViewById(R.id.oldmsglayout).setVisibility(View.GONE);
        findViewById(R.id.metadatalayout).setVisibility(View.GONE);
        findViewById(R.id.imagelayout).setVisibility(View.GONE);
        findViewById(R.id.image).setVisibility(View.GONE);

        // Reloads a pending image when the shared metadata is "newimg=<path>". split("=")[1] takes
        // the text between the first and second "=", and the image is re-encoded at JPEG quality
        // 50.
        String metadata = DataModule.getInstance().getCurrentMetadata();
        if (metadata.length() > 0 || metadata.isEmpty() == false) {
            String type = metadata.substring(0, metadata.indexOf("=")).trim();
            if (type.equals("newimg")) {
                String srcPath = metadata.split("=")[1];
                setImgData(srcPath, 50);
            }
        }

    }






    /**
     * Closes the dialog if it is open, then reconfigures for the tip view so the new image and
     * metadata panels become visible.
     */
    public void onImageSelected() {
        if (dia != null && dia.isShowing()) {
            dia.close();
        }
        configureForTipView();
        checkMetaData();
    }

    /**
     * Reads the "tiplang" preference and falls back to DataModule's default language.
     */
    public void setLangImage() {
        SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
        String language = settings.getString("tiplang", DataModule.getInstance().getDefaultLang());
    }

    /**
     * After an async task finishes, the current view is refreshed if it is a BasicListView.
     */
    @Override
    public void asyncCallback(AsyncTask task) {
    if (getContext() instanceof MainActivity) {
        final FlippableView view = ((MainActivity)getContext()).getCurrentView();
        if (view instanceof BasicListView) {
            ((BasicListView)view).refreshArrays();
        }
    }
    }

    public void reset() {
        setSendButtonEnabled(true);
    }

    /**
     * Re-enables send. Text shared into DataModule is moved into the field and then cleared, so
     * each shared string is used only once.
     */
    @Override
    public void activate() {
        setLangImage();
        setSendButtonEnabled(true);

        if (getContext() instanceof MainActivity) {
            final MainActivity act = (MainActivity) getContext();
        }
        final EditText editText = (EditText) findViewById(R.id.sbTextfield);

        if (getContext() instanceof MainActivity) {
            if (DataModule.getInstance().getShareString().length() > 0) {
                editText.setText(DataModule.getInstance().getShareString());
                DataModule.getInstance().setShareString("");

            }
        }
    }

    /**
     * Bundle stored and returned as is by this pair of accessors.
     */
    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    private Bundle data;

    /**
     * Shows the history button, which opens HelpActivity's history when hosted there.
     */
    public void configureForHelpView() {

        View history = findViewById(R.id.history);
        history.setVisibility(View.VISIBLE);
        history.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof HelpActivity) {
                    ((HelpActivity)getContext()).showHistory();
                }
            }
        });


    }

    private void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Decodes the file through Utils.decodeUri, compresses it to JPEG at the given quality (0 to
     * 100 for Bitmap.compress) and records "newimg=<path>" as the shared metadata. The URI must be
     * set before the bytes, because the byte setter loads the preview from imageUri. Any failure
     * is swallowed and leaves the earlier state as it was.
     */
    public void setImgData(String srcPath, int quality) {
        try {
            Uri srcUri = Uri.fromFile(new File(srcPath));

            Bitmap bitmap = Utils.decodeUri(srcUri);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] imageInByte = stream.toByteArray();
            DataModule.getInstance().setCurrentMetadata("newimg=" + srcPath);
            setImageUri(srcUri);
            setImgData(imageInByte);


        } catch (Exception ex) {

        }
    }

    /**
     * Stores the bytes and loads the preview from imageUri with 15-pixel rounded corners, 0 margin
     * and a fade-in. It then runs checkMetaData so the panels match the new state.
     */
    private void setImgData(byte[] imgData) {
        this.imgData = imgData;

        try {
            Glide.with(getContext()).load(imageUri).fitCenter().bitmapTransform(new RoundedCornersTransformation(getContext(), 15, 0)).
                    animate(R.anim.myfadein).into((ImageView) findViewById(R.id.shareImage));
        } catch (Exception ex) {
            System.out.println("s");
        }

        checkMetaData();

    }


}
