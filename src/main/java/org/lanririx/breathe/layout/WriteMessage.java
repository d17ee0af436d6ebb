/*
 * Provides a screen for writing or editing a text, with the variant chosen by the integer "mode"
 * in the hosting fragment's arguments. initLayout inflates the layout, wires every button and sets
 * titles, header images and prefilled text per mode. The send button copies the text, the
 * compressed image bytes and the metadata into those same arguments and hands them to
 * Utils.createNewMessage or Utils.editMessage. Attached metadata travels through DataModule's
 * current-metadata string in "type=value" form, and checkMetaData and checkMetadataLayouts mirror
 * it into the metadata and image rows. Unsent text is kept as a URL-encoded draft in the
 * "WutPreferences" store; asyncCallback clears it, flags the previous view for a refresh and
 * navigates back once a send task finishes.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.lanririx.breathe.at.CreateChallengeCommentAT;
import org.lanririx.breathe.at.CreateCommentAT;
import org.lanririx.breathe.at.CreateTipAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.SendMessageAT;
import org.lanririx.breathe.at.UpdateCommentAT;
import org.lanririx.breathe.at.UpdateCommentChallengeAT;
import org.lanririx.breathe.at.UpdateTipAT;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.NewPreferences;
import org.lanririx.breathe.setup.Utils;

/**
 * This layout is used wenn someone wants to write and message oder comment
 **/

public class WriteMessage extends LinearLayout implements FlippableView {
	public Button money,relapses,timeSaved,tip,cigsNotSmoked,notfall;
	private AppBarLayout.Behavior behavior;
	public TextView date;
	public TextView time;
	public CigData cd;
	public LinearLayout mainLayout;
	public Button fbButton, shButton, twButton;
	public ImageView reButton;
	/**
	 * Closed by onImageSelected if it is still showing when an image result arrives.
	 */
	CDDialog dia;
	/**
	 * Variant selector read from the fragment's "mode" argument in initLayout; 5 switches off
	 * drafts, the photo button and the metadata rows, and 1 is the only value that sends metadata.
	 */
	int mode;
	String metadataMode5="";
	/**
	 * Request code passed to ImagePicker, so the pick result can be told apart when it returns to
	 * the main activity.
	 */
	public static final int IMAGE_PICKER_RQCODE = 2412;
	/**
	 * Local copy of DataModule's current metadata, expected as "type=value" with type "newimg" or
	 * "tipp".
	 */
	public String metadata = "";
	/**
	 * Set by collapseToolbar and cleared by expandToolbar, in both cases only when the app bar has
	 * a behavior.
	 */
	private boolean collapsed = false;
	/**
	 * File URI of the picked image; used as the preview source and as the crop source.
	 */
	private Uri imageUri;
	/**
	 * JPEG bytes of the picked image, put into the send bundle as "imgData"; null when no image is
	 * attached.
	 */
	private byte[] imgData;
	/**
	 * Last palette passed to adjustColors, possibly null.
	 */
	private PPalette palette;

	/**
	 * Hosting fragment; its arguments Bundle is both the input (mode, userid, name, edittext) and
	 * the output handed to the send helpers.
	 */
	private Fragment frag;
	/**
	 * View shown before this one, flagged for a list refresh after a successful send.
	 */
	FlippableView prevView;

	public WriteMessage(Context context) {
		super(context);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);

		initLayout();
	}

	public WriteMessage(Context context2, AttributeSet attrs) {
		super(context2, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}
	

	public WriteMessage(FragmentActivity context, Fragment frag,FlippableView prevView) {
		super(context);
		
		// frag and prevView must be assigned before initLayout, which reads the fragment's
		// arguments right away to choose the mode.
		this.frag = frag;
		this.prevView=prevView;
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	@Override
	public void deactivate() {

	}

	/**
	 * Closes the open dialog, then rereads DataModule's current metadata through checkMetaData so
	 * the metadata row matches the new pick.
	 */
	public void onImageSelected(){
		if(dia!=null&&dia.isShowing()){
			dia.close();
		}
		checkMetaData();
		checkMetaData();
		
		//when metaDataMode=5(edit) copy the original metadata because it will not be set again
		if(mode==5){
			// The fragment's argument bundle keeps the copy, so clearing the global value on the
			// next line loses nothing.
			frag.getArguments().putString("editmeta",DataModule.getInstance().getCurrentMetadata());
			DataModule.getInstance().setCurrentMetadata("");
		}
	}
	
	/**
	 * sets the height of the appbar to a quarter of the display height
	 */
	public void setAppBarWidth(){
		// Does nothing when no view with id appbar exists; otherwise it changes the existing
		// layout params object in place.
		View v=this.findViewById(R.id.appbar);
		if(v!=null){
			 ViewGroup.LayoutParams params = v.getLayoutParams();
			 // For example, a display height of 1920 px gives an app bar 480 px tall.
			 params.height =DataModule.getInstance().getDiplayHeight()/4;
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		  // Recomputes the app bar height from the display height on each configuration change,
		  // such as a rotation.
		  setAppBarWidth();
	}

	/**
	 * Builds the whole screen: inflates the layout, makes this the current flippable view, wires
	 * all listeners and configures it by mode. It then restores a saved draft and reloads an image
	 * referenced by the draft metadata.
	 */
	private void initLayout() {
		final SharedPreferences settings = getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		DataModule.getInstance().setCurrentFlippableView(this);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.writemessage, this);
		setAppBarWidth();
		final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);

				ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout,
												int i) {
						// Resets the app bar to its target elevation at every scroll offset, so
						// the shadow keeps the same depth.
						ViewCompat.setElevation(appBarLayout,
								appBarLayout.getTargetElevation());

					}

				});

		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance()
				.getMainActivity()));
		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()));
		final EditText editText = (EditText) findViewById(R.id.sbTextfield);
		editText.setBackgroundDrawable(ColorUtils
				.getBackgroundDrawableFrameBorder(getContext(), 6));
		final EditText text = (EditText) findViewById(R.id.sbTextfield);
		final CoordinatorLayout coord = (CoordinatorLayout) findViewById(R.id.back);



		// In edit mode only the fragment's "editmeta" argument is cleared, otherwise the global
		// and local metadata. Both paths drop the image bytes and URI, so a later send carries no
		// image.
		findViewById(R.id.deletemetadata).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mode == 5) {
							frag.getArguments().putString("editmeta", "");

						} else {
							DataModule.getInstance().setCurrentMetadata("");
							metadata = "";

						}
						imgData=null;
						imageUri=null;
							
						findViewById(R.id.metadatalayout).setVisibility(View.GONE);
						
						findViewById(R.id.imagelayout).setVisibility(View.GONE);

					}
				});

		// The settings placeholder becomes a bold word, in English when the default language is
		// "en" and in German otherwise, and the result is rendered as HTML.
		String inf = TU.acc().text(R.string.messagestyleinfotext);

		if (DataModule.getInstance().getDefaultLang().equals("en")) {
			inf = inf.replace("_settings_", "<b>settings</b>");
		} else {
			inf = inf.replace("_settings_", "<b>Einstellungen</b>");
		}

		TextView twinf = (TextView) findViewById(R.id.infotext);
		twinf.setText(Html.fromHtml(inf));
		twinf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the preferences screen with "scroll" set to "visual".
				Bundle b = new Bundle();
				b.putString("scroll", "visual");
				Intent myIntent = new Intent(getContext(), NewPreferences.class);
				myIntent.putExtras(b);
				DataModule.getInstance().getMainActivity()
						.startActivity(myIntent);
			}
		});

		findViewById(R.id.hideinfotext).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// commit writes synchronously, so the choice is stored before the panel is
						// hidden.
						settings.edit()
								.putBoolean("showmessageinfotxt", false)
								.commit();
						findViewById(R.id.infolayout).setVisibility(View.GONE);

					}
				});

		// Defaults to true, so the panel shows until the user dismisses it.
		boolean showinfo = settings.getBoolean("showmessageinfotxt", true);

		findViewById(R.id.infolayout).setVisibility(
				showinfo ? View.VISIBLE : View.GONE);

		// This overrides the preference-based visibility set just above, so the info panel is
		// hidden after setup in every mode.
		findViewById(R.id.infolayout).setVisibility(View.GONE);

		final FloatingActionButton abphoto = (FloatingActionButton) findViewById(R.id.photo);

		abphoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Picking an image needs a logged-in, activated user for whom hasAcceptedAgb is
				// true and who is not banned.
				if (DataModule.getInstance().getUser().isLoggedIn()
						&& DataModule.getInstance().getUser().isActivated()
						&& DataModule.getInstance().getUser().hasAcceptedAgb()
						&& !DataModule.getInstance().getUser().getBannedData().banned) {

					// Opens a single-image picker that returns after the first pick; the result
					// comes back to the main activity under IMAGE_PICKER_RQCODE.
					ImagePicker.create(DataModule.getInstance().getMainActivity())
							.folderMode(true)
							.folderTitle(
									TU.acc().text(R.string.imagepickerfoldertitle))
							.imageTitle(
									TU.acc().text(R.string.imagepickerpicktext))
							.single().limit(1).returnAfterFirst(true)
							.theme(R.style.CDImagePickerTheme).start(IMAGE_PICKER_RQCODE);

				} else {
					// Not logged in and banned each report a single reason; otherwise the
					// hasAcceptedAgb and activation checks run separately, so both dialogs can
					// appear together.
					if (!DataModule.getInstance().getUser().isLoggedIn()) {
						Utils.showNoValidUserDlg(WriteMessage.this
								.getContext());
					}else if (DataModule.getInstance().getUser().getBannedData().banned) {
						Utils.showBannedDlg(WriteMessage.this
								.getContext());
					} else {
						if (!DataModule.getInstance().getUser()
								.hasAcceptedAgb()) {
							Utils.showAgbDlg(WriteMessage.this.getContext());
						}
						if (!DataModule.getInstance().getUser().isActivated()) {
							Utils.showNotActivatedDlg(WriteMessage.this.getContext());
						}
					}

				}
			}
		});


		final FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.ab);
		ab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				MainActivity context = (MainActivity) getContext();
				// Null field text leaves txt empty and falls through to the error snackbar; text
				// made only of whitespace still counts as valid.
				String txt="";
					if(editText.getText() != null){
						txt=editText.getText().toString();
					}
						
				if (txt.length()>0&& !TextUtils.isEmpty(txt)) {
					

					EditText text = (EditText) findViewById(R.id.sbTextfield);
					final Bundle data = frag.getArguments();
					if (mode!=5) {
						// Runs of three or more newlines shrink to one blank line, e.g.
						// "a\n\n\n\nb" becomes "a\n\nb".
						data.putString("msg", text.getText().toString().replaceAll("\n\n\n+", "\n\n"));
						data.putByteArray("imgData",imgData);
						// mode is reread from the arguments here, so only mode 1 attaches the
						// metadata string and other modes send an empty one.
						mode=frag.getArguments().getInt("mode");
						if (mode==1) {
							data.putString("metadata", metadata);
							DataModule.getInstance().setCurrentMetadata("");
						}else{
							data.putString("metadata", "");
						}
						
						data.putString("lang", DataModule.getInstance().getCurrentLang());
						// Clears the global metadata on every non-edit send, so the next compose
						// starts without an attachment.
						DataModule.getInstance().setCurrentMetadata("");
						Utils.createNewMessage(data,WriteMessage.this);

					}else{
						// edit UsermessageAT comment
						data.putString("edittext", text.getText().toString().replaceAll("\n\n\n+", "\n\n"));
						// The edit path sends the fragment arguments plus "edittext"; no image
						// bytes or metadata are added here.
						Utils.editMessage(data,WriteMessage.this);
					}

				} else {
					// Shown for 5000 ms on a red background when the text is empty.
					Snackbar snack = Snackbar.make(coord,
							TU.acc().text(R.string.entervalidtext), 5000);
					snack.getView().setBackgroundColor(Color.RED);
					snack.setActionTextColor(Color.WHITE);
					snack.show();

				}

				// expand toolbar and hide keyboard
				try {
					// Runs after both branches; any exception from expanding the toolbar or hiding
					// the keyboard is swallowed.
					expandToolbar();
					hideKeyboard();

				} catch (Exception e) {
				}

			}
		});


		View v = (View) findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		ImageView iv2 = (ImageView) v.findViewById(R.id.header2);
		UserData d = DataModule.getInstance().getUser();
		// Loads the current user's avatar at 200x200 into the first header image with this view
		// passed in. asyncCallback derives the colour palette from it when an ImageLoaded task
		// keyed by the user's id completes.
		DataModule.getInstance().loadBitmap(
				DataModule.getInstance().getMainActivity(), this, d, 200, 200,
				iv1, R.drawable.nousergross);

		TextView text2 = (TextView) findViewById(R.id.text);
		Bundle b = frag.getArguments();
		// Each branch sets the photo button, title, greeting text and second header image for one
		// mode; a mode without a branch keeps the layout defaults.
		mode = b.getInt("mode");

		if (mode == 1) {
			
			abphoto.setVisibility(View.VISIBLE);
			ct.setTitle(TU.acc().text(R.string.newmsg));
			text2.setText(Html.fromHtml(TU.acc().text(R.string.writecommunity)
					.replace("_name_", DataModule.getInstance().getUser().getName())));
			//get current metadata
			metadata=DataModule.getInstance().getCurrentMetadata();
			// Shows the metadata and image rows to match the metadata just read.
			checkMetadataLayouts();
			
			iv2.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.abtip_w));

		} else if (mode == 2) {
			
			abphoto.setVisibility(View.VISIBLE);
			// The other user is resolved from the "userid" argument, and the avatar load passes
			// the main activity's current view instead of this one.
			UserData otherUser = DataModule.getInstance().getUserHelperUser(getContext(), b.getString("userid"));
			text2.setText(Html.fromHtml(TU.acc()
					.text(R.string.writecomment)
					.replace("_name_",
							DataModule.getInstance().getUser().getName())
					.replace("_other_", otherUser.getName())));

			ct.setTitle(TU.acc().text(R.string.newcom));
			iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			checkMetadataLayouts();
			DataModule.getInstance().loadBitmap(
					DataModule.getInstance().getMainActivity(), DataModule
							.getInstance().getMainActivity().getCurrentView(),
					otherUser, 200, 200, iv2, R.drawable.nousergross);
		} else if (mode == 10) {
			// This mode hides the photo button and fills the other-user placeholder with an empty
			// string.
			abphoto.setVisibility(View.GONE);
			text2.setText(Html.fromHtml(TU.acc().text(R.string.writechallenge)
					.replace("_name_",
							DataModule.getInstance().getUser().getName())
					.replace("_other_", "")));

			ct.setTitle(TU.acc().text(R.string.newchall));

			iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv2.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.target_w));

		} else if (mode == 3) {
			abphoto.setVisibility(View.VISIBLE);
			 UserData otherUser = DataModule.getInstance().getUserHelperUser(getContext(), b.getString("userid"));
			// The other user's name here comes from the "name" argument, while the avatar still
			// uses "userid".
			text2.setText(Html.fromHtml(TU.acc().text(R.string.writepriv)
					.replace("_name_",
							DataModule.getInstance().getUser().getName())
					.replace("_other_", b.getString("name"))));
			ct.setTitle(TU.acc().text(R.string.newpriv));
			iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			checkMetadataLayouts();
			DataModule.getInstance()
					.loadBitmap(
							DataModule.getInstance().getMainActivity(),
							DataModule.getInstance().getMainActivity()
									.getCurrentView(), otherUser, 200,
							200, iv2, R.drawable.nousergross);

		} else if (mode == 5) {
			text2.setText(Html.fromHtml(TU.acc().text(R.string.editbeitrag)
					.replace("_name_",
							DataModule.getInstance().getUser().getName())));
			ct.setTitle(TU.acc().text(R.string.titleedit));

			iv2.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_edit_white_2x));
			ab.setImageDrawable(getContext().getResources().getDrawable(
					R.drawable.ic_edit_white_2x));
			findViewById(R.id.infolayout).setVisibility(View.GONE);

			EditText edit = (EditText) findViewById(R.id.sbTextfield);
			try {
				// The text to edit arrives URL-encoded in the "edittext" argument and is decoded
				// as UTF-8 before display.
				edit.setText(URLDecoder.decode(frag.getArguments()
						.getString("edittext"),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			// Edit mode offers no image attachment, so the photo button and both metadata rows are
			// hidden.
			abphoto.setVisibility(View.GONE);
			findViewById(R.id.metadatalayout).setVisibility(View.GONE);
			findViewById(R.id.imagelayout).setVisibility(View.GONE);
		}

		DateFormat format = Evaluator.df();

		String oldmsg = settings.getString("oldmsg", "");

		// A draft saved by trySafeText is restored in every mode except editing, with "_date_"
		// replaced by its save time formatted by Evaluator.df().
		if (oldmsg.length() > 0&&mode!=5) {
			TextView tw = (TextView) findViewById(R.id.oldmsg);
			tw.setText(TU
					.acc()
					.text(R.string.oldmsg)
					.replace(
							"_date_",
							format.format(new Date(settings.getLong(
									"oldmsgdate", 0)))));
			findViewById(R.id.oldmsglayout).setVisibility(View.VISIBLE);
			EditText text3 = (EditText) findViewById(R.id.sbTextfield);
			try {
				// Drafts are stored URL-encoded, so they are decoded here.
				editText.setText(URLDecoder.decode(oldmsg,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}

		findViewById(R.id.btndelete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the stored draft and empties the field.
				eraseSavedText();
			}
		});

		// let the textview scroll
		EditText sbText = (EditText) findViewById(R.id.sbTextfield);
		// Focus collapses the toolbar to give the field room; losing focus expands it again.
		sbText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					collapseToolbar();

				} else {
					expandToolbar();

				}

			}
		});

		sbText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collapseToolbar();

			}

		});

		sbText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// During move events the parent is asked not to intercept, so the field can scroll
				// its own text; down and up release that request. Returning false leaves normal
				// handling to the EditText.
				if (v.getId() == R.id.sbTextfield) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_DOWN:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		findViewById(R.id.editImage).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts the cropper on the picked image URI from the main activity, which
				// receives its result.
				CropImage.activity(imageUri)
                .start(DataModule.getInstance().getMainActivity());
				
			}
		});
		
		//load the metadata of the draft message
		if(mode!=5){
			// Draft metadata of the form "newimg=path" reloads the image from that path at JPEG
			// quality 50; other types are left to the metadata row.
			String metadata=DataModule.getInstance().getCurrentMetadata();
			if(metadata.length()>0||!metadata.isEmpty()){
				// The type is the text before the first "=", e.g. "newimg=/x/a.jpg" yields type
				// "newimg" and path "/x/a.jpg".
				String type=metadata.substring(0, metadata.indexOf("=")).trim();
				if(type.equals("newimg")){
					String path=metadata.split("=")[1];
					this.setImgData(path, 50);

				}
			}
		}
	}

	/**
	 * Sets the rows from the local metadata field: "newimg" shows both rows, and "tipp" shows only
	 * the metadata row with its own label. An unknown type shows the metadata row with its label
	 * unchanged, and empty metadata hides both rows.
	 */
	private void checkMetadataLayouts(){
		if(metadata.length()>0||!metadata.isEmpty()){
			TextView twinfo=(TextView)findViewById(R.id.metadata);
			String type=metadata.substring(0, metadata.indexOf("=")).trim();
			if(type.equals("newimg")){
				twinfo.setText(R.string.msgmetadata);
				findViewById(R.id.imagelayout).setVisibility(View.VISIBLE);

			}else if(type.equals("tipp")){
				twinfo.setText(R.string.msgmetadatatipp);
				findViewById(R.id.imagelayout).setVisibility(View.GONE);

			}
			findViewById(R.id.metadatalayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.metadatalayout).setVisibility(View.GONE);
			findViewById(R.id.imagelayout).setVisibility(View.GONE);

		}
	}

	/**
	 * Rereads DataModule's current metadata and labels its type, but imgData alone sets the
	 * metadata row's final visibility. Bytes show the row with the image label; null hides it even
	 * when text metadata exists.
	 */
	public void checkMetaData() {

		metadata = DataModule.getInstance().getCurrentMetadata();
		TextView twinfo=(TextView)findViewById(R.id.metadata);
		if(metadata.length()>0||!metadata.isEmpty()){
			String type=metadata.substring(0, metadata.indexOf("=")).trim();
			if(type.equals("newimg")){
				twinfo.setText(R.string.msgmetadata);

			}else if(type.equals("tipp")){
				twinfo.setText(R.string.msgmetadatatipp);

			}
			findViewById(R.id.metadatalayout).setVisibility(View.VISIBLE);
		}
		//photo

		if(imgData!=null){
			twinfo.setText(R.string.msgmetadata);
			findViewById(R.id.metadatalayout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.metadatalayout).setVisibility(View.GONE);

		}



	}

	public void hideKeyboard() {

		// Hides the soft keyboard for this view's window through the main activity's input method
		// service.
		InputMethodManager imm = (InputMethodManager) DataModule.getInstance()
				.getMainActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);

	}

	/**
	 * Collapses the app bar by feeding its behavior a synthetic nested fling with y velocity
	 * 10000, marked as consumed; without a behavior nothing changes.
	 */
	public void collapseToolbar() {
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((AppBarLayout) findViewById(R.id.appbar))
				.getLayoutParams();
		behavior = (AppBarLayout.Behavior) params.getBehavior();
		if (behavior != null) {

			behavior.onNestedFling((CoordinatorLayout) findViewById(R.id.back),
					(AppBarLayout) findViewById(R.id.appbar), null, 0f,
					10000f, true);

			collapsed = true;
		}
	}

	/**
	 * Resets the behavior's offset to 0, the fully expanded position, then sends a 1 px nested
	 * pre-scroll; without a behavior nothing changes.
	 */
	public void expandToolbar() {

		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((AppBarLayout) findViewById(R.id.appbar))
				.getLayoutParams();
		behavior = (AppBarLayout.Behavior) params.getBehavior();
		if (behavior != null) {
			behavior.setTopAndBottomOffset(0);
			behavior.onNestedPreScroll((CoordinatorLayout) findViewById(R.id.back),
					(AppBarLayout) findViewById(R.id.appbar), null, 0, 1,
					new int[2]);
			collapsed = false;
		}
	}

	/**
	 * Empties the field, resets the stored draft (text "", time 0) and hides the draft notice;
	 * commit writes synchronously.
	 */
	public void eraseSavedText() {
		SharedPreferences settings = getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		EditText editt = (EditText) findViewById(R.id.sbTextfield);
		editt.setText("");
		edit.putString("oldmsg", "");
		edit.putLong("oldmsgdate", 0);
		edit.commit();

		findViewById(R.id.oldmsglayout).setVisibility(View.GONE);

	}

	/**
	 * Saves the field as a draft with the current time, except in edit mode. The text is
	 * URL-encoded as UTF-8, e.g. "a b" is stored as "a+b", and initLayout decodes it on the next
	 * open. Any failure leaves the previous draft in place.
	 */
	public void trySafeText() {
		if(mode!=5){

		SharedPreferences settings = getContext().getSharedPreferences(
				"WutPreferences", Context.MODE_PRIVATE);
		EditText editt = (EditText) findViewById(R.id.sbTextfield);
		String str ="";
		
		if(editt.getText()!=null){
			str=editt.getText().toString();
		}
		try {
		str =  URLEncoder.encode(str,"UTF-8");   //encoding to make input text save
		
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("oldmsg", str);
		edit.putLong("oldmsgdate", new Date().getTime());

		edit.commit();
		}catch(Exception e){
			
		}
		}
	}

	@Override
	public void doAnim() {

	}

	@Override
	public void onFinishInflate() {
		doAnim();
		// Requires the context to be a MainActivity, since the cast throws otherwise; TU then gets
		// the application context.
		MainActivity context = (MainActivity) getContext();
		TU.acc().setContext(getContext().getApplicationContext());

	}

	public void showShare() {

	}

	@Override
	public void activate() {

		MainActivity context = (MainActivity) getContext();
		final EditText editText = (EditText) findViewById(R.id.sbTextfield);
		//get the current preparation of a sharestring(when sharing to breathe)
		if(DataModule.getInstance().getShareString().length()>0&&mode!=5){
			editText.setText(DataModule.getInstance().getShareString());
			DataModule.getInstance().setShareString("");
			findViewById(R.id.oldmsglayout).setVisibility(View.GONE);

		}



	}

	@Override
	public void setTitle() {

	}

	@Override
	public void init() {

	}

	/**
	 * Tints the controls from the header avatar's palette. The send button takes the vibrant
	 * swatch, else the theme's dark colour darkened by factor 0.88. The delete text takes the
	 * dark-muted title colour, else red, and the photo button takes the light-muted swatch with no
	 * fallback. A null palette is only stored.
	 */
	private void adjustColors(PPalette palette) {

		this.palette = palette;
		if (palette != null) {
			FloatingActionButton abphoto = (FloatingActionButton) findViewById(R.id.photo);
			FloatingActionButton ab = (FloatingActionButton) findViewById(R.id.ab);
			TextView tw= (TextView) findViewById(R.id.btndelete);
			PPalette.Swatch vibrant = palette.getVibrantSwatch();
			if (vibrant != null) {
				ab.setBackgroundTintList(ColorStateList.valueOf(vibrant
						.getRgb()));

			}else{
				ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(
						ColorUtils.getColorDark(DataModule.getInstance()
								.getMainActivity()), 0.88f)));
			}

			PPalette.Swatch darkMutedSwatch = palette.getDarkMutedSwatch();
			if (darkMutedSwatch != null) {
				tw.setTextColor(darkMutedSwatch.getTitleTextColor());
			}else{
				tw.setTextColor( ContextCompat.getColor(getContext(), R.color.red_BASE));
			}

			PPalette.Swatch lightMuted = palette.getLightMutedSwatch();
			if (lightMuted != null) {
				abphoto.setBackgroundTintList(ColorStateList.valueOf(lightMuted
						.getRgb()));
			}

			Utils.updateCollapsingToolbarBackground(this, palette,
					(CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar));
			Utils.updateStatusbarBackground(this, palette);

		}

	}

	/**
	 * Returns the bitmap shown in the first header image, or null when it shows nothing; the
	 * drawable must be a BitmapDrawable, or the cast fails.
	 */
	public Bitmap getPaletteBitmap() {
		View v = (View) findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);

		Drawable d = iv1.getDrawable();
		if (d == null) {
			return null;
		}
		BitmapDrawable bd = (BitmapDrawable) iv1.getDrawable();
		Bitmap b = bd.getBitmap();
		return b;

	}

	@Override
	public void asyncCallback(AsyncTask task) {

		// Palette generation runs asynchronously and applies colours only if this view is still
		// shown when it finishes.
		if (task instanceof ImageLoaded) {
			String imageKey = ((ImageLoaded) task).imageKey;

			if (imageKey.equals(DataModule.getInstance().getUser().getId())) {

				Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
					@Override
					public void onGenerated(Palette palette) {
						// Use generated instance

						if (isShown()) {
							adjustColors(PPalette
									.createFromPalette(getContext(), palette, 0));

						}
					}
				};
				Bitmap bit = getPaletteBitmap();
				// A recycled bitmap can't be read, so no palette is generated from it.
				if (bit != null&& !bit.isRecycled()) {
					Palette.from(bit).generate(paletteListener);
				}

			}
		}

		// Tip creation and tip or comment updates refresh the previous list, and for a detail view
		// also the list behind it. They then close this screen, erasing the draft only outside
		// edit mode.
		if (task instanceof CreateTipAT||task instanceof UpdateTipAT||task instanceof UpdateCommentAT) {
			if(prevView!=null&&prevView instanceof BasicListView){
				((BasicListView)prevView).setbUpdateList(true);
			}
			// mark NewDetail and its list for update
			if (prevView instanceof NewDetail) {
				NewDetail detail = ((NewDetail) prevView);
				detail.setbUpdateList(true);

				if (detail.getPrevView() instanceof BasicListView) {
					((BasicListView) detail.getPrevView())
							.setbUpdateList(true);
				}
			}

			// close this view
			if(mode!=5){
				eraseSavedText();

			}
			DataModule.getInstance().getMainActivity().onBackPressed();
		}else if(task instanceof SendMessageAT){
			if(prevView!=null&&prevView instanceof Conversation){
				((Conversation)prevView).setbUpdateList(true);
			}
			eraseSavedText();
			DataModule.getInstance().getMainActivity().onBackPressed();
			
		}else if(task instanceof CreateCommentAT){
			if(prevView!=null&&prevView instanceof NewDetail){
				((NewDetail)prevView).setbUpdateList(true);
			}
			eraseSavedText();
			DataModule.getInstance().getMainActivity().onBackPressed();
		}else if(task instanceof CreateChallengeCommentAT){
			// The challenge tasks refresh, erase the draft and go back only when the previous view
			// is a challenge detail; otherwise the screen stays open.
			if(prevView!=null&&prevView instanceof NewChallengeDetail){
				((NewChallengeDetail)prevView).setbUpdateList(true);
				eraseSavedText();
				DataModule.getInstance().getMainActivity().onBackPressed();

			}
		}else if(task instanceof UpdateCommentChallengeAT){
			if(prevView!=null&&prevView instanceof NewChallengeDetail){
				((NewChallengeDetail)prevView).setbUpdateList(true);
				eraseSavedText();
				DataModule.getInstance().getMainActivity().onBackPressed();


			}
		}
		
	}

	/**
	 * set the current metadata to empty
	 */
	public void eraseEverythingIfModeIsInEdit(){
		// Has no effect outside mode 5.
		if(mode==5){
			DataModule.getInstance().setCurrentMetadata("");

		}
	}


	/**
	 * returns the imageData
	 */
	public byte[] getImgData() {
		return imgData;
	}

	/**
	 * Stores the bytes, then loads a preview from imageUri, so setImageUri must run first. The
	 * preview is fitted, given 15 px rounded corners and faded in; any load error is swallowed.
	 */
	private void setImgData(byte[] imgData) {
		this.imgData = imgData;
		try {
			Glide.with(getContext()).load(imageUri)
					.fitCenter()
					.bitmapTransform(new RoundedCornersTransformation(getContext(), 15, 0))
					.animate(R.anim.myfadein)
					.into((ImageView) findViewById(R.id.shareImage));
		} catch (Exception e) {
			// the image may not be loadable
			System.out.println("s");
		}
		// checkMetaData runs first so the row shows the image label, then checkMetadataLayouts
		// applies the local metadata's type to both rows.
		checkMetaData();
		checkMetadataLayouts();
	}

	private void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	/**
	 * Decodes the file and recompresses it as JPEG at quality compress (0 to 100, 50 from
	 * initLayout), then records the metadata and updates the preview. A failure during decoding or
	 * compression, including a null bitmap, is swallowed before any state changes.
	 */
	public void setImgData(String path,int compress) {

		try{
			Uri uri = Uri.fromFile(new File(path));
			Bitmap bitmap = Utils.decodeUri(uri);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG,compress, os);
			byte[] array = os.toByteArray();
			// Set before the private setter, whose checkMetaData rereads it to label the row.
			DataModule.getInstance().setCurrentMetadata("newimg="+path);
			setImageUri(uri);
			setImgData(array);
		}catch(Exception e){
		}
	}
}
